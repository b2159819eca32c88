package ads.control;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import callback.CacheInterstitialListener;
import config.InterstitialConfig;

/** Shared setup of the interstitial tests: the game's configs and callbacks (activity and looper driving: VideoTestSupport). */
final class InterstitialTestSupport {

    private InterstitialTestSupport() {
    }

    /**
     * An interstitial placement as the game's config loader reads it. Unit ids must be unique per
     * test: the network stand-ins keep their ads per unit id. Times: skipOutTime 30 s (the
     * smallest kept), reqOutTime 100 s; the bid round (30 s) and the retry of an empty round (60 s)
     * are longer than any {@link #await} may idle.
     */
    static InterstitialConfig inters(String adzCode, String platforms, String bids, int bidCache) {
        String json = "{'adzCode':'" + adzCode + "','adzType':2,'skipOutTime':30,'reqOutTime':100,'reqInterTime':60,"
                + "'bidTimeOut':30,'customParams':{'Bid_Cache':'" + bidCache + "'},"
                + "'adPlatDistribConfigs':[" + platforms + "],'bidPlatVirIds':[" + bids + "]}";
        return new Gson().fromJson(json.replace('\'', '"'), InterstitialConfig.class);
    }

    /** A waterfall platform of {@link #inters}. */
    static String plat(int platId, String adIdVals, int groupId, double rate) {
        return "{'platId':" + platId + ",'adIdVals':'" + adIdVals + "','groupId':" + groupId + ",'rate':" + rate + "}";
    }

    /** The Mintegral S2S bidder (789, priced 2.5 by the stub server) of {@link #inters}. */
    static String mtgBid(String unit) {
        return "{'platformId':789,'adIdVals':'mtg_app,mtg_key," + unit + "','rate':'0'}";
    }

    /** Idles the main looper, its clock 10 ms a step, until the condition holds. */
    static void await(String what, BooleanSupplier condition) {
        VideoTestSupport.await(what, 10, condition);
    }

    /** The game's interstitial callbacks, recorded in order. */
    static final class Game implements CacheInterstitialListener {
        final List<String> events = new ArrayList<>();

        @Override
        public void onReceiveAdSuccess() {
            events.add("loaded");
        }

        @Override
        public void onReceiveAdFailed(String error) {
            events.add("failed");
        }

        @Override
        public void onShowAd() {
            events.add("show");
        }

        @Override
        public void onClickAd() {
            events.add("click");
        }

        @Override
        public void onCloseAd() {
            events.add("close");
        }

        int count(String event) {
            int n = 0;
            for (String e : events) {
                n += e.equals(event) ? 1 : 0;
            }
            return n;
        }

        /** The events after the last "show", i.e. those of the show and what follows. */
        List<String> fromShow() {
            return new ArrayList<>(events.subList(Math.max(events.lastIndexOf("show"), 0), events.size()));
        }
    }
}
