package callback;

import ads.control.BaseAdController;

/**
 * Events of an exploratory-price child controller to the caller that drives it.
 */
public interface ExploratoryAdListener {

    /** The child's round ended with something loaded. */
    void onAdLoadSuccess(BaseAdController controller);

    /** The child's round ended empty. */
    void onAdLoadFail(String error, BaseAdController controller);

    /** The child's ad was closed (also after a failed or empty show). */
    void onAdClose(BaseAdController controller);

    /** A video child hands the reporting of its load state to the caller. */
    void onVideoStateCallBack();
}
