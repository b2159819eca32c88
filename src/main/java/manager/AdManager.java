package manager;

import com.ads.adapters.AppLovinMaxBannerAdapter;
import com.ads.adapters.AppLovinRewardedAdapter;
import com.ads.adapters.ApplovinInterstitialAdapter;
import com.ads.adapters.FiveAdInterstitialAdapter;
import com.ads.adapters.MaxC2SInterstitialAdapter;
import com.ads.adapters.MaxHotSplashAdapter;
import com.ads.adapters.MaxNativeBannerAdapter;
import com.ads.adapters.MaxNativeIconAdapter;
import com.ads.adapters.MaxSplashAdapter;
import com.ads.adapters.MintegralBannerAdapter;
import com.ads.adapters.MintegralC2SBannerAdapter;
import com.ads.adapters.MintegralInterstitialVideoAdapter;
import com.ads.adapters.MintegralRewardVideoAdapter;
import com.ads.adapters.MintegralS2SInterstitialAdapter;
import com.ads.adapters.MintegralS2SInterstitialVideoAdapter;
import com.ads.adapters.MintegralS2SVideoAdapter;
import com.ads.adapters.UnityBannerAdapter;
import com.ads.adapters.UnityInterstitialAdapter;
import com.ads.adapters.UnityInterstitialToVideoAdapter;
import com.ads.adapters.VungleInterstitialAdapter;
import com.ads.adapters.VungleSplashAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ads.control.BaseAdController;
import callback.VideoAdListener;
import common.ConfigStore;
import util.LogUtil;

/**
 * Central ads state as the controllers see it: the adapter classes per ad type, the controllers
 * by placement code, and the state of an interstitial shown in place of a video.
 */
public class AdManager {

    private static final String TAG = "AdManager";

    private static volatile AdManager instance;

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /** Set when a banner has been shown. */
    public boolean fbBannerRota = false;

    private final HashMap<String, List<Class<?>>> adapterClass = new HashMap<>();

    /** The controllers by adzCode; a later controller of the same code replaces the earlier one. */
    private final Map<String, BaseAdController> controllers = new ConcurrentHashMap<>();

    private volatile boolean intToVideo = false;
    private volatile double videoBestPrice = 0;
    private volatile double videoClusterPrice = 0;

    private AdManager() {
        adapterClass.put("inters", classes(FiveAdInterstitialAdapter.class, UnityInterstitialAdapter.class,
                MintegralS2SInterstitialAdapter.class, ApplovinInterstitialAdapter.class));
        adapterClass.put("video", classes(AppLovinRewardedAdapter.class, MintegralRewardVideoAdapter.class,
                MintegralInterstitialVideoAdapter.class, UnityInterstitialToVideoAdapter.class,
                MintegralS2SVideoAdapter.class, MintegralS2SInterstitialVideoAdapter.class,
                MaxC2SInterstitialAdapter.class));
        adapterClass.put("banner", classes(AppLovinMaxBannerAdapter.class, MintegralBannerAdapter.class,
                UnityBannerAdapter.class, MintegralC2SBannerAdapter.class, MaxNativeBannerAdapter.class));
        adapterClass.put("hotSplash", classes(MaxHotSplashAdapter.class, VungleSplashAdapter.class));
        adapterClass.put("splash", classes(MaxSplashAdapter.class, VungleInterstitialAdapter.class));
        adapterClass.put("icon", classes(MaxNativeIconAdapter.class));
    }

    private static List<Class<?>> classes(Class<?>... classes) {
        return new ArrayList<>(Arrays.asList(classes));
    }

    /**
     * The adapter classes by key: "inters", "video", "banner", "hotSplash", "splash", "icon".
     */
    public HashMap<String, List<Class<?>>> getAdapterClass() {
        return adapterClass;
    }

    /**
     * Registers a controller under its config's adzCode (called by BaseAdController.init).
     */
    public void addController(BaseAdController controller) {
        if (controller == null || controller.config == null || controller.config.adzCode == null) {
            return;
        }
        controllers.put(controller.config.adzCode, controller);
    }

    /**
     * True when the controller of this placement has started requesting (its load() ran).
     */
    public boolean isRequestAds(String adzCode) {
        if (adzCode == null) {
            return false;
        }
        BaseAdController controller = controllers.get(adzCode);
        return controller != null && controller.isRequestAds();
    }

    public boolean isIntToVideo() {
        return intToVideo;
    }

    /** Set while an interstitial is shown in place of a video. */
    public void setIntToVideo(boolean intToVideo) {
        this.intToVideo = intToVideo;
    }

    public double getVideoBestPrice() {
        return videoBestPrice;
    }

    /** The best video price the interstitial replaces; 0 clears it. */
    public void setVideoBestPrice(double videoBestPrice) {
        this.videoBestPrice = videoBestPrice;
    }

    public double getVideoClusterPrice() {
        return videoClusterPrice;
    }

    /** The price of the interstitial shown in place of a video becomes the video cluster price. */
    public void updateVideoClusterPrice(double price) {
        this.videoClusterPrice = price;
    }

    /**
     * After an interstitial shown in place of a video closed: every registered video controller
     * requests again, except exploratory ones, whose owner drives their loads.
     */
    public void intToVideoNewRequestVideoByPrice() {
        LogUtil.LogDByDebug(TAG + " intToVideoNewRequestVideoByPrice videoBestPrice: " + videoBestPrice
                + " videoClusterPrice: " + videoClusterPrice);
        for (BaseAdController controller : controllers.values()) {
            if (controller instanceof VideoAdListener && !controller.isExploratoryController) {
                controller.load();
            }
        }
    }

    /** The "VIDEO_CACHE_OPTIMIZATION" setting. */
    public boolean isOpenVideoCacheOptimization() {
        return ConfigStore.getInstance().getBoolean("VIDEO_CACHE_OPTIMIZATION", false);
    }
}
