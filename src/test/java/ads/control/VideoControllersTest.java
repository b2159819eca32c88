package ads.control;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import config.AdConfig3;

import static ads.control.VideoTestSupport.MTG;
import static ads.control.VideoTestSupport.await;
import static ads.control.VideoTestSupport.idle;
import static ads.control.VideoTestSupport.serverGot;
import static ads.control.VideoTestSupport.video;
import static org.junit.Assert.assertEquals;

/** A5-A7: the rewarded-video controllers as the game creates and drives them. */
@RunWith(RobolectricTestRunner.class)
public class VideoControllersTest {

    /** A5: waterfall AppLovin 760 / Mintegral 661 against the bids of Mintegral S2S 789 and 240 and MAX C2S 242. */
    @Test
    public void dauVideoLoadsAndShowsTheBestOfWaterfallAndBid() {
        Activity activity = VideoTestSupport.activity();
        AdConfig3 config = video("{'adzCode':'VIDEO_A5','adzType':4,'bidTimeOut':5,"
                + "'adPlatDistribConfigs':[{'platId':760,'adIdVals':'a5_max','rate':1.0},"
                + "{'platId':661,'adIdVals':'" + MTG + "a5_rv','rate':1.2}],"
                + "'bidPlatVirIds':[{'platformId':789,'adIdVals':'" + MTG + "a5_s2s'},"
                + "{'platformId':240,'adIdVals':'" + MTG + "a5_s2s_iv'},{'platformId':242,'adIdVals':'a5_c2s'}]}");
        VideoTestSupport.Game game = new VideoTestSupport.Game();
        DAUVideoController controller = new DAUVideoController(config, activity, game);

        controller.load();
        await("the bid winner loaded", controller::isBidLoadSuccess);
        System.out.println("EVENTS " + game.events + " win " + controller.getBidWinAdapter().getAdPlatId());
        controller.show();
        idle();
        System.out.println("EVENTS " + game.events);
        assertEquals(Arrays.asList("started", "completed", "rewarded", "closed"), game.afterLoad());
        await("the win notice of 789", () -> serverGot("/auction/win?adzTag=789"));
    }
}
