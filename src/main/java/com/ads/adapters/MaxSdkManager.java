package com.ads.adapters;

import android.content.Context;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton that initialises the AppLovin SDK (MAX and the AppLovin zones) and owns the interstitial
 * dialog of the AppLovin zone adapters, whose display, hide and click it hands to the listener
 * registered for the ad's zone.
 */
public class MaxSdkManager extends BaseSdkInitManager {
    private static volatile MaxSdkManager instance;

    /** Show listeners by zone id. */
    private final Map<String, AdShowListener> showListeners = new ConcurrentHashMap<>();
    private AppLovinInterstitialAdDialog dialog;
    private Context dialogContext;

    /** Show events of an AppLovin zone ad shown through the dialog. */
    public interface AdShowListener {
        void adDisplayed(AppLovinAd ad);

        void adHidden(AppLovinAd ad);

        void adClicked(AppLovinAd ad);
    }

    private MaxSdkManager() {
        TAG = "MaxSdkManager ";
    }

    public static MaxSdkManager getInstance() {
        if (instance == null) {
            synchronized (MaxSdkManager.class) {
                if (instance == null) {
                    instance = new MaxSdkManager();
                }
            }
        }
        return instance;
    }

    /** Whether the adapters may initialise and use the SDK when they request; always allowed here. */
    public boolean InitAtRequest() {
        return true;
    }

    public AppLovinSdk getApplovinSdk(Context ctx) {
        return AppLovinSdk.getInstance(ctx);
    }

    @Override
    public void initPlatforSDK(Context ctx) {
        AppLovinSdk sdk = getApplovinSdk(ctx);
        if (sdk.isInitialized()) {
            OnInitSuccess("");
            return;
        }
        sdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                OnInitSuccess("");
            }
        });
    }

    /** The interstitial dialog for this context; its show events go to the listener of the ad's zone. */
    public synchronized AppLovinInterstitialAdDialog getDialog(Context ctx) {
        if (dialog == null || dialogContext != ctx) {
            dialogContext = ctx;
            dialog = AppLovinInterstitialAd.create(getApplovinSdk(ctx), ctx);
            dialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd ad) {
                    AdShowListener l = listenerOf(ad);
                    if (l != null) {
                        l.adDisplayed(ad);
                    }
                }

                @Override
                public void adHidden(AppLovinAd ad) {
                    AdShowListener l = listenerOf(ad);
                    if (l != null) {
                        l.adHidden(ad);
                    }
                }
            });
            dialog.setAdClickListener(new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd ad) {
                    AdShowListener l = listenerOf(ad);
                    if (l != null) {
                        l.adClicked(ad);
                    }
                }
            });
        }
        return dialog;
    }

    /** Registers the show listener of a zone (a later one replaces it). */
    public void addShowListener(String zoneId, AdShowListener listener) {
        showListeners.put(zoneId, listener);
    }

    private AdShowListener listenerOf(AppLovinAd ad) {
        if (ad == null || ad.getZoneId() == null) {
            return null;
        }
        return showListeners.get(ad.getZoneId());
    }
}
