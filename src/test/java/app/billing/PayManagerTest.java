/*
 * Runs the V4 and V6 pay managers against a BillingClient whose owned purchases are set through
 * its static OWNED_PURCHASES map. The nested Game listener records every callback it gets as flat
 * entries in answers. The tests check that purchase queries merge in-app and subscription results,
 * that launches send their statistics events to StubServer, and which details callback each
 * version answers with. The map is shared by all tests, so unpaid empties it after each one.
 */
package app.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import callback.DetailsQueryListener;
import callback.QueryPurchasesListener;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static support.Game.await;
import static support.Game.awaitServer;
import static support.Game.idle;
import static support.Game.serverCount;

/** The pay managers on the billing stand-in, as the game's pay module calls them. */
@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

    private static final String GEMS = "beauty.merge.makeover.game.makeup.recharge600diamonds";
    private static final String VIP = "vip_monthly";

    private final BillingClient client = BillingClient.newBuilder(RuntimeEnvironment.getApplication()).build();

    @After
    public void unpaid() {
        // OWNED_PURCHASES is static, so without this the purchases registered by owned() would
        // still be there in the next test.
        BillingClient.OWNED_PURCHASES.clear();
    }

    /** The game's listeners: each answer it receives, in order. */
    private static final class Game implements QueryPurchasesListener, DetailsQueryListener {
        final boolean subsSupported;
        /**
         * Each callback appends two entries, a tag and then the list; the tag is the response
         * code, "sku" or "product". One merged purchase answer therefore reads [0, [gems, vip]].
         */
        final List<Object> answers = new ArrayList<>();

        Game(boolean subsSupported) {
            this.subsSupported = subsSupported;
        }

        @Override
        public boolean isSubscriptionSupported() {
            // queryPurchases2 reads this: when it is false, the manager asks only for in-app
            // purchases.
            return subsSupported;
        }

        @Override
        public void onQueryPurchasesFinished(BillingResult result, List<Purchase> list) {
            answers.add(result.getResponseCode());
            answers.add(list);
        }

        @Override
        public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
            answers.add("sku");
            answers.add(list);
        }

        @Override
        public void onProductDetailsResponse(BillingResult result, List<ProductDetails> list) {
            answers.add("product");
            answers.add(list);
        }
    }

    /**
     * Registers one in-app purchase and one subscription, then returns them in-app first, which is
     * the order the merged answer is expected in.
     */
    private static List<Purchase> owned() {
        Purchase gems = new Purchase("{\"productId\":\"" + GEMS + "\"}", "sig-1");
        Purchase vip = new Purchase("{\"productId\":\"" + VIP + "\"}", "sig-2");
        BillingClient.OWNED_PURCHASES.put(BillingClient.SkuType.INAPP, Collections.singletonList(gems));
        BillingClient.OWNED_PURCHASES.put(BillingClient.SkuType.SUBS, Collections.singletonList(vip));
        return Arrays.asList(gems, vip);
    }

    @Test
    public void queryPurchases2_mergesInAppAndSubscriptionPurchases() {
        List<Purchase> both = owned();
        // Both managers share the same client and purchases; each gets a fresh Game so its answers
        // don't mix with the other's, and the class name labels a failing assertion.
        for (PayManager manager : new PayManager[]{new GooglePayV4Manager(), new GooglePayV6Manager()}) {
            Game game = new Game(true);
            manager.queryPurchases2(client, game);
            // Runs the queued main-looper work so that the asynchronous callbacks arrive before
            // the assertion.
            idle();
            // A single callback is expected: response code 0 followed by one list that holds both
            // purchases.
            assertEquals(manager.getClass().getSimpleName(), Arrays.asList(0, both), game.answers);
        }
    }

    @Test
    public void queryPurchases2_skipsSubscriptionsWhenUnsupported() {
        // owned() still registers the subscription, so its absence from the answer comes from the
        // manager skipping it. subList(0, 1) keeps only the gems purchase.
        List<Purchase> inAppOnly = owned().subList(0, 1);
        for (PayManager manager : new PayManager[]{new GooglePayV4Manager(), new GooglePayV6Manager()}) {
            Game game = new Game(false);
            manager.queryPurchases2(client, game);
            idle();
            assertEquals(manager.getClass().getSimpleName(), Arrays.asList(0, inAppOnly), game.answers);
        }
    }

    @Test
    public void initiatePurchaseFlow2_v4_recordsStatisticAndTracksLaunchResult() {
        // The launch's statistics are checked as requests that StubServer received.
        StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayManager v4 = new GooglePayV4Manager();

        // A known product launches: the initiate event carries its productId and type, and the
        // launch success follows.
        v4.initiatePurchaseFlow2(client, activity, "inapp", sku(GEMS, "inapp"), "account-1");
        awaitServer("event=initiate_purchase_flow", "productId=" + GEMS, "type=inapp");
        awaitServer("event=purchase_launch_success", "type=inapp");

        // The client doesn't know this id, so the launch fails. launchFails waits for the three
        // failure events, and the initiate event is still sent first.
        launchFails(() -> v4.initiatePurchaseFlow2(client, activity, "inapp", sku("missing.v4.product", "inapp"), "account-1"));
        awaitServer("event=initiate_purchase_flow", "productId=missing.v4.product");
    }

    @Test
    public void initiatePurchaseFlow2_v6_recordsStatisticAndTracksLaunchResult() {
        StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayManager v6 = new GooglePayV6Manager();

        // a subscription launches with its first offer
        v6.initiatePurchaseFlow2(client, activity, "subs", product(VIP, "subs", ",\"subscriptionOfferDetails\":[{\"offerToken\":\"t\"}]"), "account-2");
        awaitServer("event=initiate_purchase_flow", "productId=" + VIP, "type=subs");
        awaitServer("event=purchase_launch_success", "type=subs");

        // On V6 an in-app product needs no offer, so the extra JSON is empty.
        launchFails(() -> v6.initiatePurchaseFlow2(client, activity, "inapp", product("missing.v6.product", "inapp", ""), "account-2"));
        awaitServer("event=initiate_purchase_flow", "productId=missing.v6.product");
    }

    @Test
    public void querySkuDetails_answersSkuDetailsOnV4AndProductDetailsOnV6() {
        Game game = new Game(true);
        // One known id and one unknown id are queried; only the known one comes back, so the list
        // holds a single SkuDetails.
        new GooglePayV4Manager().querySkuDetails(client, "inapp", Arrays.asList(GEMS, "missing.product"), game);
        idle();
        assertEquals("sku", game.answers.get(0));
        List<?> skus = (List<?>) game.answers.get(1);
        assertEquals(1, skus.size());
        assertEquals(GEMS, ((SkuDetails) skus.get(0)).getSku());

        game.answers.clear();
        // V6 answers through onProductDetailsResponse rather than the SKU callback.
        new GooglePayV6Manager().querySkuDetails(client, "subs", Collections.singletonList(VIP), game);
        idle();
        assertEquals("product", game.answers.get(0));
        ProductDetails vip = (ProductDetails) ((List<?>) game.answers.get(1)).get(0);
        assertEquals(VIP, vip.getProductId());
        assertEquals("subs", vip.getProductType());
        // Two entries mean exactly one callback fired, not one per version.
        assertEquals(2, game.answers.size());
    }

    /**
     * Runs a launch that fails and waits for the failure events it sends, with the reason that the
     * pay code passes on (none: it hands the tracker no billing result).
     */
    private static void launchFails(Runnable launch) {
        String[][] events = {{"event=purchase_launch_result", "success=false", "type=inapp"},
                {"event=purchase_launch_result_reason", "success=false", "type=inapp", "reason="},
                {"event=purchase_launch_failure", "success=false", "type=inapp", "reason="}};
        // Counts are taken before the launch because earlier launches may already have sent
        // matching events. If the server already holds one purchase_launch_result, the wait lasts
        // until it holds two, so the new launch must send its own.
        int[] before = new int[events.length];
        for (int i = 0; i < events.length; i++) {
            before[i] = serverCount(events[i]);
        }
        launch.run();
        for (int i = 0; i < events.length; i++) {
            String[] event = events[i];
            // Copied into a local for the lambda, since it can't read an array slot indexed by the
            // changing i.
            int sent = before[i];
            await(event[0], 0, () -> serverCount(event) > sent);
        }
    }

    private static SkuDetails sku(String id, String type) {
        return new SkuDetails("{\"productId\":\"" + id + "\",\"type\":\"" + type + "\"}");
    }

    /**
     * more is spliced inside the JSON object, so it must be empty or start with a comma, as the
     * subscription offer in the V6 test does.
     */
    private static ProductDetails product(String id, String type, String more) {
        return new ProductDetails("{\"productId\":\"" + id + "\",\"type\":\"" + type + "\"" + more + "}");
    }
}
