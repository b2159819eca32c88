/*
 * Checks SubsStatusQuery.querySubs against StubServer: the answer reaches the RequestCallback as a
 * parsed QuerySubsResponse, and the POST body sent to querySubStatus.do carries the purchase
 * tokens plus app and device fields. Each test starts the server and the ads SDK first. The app
 * type is put back to SDK after each test because the second test switches the shared
 * AppContextHolder to GAME.
 */
package app.billing;

import android.os.Build;

import com.ads.adapters.AdsApplication;
import com.common.ad.googlepay.QuerySubsRequest.QueryItem;
import com.common.ad.googlepay.QuerySubsResponse;
import com.common.ad.googlepay.SubsStatusQuery;
import com.common.common.AppType;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import core.AppContextHolder;
import net.RequestCallback;
import stubserver.StubServer;
import utils.DbtIdUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static support.Game.await;

/** The subscription status query on the pay server (the stub server). */
@RunWith(RobolectricTestRunner.class)
public class SubsStatusQueryTest {

    private final Answer answer = new Answer();

    private static final class Answer implements RequestCallback<QuerySubsResponse> {
        /**
         * Only one of response and error is expected to be set; the tests poll until either one
         * is.
         */
        QuerySubsResponse response;
        String error;

        @Override
        public void onSuccess(QuerySubsResponse r) {
            response = r;
        }

        @Override
        public void onFailure(String e) {
            error = e;
        }
    }

    @Before
    public void start() {
        StubServer.start();
        new AdsApplication().initAdsSdk(RuntimeEnvironment.getApplication(), "player-1");
    }

    @After
    public void sdkBuild() {
        AppContextHolder.setAppType(AppType.SDK);
    }

    /** The JSON body of the last query the pay server received for this product. */
    private static JsonObject sentFor(String productId) {
        // last returns null until the request arrives, so it is awaited first and then read again
        // for the result.
        await("the query of " + productId, 0, () -> last(productId) != null);
        return last(productId);
    }

    /**
     * Each request string holds the method and path on its first line and the body after the first
     * newline. Later matches overwrite earlier ones, so the newest query for the product wins.
     */
    private static JsonObject last(String productId) {
        JsonObject found = null;
        for (String r : StubServer.start().requests()) {
            // The product id may appear anywhere in the request, so a query holding several items
            // is found by any one of its products.
            if (r.startsWith("POST /PayServer/publish/querySubStatus.do\n") && r.contains(productId)) {
                found = JsonParser.parseString(r.substring(r.indexOf('\n') + 1)).getAsJsonObject();
            }
        }
        return found;
    }

    @Test
    public void querySubs_sendsAppAndDeviceDetailsAndParsesTheAnswer() {
        SubsStatusQuery.querySubs(Arrays.asList(new QueryItem("vip_monthly", "vip-token"), new QueryItem("other_product", "t2")), answer);
        await("the answer", 100, () -> answer.response != null || answer.error != null);

        assertNull(answer.error);
        assertEquals(0, answer.response.code);
        assertEquals("success", answer.response.msg);
        assertEquals(2, answer.response.data.size());
        assertEquals("vip_monthly", answer.response.data.get(0).productId);
        assertFalse(answer.response.data.get(0).active);

        // This finds the same two-item request that was sent for vip_monthly, so spList[0] holds
        // the first item's token.
        JsonObject sent = sentFor("other_product");
        assertEquals("vip-token", sent.getAsJsonArray("spList").get(0).getAsJsonObject().get("purchaseToken").getAsString());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), sent.get("pkg").getAsString());
        assertEquals(DbtIdUtil.getDbtId(RuntimeEnvironment.getApplication()), sent.get("dbtId").getAsString());
        assertEquals("10001", sent.get("gameId").getAsString());
        assertEquals("google", sent.get("chnl").getAsString());
        assertEquals(Build.MODEL, sent.get("model").getAsString());
        assertEquals("" + Build.VERSION.SDK_INT, sent.get("osVer").getAsString());
    }

    @Test
    public void querySubs_sendsTheHeldDbtIdOutsideSdkBuilds() {
        // In GAME builds the dbtId sent is the one held by AppContextHolder rather than the one
        // DbtIdUtil gives.
        AppContextHolder.setAppType(AppType.GAME);
        AppContextHolder.setDbtId("game-dbt");
        SubsStatusQuery.querySubs(Collections.singletonList(new QueryItem("game_product", "t3")), answer);
        assertEquals("game-dbt", sentFor("game_product").get("dbtId").getAsString());
    }
}
