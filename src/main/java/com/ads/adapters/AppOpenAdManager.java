/*
 * Loads and shows full-screen app-open ads through MaxAppOpenAd on two paths, a cold-start splash
 * and a hot splash shown when the app resumes. initSplash must run first with an Activity, since
 * it creates the main-looper Handler and stores the context that every load and show reads. The
 * cold path (loadSplash, showSplash) starts a timeout and uses mLoadCallBackFlag so that only the
 * first of load success, load failure or timeout reaches the listener. The hot path loads through
 * TimeTaskManager, shows with a full-screen overlay, and after a close or failure reposts
 * loadHotSplashRunnable to load the next ad. SDK callbacks from both paths are forwarded to the
 * one shared SplashAdListener.
 */
package com.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;

import utils.FullScreenViewUtil;
import util.LogUtil;
import util.TimeTaskManager;

public class AppOpenAdManager {
    //请求超时时间上限(秒)
    private static final int SPLASH_MAX_REQUEST_TIME = 8;
    private Handler mHandler;
    private FullScreenViewUtil fullScreenViewUtil = null;
    private Context mContext;
    private MaxAppOpenAd mAppOpenAd;
    private static final String TAG = "MaxAppOpenAdManager ";
    private String mHotSplashPid; //热启动id
    //防止调用两次回调
    private boolean mLoadCallBackFlag;
    /**
     * Seconds. startTimeOutListener multiplies it by 1000, so the default gives a 3000 ms timeout.
     */
    private int mRequestOutTime = 3; //请求超时时间
    /**
     * Lets closeSplash act only once per hot show, because both the overlay tap and onAdHidden
     * call it. It is reset when the overlay is added.
     */
    private boolean isHotSplashClose;
    /**
     * volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile AppOpenAdManager instance;

    private AppOpenAdManager() {
    }

    public static AppOpenAdManager getInstance() {
        if (instance == null) {
            synchronized (AppOpenAdManager.class) {
                if (instance == null) {
                    instance = new AppOpenAdManager();
                }
            }
        }
        return instance;
    }

    public interface SplashAdListener {
        void onAdClicked(MaxAd ad);

        void onAdHidden(MaxAd ad);

        void onAdDisplayed(MaxAd ad);

        void onAdLoaded(MaxAd ad);

        void onAdLoadFailed(String adUnitId, int errorCode, String errorMessage);

        void onAdDisplayFailed(MaxAd ad, int errorCode, String errorMessage);

    }

    private SplashAdListener mAppOpenSplashListener;
    private RevenueListener mRevenueListener;
    private AdReviewListener adReviewListener;

    /**
     * 开屏调用
     *
     * @param context 须为Activity
     */
    public void initSplash(Context context) {
        log("init splash");
        // Clears every pending runnable, including an old timeout and a queued hot reload. Without
        // this they could fire against the new context.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mLoadCallBackFlag = false;
        } else {
            mHandler = new Handler(Looper.getMainLooper());
        }
        // A new activity gets its own overlay at the next hot show.
        if (this.mContext != context) {
            removeFullScreenView();
            fullScreenViewUtil = null;
        }
        this.mContext = context;
    }

    /**
     * @param requestOutTime 广告请求超时时间 : 最长8s
     */
    public void setRequestOutTime(int requestOutTime) {
        // Caps the value at 8 and stores anything else unchanged: 10 becomes 8, and 5 stays 5.
        if (requestOutTime > SPLASH_MAX_REQUEST_TIME) {
            this.mRequestOutTime = SPLASH_MAX_REQUEST_TIME;
        } else {
            this.mRequestOutTime = requestOutTime;
        }
    }

    public void setAdListener(SplashAdListener listener) {
        mAppOpenSplashListener = listener;
    }

    public void setRevenueListener(RevenueListener revenueListener) {
        mRevenueListener = revenueListener;
    }

    public void setAdReviewListener(AdReviewListener listener) {
        adReviewListener = listener;
    }

    /**
     * 加载热启动
     *
     * @param hotSplashPid 热启动AdUnitId
     */
    public void loadHotSplash(String hotSplashPid) {
        log("loadHotSplash");
        // The cast means mContext must be an Activity. Any other Context throws ClassCastException
        // here.
        if (mContext == null || ((Activity) mContext).isFinishing()) return;
        this.mHotSplashPid = hotSplashPid;
        // The id is stored before this check, so passing null also clears the stored id. Any task
        // already queued then skips its load, because it checks mHotSplashPid.
        if (mHotSplashPid == null) return;

        // The task is keyed by this manager's toString(). When it fires, it checks the context and
        // id again, because the Activity may have finished in the meantime.
        TimeTaskManager.getInstance().addTimeTask(toString(), new TimeTaskManager.TimeTaskListener() {
            @Override
            public void taskTimeDown() {
                if (mContext != null && !((Activity) mContext).isFinishing() && mHotSplashPid != null) {
                    LogUtil.LogDByDebug("net controller time down : " + AppOpenAdManager.this.toString());
                    loadAd(mHotSplashPid, hotSplashMaxAdListener);
                }
            }
        });
    }

    /**
     * 加载开屏广告
     *
     * @param adUnitId 开屏广告AdUnitId
     * @return 返回是否加载
     */
    public boolean loadSplash(String adUnitId) {
        if (this.mContext == null || ((Activity) mContext).isFinishing()) return false;

        if (TextUtils.isEmpty(adUnitId)) return false;

        log("load Splash");

        // With no network, the failure is reported with code 0 and false is returned. The early
        // returns above report nothing.
        if (TimeTaskManager.getInstance().isStopRequestWithNoNet()) {
            if (mAppOpenSplashListener != null)
                mAppOpenSplashListener.onAdLoadFailed(adUnitId, 0, "无网请求失败");
            return false;
        }
        // The timeout is started before the load so that it covers the whole request.
        startTimeOutListener();
        loadAd(adUnitId, splashMaxAdListener);
        return true;
    }

    private boolean adIsReady() {
        // Returns false before the SDK is initialised and before any load has created mAppOpenAd.
        if (!MaxSdkManager.getInstance().getApplovinSdk(mContext).isInitialized()) return false;

        if (mAppOpenAd != null) {
            return mAppOpenAd.isReady();
        }

        return false;
    }

    /**
     * @param adUnitId 加载开屏类型自定义广告
     */
    private void loadAd(String adUnitId, MaxAdListener adListener) {
        log("loadAd");
        // Each load builds a new MaxAppOpenAd and replaces the field, so readiness checks and
        // showAd always use the latest request, cold or hot.
        mAppOpenAd = new MaxAppOpenAd(adUnitId, mContext);
        mAppOpenAd.setListener(adListener);
        mAppOpenAd.setRevenueListener(adRevenueListener);
        mAppOpenAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd maxAd) {
                if (adReviewListener != null) adReviewListener.onCreativeIdGenerated(creativeId, maxAd);
            }
        });

        mAppOpenAd.loadAd();
    }

    public void showSplash() {
        showSplashAdIfReady();
    }

    //实际情况，用于加载超时，修正状态
    public void setLoadTimeOut() {
        // Once the flag is set, a late cold load result is not forwarded. A late onAdLoaded also
        // clears mContext.
        mLoadCallBackFlag = true;
    }

    //显示热启动 ， 返回是否弹出广告
    public boolean showHotSplash() {
        log("showHotSplash ");

        if (mContext != null && showHotSplashAdIfReady()) {
            return true; //已经在广告展示
        } else { //添加延迟
            // When no hot ad is ready, a reload is scheduled for 60 s later. Removing the runnable
            // first keeps only one reload queued.
            if (mHandler != null) {
                mHandler.removeCallbacks(loadHotSplashRunnable);
                mHandler.postDelayed(loadHotSplashRunnable, 60 * 1000);
            }

            return false;
        }
    }

    private boolean showHotSplashAdIfReady() {
        //可以显示热启动
        if (adIsReady()) {
            log("hot splash start show");

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isHotSplashClose = false;
                    getFullScreenView().addFullScreenView(new FullScreenViewUtil.CloseListener() {
                        @Override
                        public void onTouchCloseAd() {
                            log("splash onTouchCloseAd");
                            closeSplash(null);
                        }
                    });
                }
            });
            mAppOpenAd.showAd();
            return true;
        } else {
            log("splash is not ready");
            return false;
        }
    }

    private boolean showSplashAdIfReady() {
        if (adIsReady()) {
            log("splash start show");
            mAppOpenAd.showAd();
            return true;
        } else {
            log("splash is not ready");
            return false;
        }
    }

    private void removeFullScreenView() {
        if (fullScreenViewUtil != null) {
            fullScreenViewUtil.removeFullScreenView();
        }
    }

    private Runnable loadHotSplashRunnable = new Runnable() {
        @Override
        public void run() {
            log("loadHotSplash loadAppOpenAdRunnable run");
            // Clears the flag, then queues the hot load through TimeTaskManager with the same
            // checks as loadHotSplash.
            mLoadCallBackFlag = false;

            TimeTaskManager.getInstance().addTimeTask(AppOpenAdManager.this.toString(), new TimeTaskManager.TimeTaskListener() {
                @Override
                public void taskTimeDown() {
                    if (mContext != null && !((Activity) mContext).isFinishing() && mHotSplashPid != null) {
                        LogUtil.LogDByDebug("net controller time down : " + AppOpenAdManager.this.toString());
                        loadAd(mHotSplashPid, hotSplashMaxAdListener);
                    }
                }
            });
        }
    };

    private MaxAdListener splashMaxAdListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            log("Splash onAdLoaded ");

            // If the timeout or setLoadTimeOut already set the flag, this ad is not reported and
            // mContext is cleared. The caller must run initSplash again before anything else can
            // load or show.
            if (!mLoadCallBackFlag) {
                mLoadCallBackFlag = true;
                if (mAppOpenSplashListener != null) mAppOpenSplashListener.onAdLoaded(ad);
            } else {
                mContext = null;
            }
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            log("Splash onAdDisplayed ");
            if (mAppOpenSplashListener != null) mAppOpenSplashListener.onAdDisplayed(ad);
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            log("Splash onAdHidden ");
            // Clearing the context after the cold splash closes makes loadHotSplash return early
            // until initSplash supplies an Activity.
            mContext = null;
            if (mAppOpenSplashListener != null) mAppOpenSplashListener.onAdHidden(ad);
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            log("Splash onAdClicked ");
            if (mAppOpenSplashListener != null) mAppOpenSplashListener.onAdClicked(ad);
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            log("Splash onAdLoadFailed errorCode: " + error.getCode() + "errorMsg: " + error.getMessage());
            // The context is cleared even when the timeout already reported failure. In that case
            // the listener is not called a second time.
            mContext = null;
            if (!mLoadCallBackFlag) {
                mLoadCallBackFlag = true;
                if (mAppOpenSplashListener != null)
                    mAppOpenSplashListener.onAdLoadFailed(adUnitId, error.getCode(), error.getMessage());
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            log("Splash onAdDisplayFailed ");
            mContext = null;
            if (mAppOpenSplashListener != null)
                mAppOpenSplashListener.onAdDisplayFailed(ad, error.getCode(), error.getMessage());
        }
    };

    private MaxAdListener hotSplashMaxAdListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            log("HotSplash onAdLoaded ");
            // No flag is used on the hot path, so each hot load success is forwarded.
            if (mAppOpenSplashListener != null) mAppOpenSplashListener.onAdLoaded(ad);
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            log("HotSplash onAdDisplayed ");
            if (mAppOpenSplashListener != null) mAppOpenSplashListener.onAdDisplayed(ad);
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            log("HotSplash onAdHidden ");
            // Routed through closeSplash, which removes the overlay and queues the next hot load.
            closeSplash(ad);
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            log("HotSplash onAdClicked ");
            if (mAppOpenSplashListener != null) mAppOpenSplashListener.onAdClicked(ad);
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            log("HotSplash onAdLoadFailed errorCode: " + error.getCode() + "errorMsg: " + error.getMessage());

            // A failed hot load is retried after 60 s. A display failure below reposts the
            // runnable with no delay.
            if (mHandler != null) {
                mHandler.removeCallbacks(loadHotSplashRunnable);
                mHandler.postDelayed(loadHotSplashRunnable, 60 * 1000);
            }

            if (mAppOpenSplashListener != null)
                mAppOpenSplashListener.onAdLoadFailed(adUnitId, error.getCode(), error.getMessage());
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            log("HotSplash onAdDisplayFailed ");
            if (mHandler != null) {
                mHandler.removeCallbacks(loadHotSplashRunnable);
                mHandler.post(loadHotSplashRunnable);
            }
            if (mAppOpenSplashListener != null)
                mAppOpenSplashListener.onAdDisplayFailed(ad, error.getCode(), error.getMessage());
        }
    };

    private void closeSplash(MaxAd ad) {
        // For example, if a tap closes the ad and onAdHidden follows, only the first call removes
        // the overlay, reloads and notifies the listener.
        if (isHotSplashClose) return;
        isHotSplashClose = true;

        removeFullScreenView();

        if (mHandler != null) {
            mHandler.removeCallbacks(loadHotSplashRunnable);
            mHandler.post(loadHotSplashRunnable);
        }

        if (mAppOpenSplashListener != null) mAppOpenSplashListener.onAdHidden(ad);
    }

    private void startTimeOutListener() {
        log("startTimeOutDetection RequestOutTime: " + mRequestOutTime);
        mLoadCallBackFlag = false;
        if (mHandler != null) {
            // This runnable is not cancelled on success; the flag turns it into a no-op. When it
            // does fire, it reports a null ad unit id with code 1.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mLoadCallBackFlag) {
                        mLoadCallBackFlag = true;
                        log("request time out");
                        if (mAppOpenSplashListener != null)
                            mAppOpenSplashListener.onAdLoadFailed(null, 1, "splash request timeout");
                    }
                }
            }, mRequestOutTime * 1000);
        }
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(TAG + msg);
    }


    /**
     * Attached to each MaxAppOpenAd in loadAd. It forwards revenue events to mRevenueListener when
     * one is set.
     */
    public MaxAdRevenueListener adRevenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            log("onAdRevenuePaid ");
            if (mRevenueListener != null) {
                mRevenueListener.onAdRevenuePaid(ad);
            }
        }
    };

    public interface RevenueListener {
        void onAdRevenuePaid(MaxAd ad);
    }

    public interface AdReviewListener {
        void onCreativeIdGenerated(String creativeId, MaxAd ad);
    }

    private FullScreenViewUtil getFullScreenView() {
        // The overlay is created with the context current at the first hot show after initSplash.
        if (fullScreenViewUtil == null) {
            fullScreenViewUtil = new FullScreenViewUtil(mContext);
        }
        return fullScreenViewUtil;
    }

}
