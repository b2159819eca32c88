// Stand-in for the Mintegral SDK's RewardInfo, written for this project's tests.
package com.mbridge.msdk.out;

/** Whether the user watched the whole ad. */
public class RewardInfo {
    private final boolean completeView;

    public RewardInfo(boolean completeView) {
        this.completeView = completeView;
    }

    public boolean isCompleteView() {
        return completeView;
    }
}
