package ads.control;

import android.app.Activity;

import com.ads.adapters.AppLovinRewardedAdapter;
import com.ads.adapters.UnityInterstitialToVideoAdapter;
import com.utils.AdsBidType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import config.AdConfig3;
import support.Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The platform-id lookups of BaseAdController over the registered video adapters. */
@RunWith(RobolectricTestRunner.class)
public class LookupTest {

    /**
     * Waterfall ids give their adapter class and WTF; S2S and C2S ids give their bid type and no
     * waterfall class; ids above 10000 carry two more digits; unknown ids give null and WTF.
     */
    @Test
    public void adapterClassAndBidTypeByPlatformId() {
        Activity activity = Game.start();
        DAUVideoController video = new DAUVideoController(
                Game.config(AdConfig3.class, "{'adzCode':'VIDEO_LOOKUP','adzType':4}"), activity, null);

        assertEquals(AppLovinRewardedAdapter.class, video.getClassByAdPlatId(760));
        assertEquals(UnityInterstitialToVideoAdapter.class, video.getClassByAdPlatId(244));
        assertEquals(AdsBidType.WTF, video.getPlatIdBidType(760));

        assertEquals(AdsBidType.S2S, video.getPlatIdBidType(789));
        assertEquals(AdsBidType.S2S, video.getPlatIdBidType(240));
        assertEquals(AdsBidType.C2S, video.getPlatIdBidType(242));
        assertNull(video.getClassByAdPlatId(789));
        assertNull(video.getClassByAdPlatId(242));

        assertEquals(AppLovinRewardedAdapter.class, video.getClassByAdPlatId(76001));
        assertEquals(AdsBidType.S2S, video.getPlatIdBidType(78905));
        assertEquals(AdsBidType.C2S, video.getPlatIdBidType(24299));

        assertNull(video.getClassByAdPlatId(999));
        assertEquals(AdsBidType.WTF, video.getPlatIdBidType(999));
        assertEquals(AdsBidType.WTF, video.getPlatIdBidType(99999));
    }
}
