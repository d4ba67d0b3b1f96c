package com.galnotra.sdk.abroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.galnotra.example.ExampleActivity;
import com.galnotra.example.ExampleApplication;
import com.galnotra.example.ExampleHost;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.core.async.CallResult;
import com.galnotra.sdk.payment.iap.IapProductDetail;
import com.galnotra.sdk.payment.iap.IapProductType;
import com.galnotra.sdk.payment.iap.IapServiceFactory;
import com.galnotra.standin.PayRoutes;
import com.galnotra.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Google Play purchase, prices and unfinished purchases, from the example game after a guest login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class GooglePayTest {

    /**
     * A one-time product priced at 990000 micros; the tests expect that micros figure in total_fee
     * and in the payment events.
     */
    private static final String GEMS = "{\"productId\":\"gem.60\",\"type\":\"inapp\",\"title\":\"60 gems\",\"name\":\"60 gems\","
            + "\"description\":\"a bag\",\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"$0.99\",\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"USD\"}}";
    /**
     * A subscription whose single pricing phase costs 4990000 micros, reported as the product's
     * price.
     */
    private static final String VIP = "{\"productId\":\"vip.month\",\"type\":\"subs\",\"title\":\"VIP\",\"name\":\"VIP\",\"description\":\"a month\","
            + "\"subscriptionOfferDetails\":[{\"offerIdToken\":\"offer-1\",\"pricingPhases\":[{\"priceAmountMicros\":4990000,\"priceCurrencyCode\":\"USD\",\"billingPeriod\":\"P1M\"}]}]}";

    /** The purchase throttles keep their last tap for the whole run (one process), while each test's clock starts anew. */
    private static long lastTap;

    private ExampleHost host;
    private StandInServer server;

    @After
    public void tearDown() {
        BillingClient.resetTestStore();
    }

    @Test
    public void startPayFailsUnpaidAndIsConfirmedWhenPaid() throws Exception {
        start();
        BillingClient.setTestProducts(new ProductDetails(GEMS));

        userTaps();
        // No purchase is set in the store, so the flow fails with code 1, yet the server order was
        // already applied with the context and the fee in micros.
        new LilithSDKAbroadProxy().startPay(host.game(), "gem.60", "ctx-1", "");
        assertTrue(await(() -> received("event 5 [false, 0, gem.60, TYPE_GOOGLE, 1, 1]")));
        assertEquals("ctx-1", order("ctx-1").get("context"));
        assertEquals("990000", order("ctx-1").get("total_fee"));

        BillingClient.setTestPurchase(purchase("GPA.1", "gem.60", "tok-1", "sig"));
        // The item is flagged with true before the paid flow; the purchase must then be confirmed,
        // its Play order id kept as plat_serial, and the store left owning no inapp purchase.
        new LilithSDKAbroadProxy().setGoogleGoodInfo("gem.60", true, "");
        userTaps();
        new LilithSDKAbroadProxy().startPay(host.game(), "gem.60", "ctx-2", "");
        assertTrue(await(() -> received("event 5 [true, 990000, gem.60, TYPE_GOOGLE, 0, 1]")));
        assertEquals("GPA.1", order("ctx-2").get("plat_serial"));
        assertTrue(await(() -> BillingClient.getTestOwnedPurchases("inapp").isEmpty()));
    }

    @Test
    public void pricesAndUnfinishedPurchases() throws Exception {
        start();
        BillingClient.setTestProducts(new ProductDetails(GEMS));
        List<String> results = new CopyOnWriteArrayList<>();
        // Two ids are asked for but only gem.60 exists, so the single answer lists just it; ids
        // reads the product ids from the google_orders list.
        new LilithSDKAbroadProxy().querySkuItemDetails(new String[]{"gem.60", "gem.none"}, (ok, code, data) -> results.add(ok + " " + code + " " + ids(data)));
        assertTrue(await(() -> results.size() == 1));
        assertEquals("true 0 [gem.60]", results.get(0));
        assertEquals(new ArrayList<String>(), LilithSDK.getInstance().getUnHandledTransactions());

        // The game was killed after Play took the money for its order; and a gift card was redeemed in the store.
        userTaps();
        new LilithSDKAbroadProxy().startPay(host.game(), "gem.60", "ctx-lost", "");
        assertTrue(await(() -> received("event 5 [false, 0, gem.60, TYPE_GOOGLE, 1, 1]")));
        BillingClient.addTestOwnedPurchase("inapp", purchase("GPA.2", "gem.60", "tok-2", "sig", "obfuscatedProfileId", order("ctx-lost").get("order_id")));
        BillingClient.addTestOwnedPurchase("inapp", purchase("GPA.3", "gift.1", "tok-3", "sig"));
        BillingClient.setTestProducts(new ProductDetails(GEMS), new ProductDetails(GEMS.replace("gem.60", "gift.1")));

        // The refresh must mark the linked order delivered on the server and report the unlinked
        // gift.1 to the game as event 19, after which only one purchase stays owned.
        LilithSDK.getInstance().refreshUnHandledPurchase();
        assertTrue(await(() -> "true".equals(order("ctx-lost").get("delivered")) && received("event 19 [[gift.1]]")));
        assertTrue(await(() -> BillingClient.getTestOwnedPurchases("inapp").size() == 1));

        // The game hands the gift card's item out and lets the SDK finish it.
        userTaps();
        // Finishing the gift with context ctx-gift places a new order whose serial is the gift's
        // Play order id, and it empties the store.
        LilithSDK.getInstance().consumeGoods(new String[]{"gift.1"}, new String[]{"ctx-gift"});
        assertTrue(await(() -> received("event 5 [true, 990000, gift.1, TYPE_GOOGLE, 0, 1]")));
        assertTrue(await(() -> BillingClient.getTestOwnedPurchases("inapp").isEmpty()));
        assertEquals("GPA.3", order("ctx-gift").get("plat_serial"));
    }

    @Test
    public void purchaseErrorCodes() throws Exception {
        start();
        BillingClient.setTestProducts(new ProductDetails(GEMS), new ProductDetails(GEMS.replace("gem.60", "gem.300")));

        // Not sold by the store: no order is applied for.
        userTaps();
        new LilithSDKAbroadProxy().startPay(host.game(), "gem.none", "ctx-none", "");
        // A product the store doesn't sell fails with code 4 before any order apply request
        // reaches the server.
        assertTrue(await(() -> received("event 5 [false, 0, gem.none, TYPE_GOOGLE, 4, 1]")));
        assertTrue(server.requests("/v2/api/sdk/pay/order/apply").isEmpty());

        // Paid, but the server refuses the unsigned purchase: the store keeps it.
        BillingClient.setTestPurchase(purchase("GPA.4", "gem.60", "tok-4", ""));
        userTaps();
        new LilithSDKAbroadProxy().startPay(host.game(), "gem.60", "ctx-unsigned", "");
        assertTrue(await(() -> received("event 5 [false, 0, gem.60, TYPE_GOOGLE, " + PayRoutes.ERR_SIGN + ", 1]")));
        assertEquals(null, order("ctx-unsigned").get("delivered"));
        assertEquals(1, BillingClient.getTestOwnedPurchases("inapp").size());

        // Already owned: reported as such, and the unfinished purchase is looked at at once.
        BillingClient.addTestOwnedPurchase("inapp", purchase("GPA.5", "gem.300", "tok-5", "sig"));
        userTaps();
        new LilithSDKAbroadProxy().startPay(host.game(), "gem.300", "ctx-owned", "");
        assertTrue(await(() -> received("event 5 [false, 0, gem.300, TYPE_GOOGLE, 7, 1]")));
        assertTrue(await(() -> received("event 19 [[gem.300]]")));
    }

    @Test
    public void subscriptionIsConfirmedAndKeptAndTapsAreThrottled() throws Exception {
        start();
        BillingClient.setTestProducts(new ProductDetails(VIP));
        BillingClient.setTestPurchase(purchase("GPA.6", "vip.month", "tok-6", "sig"));
        userTaps();
        new LilithSDKAbroadProxy().startPaySubscription(host.game(), "vip.month", "ctx-vip", "");
        // A second tap within the second (on any purchase entry) is dropped.
        new LilithSDKAbroadProxy().startPay(host.game(), "vip.month", "ctx-tap2", "");
        // A subscription reports a fee of 0, stores product_type subs and an empty total_fee, and
        // a single apply request shows the second tap was dropped.
        assertTrue(await(() -> received("event 5 [true, 0, vip.month, TYPE_GOOGLE, 0, 1]")));
        assertEquals("subs", order("ctx-vip").get("product_type"));
        assertEquals("", order("ctx-vip").get("total_fee"));
        assertEquals(1, server.requests("/v2/api/sdk/pay/order/apply").size());
        // Even after time passes the subscription stays owned, unlike the consumed inapp purchases
        // above.
        host.run(500);
        assertEquals(1, BillingClient.getTestOwnedPurchases("subs").size());
    }

    @Test
    public void priceQueryRules() throws Exception {
        start();
        BillingClient.setTestProducts(new ProductDetails(VIP));
        List<Object> results = new CopyOnWriteArrayList<>();
        // Twenty-one ids: the proxy's subscription query answers false with code 3, the IAP
        // service's INAPP query answers error 60000001, and the SUBS query for vip.month succeeds
        // with its price in micros as text.
        String[] many = new String[21];
        Arrays.fill(many, "gem.60");
        new LilithSDKAbroadProxy().querySkuItemDetailsSub(many, (ok, code, data) -> results.add(ok + " " + code));
        IapServiceFactory.getInstance().queryProductDetailsAsync(IapProductType.INAPP, Arrays.asList(many), r -> results.add(r));
        IapServiceFactory.getInstance().queryProductDetailsAsync(IapProductType.SUBS, Arrays.asList("vip.month"), r -> results.add(r));
        assertTrue(await(() -> results.size() == 3));
        assertEquals("false 3", results.get(0));
        assertEquals(60000001, ((CallResult.Error<?, ?>) results.get(1)).getErrCode());
        List<?> subs = (List<?>) ((CallResult.Success<?, ?>) results.get(2)).getData();
        IapProductDetail vip = (IapProductDetail) subs.get(0);
        assertEquals("vip.month", vip.getProductId());
        assertEquals("4990000", vip.getPrice());
    }

    // ------------------------------------------------------------------ steps

    /** The example game (Google pay on in its app config) started and logged in as a guest, with an empty store. */
    private void start() {
        // Empties the store before the host starts, so the login and startup see no leftover
        // purchases.
        BillingClient.resetTestStore();
        host = ExampleHost.startLoggedIn();
        server = host.server;
        // Clearing the log lets request checks see only the calls this test makes.
        server.clearLog();
    }

    /** The user taps a purchase a while after the last tap. */
    private static void userTaps() {
        long now = SystemClock.elapsedRealtime();
        // Sets the tap 2000 ms past the later of now and the last tap, so each tap is two seconds
        // after the previous one even when this test's clock began below lastTap; with now 1000
        // and lastTap 5000, the tap lands at 7000 and the clock advances 6000.
        long at = Math.max(now, lastTap) + 2000;
        ShadowSystemClock.advanceBy(Duration.ofMillis(at - now));
        lastTap = at;
    }

    /** Waits while time passes on the main thread (delayed results too). */
    private boolean await(BooleanSupplier condition) {
        // Gives each asynchronous result up to 20000 ms of passing time.
        return host.waitWhileTimePasses(condition, 20000);
    }

    private static boolean received(String line) {
        return ExampleActivity.RECEIVED.contains(line);
    }

    /** The server's Google order placed with this context (empty when none). */
    private Map<String, String> order(String context) {
        // Scans every server order and returns the first whose context matches; if none matches,
        // the empty map makes get return null.
        for (Map<String, String> o : PayRoutes.orders(server).values()) {
            if (context.equals(o.get("context"))) {
                return o;
            }
        }
        return new java.util.HashMap<>();
    }

    /** A purchase as Play's JSON holds it, purchased, with extra key/value pairs. */
    private static Purchase purchase(String orderId, String productId, String token, String signature, String... extra) throws Exception {
        // purchaseState 0 with acknowledged false is a paid purchase not yet confirmed to the
        // store.
        org.json.JSONObject json = new org.json.JSONObject().put("orderId", orderId).put("productId", productId)
                .put("purchaseToken", token).put("purchaseState", 0).put("quantity", 1).put("acknowledged", false);
        // Extras are read as key/value pairs, and an odd trailing key is ignored.
        for (int i = 0; i + 1 < extra.length; i += 2) {
            json.put(extra[i], extra[i + 1]);
        }
        return new Purchase(json.toString(), signature);
    }

    @SuppressWarnings("unchecked")
    private static List<String> ids(Bundle data) {
        List<String> out = new ArrayList<>();
        // Expects the bundle to hold a google_orders list of GoogleOrder objects.
        for (GoogleOrder o : (List<GoogleOrder>) data.getSerializable("google_orders")) {
            out.add(o.getProductId());
        }
        return out;
    }
}
