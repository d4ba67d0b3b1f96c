/*
 * Exercises TppService from TppServiceFactory with the example game logged in as a guest. Every
 * async call passes results::add as its callback. call() records the list's size, runs the call,
 * waits for a new entry and returns the first one after the old size, and success() and error()
 * check which kind it is. Server state is read and set through the logged-in user's record
 * (account.fields) and PayRoutes' store of scan orders. tearDown removes the fields the tests set.
 * The test that replaces the query_status route puts PayRoutes' handlers back in a finally block.
 */
package com.galnotra.sdk.payment.tpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.galnotra.example.ExampleApplication;
import com.galnotra.example.ExampleHost;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.core.async.CallResult;
import com.galnotra.standin.PayRoutes;
import com.galnotra.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Domestic pay service: TppService from its factory, after a guest login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class TppServiceTest {

    private ExampleHost host;
    private StandInServer.Users.User account;
    /**
     * Callbacks may add results from another thread while the test reads, so it is a
     * CopyOnWriteArrayList.
     */
    private final List<CallResult<?, ?>> results = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        // Removes the age, monthly total and agreement fields that the tests put on the server's
        // user record, so a later test using the same record does not inherit them.
        account.fields.remove("age_level");
        account.fields.remove("pay_month_total");
        account.fields.remove("pay_agreement");
    }

    @Test
    public void scanToPayOrderStatusAndAgreement() throws Exception {
        start();
        TppService tpp = TppServiceFactory.getInstance();
        TppScanToPayOrder order = (TppScanToPayOrder) success(call(() ->
                tpp.requestScanToPayOrderAsync(host.game(), request(600, PayType.TYPE_ALI_SCAN), results::add)));
        // The server keeps each scan order under its serial, with the amount as total_fee and the
        // request's context.
        Map<String, String> kept = PayRoutes.scanOrders(host.server).get(order.getSerial());
        assertEquals("600", kept.get("total_fee"));
        assertEquals("ctx-1", kept.get("context"));
        assertTrue(order.getQrCode().endsWith(order.getSerial()));
        // The server stores expire_time in seconds and the order reports milliseconds; for
        // example, 90 becomes 90000.
        assertEquals(Long.parseLong(kept.get("expire_time")) * 1000, order.getExpireTime());
        // A second order asked for before the first one's pre-check answered: each keeps its own amount.
        int before = results.size();
        // Both orders are requested before either answers, and the wait is for two new results.
        tpp.requestScanToPayOrderAsync(host.game(), request(700, PayType.TYPE_ALI_SCAN), results::add);
        tpp.requestScanToPayOrderAsync(host.game(), request(800, PayType.TYPE_ALI_SCAN), results::add);
        assertTrue(await(() -> results.size() == before + 2));
        // The two results can arrive in either order, so their fees go into a TreeSet, which sorts
        // them into "[700, 800]".
        Set<String> fees = new TreeSet<>();
        for (CallResult<?, ?> result : results.subList(before, before + 2)) {
            fees.add(PayRoutes.scanOrders(host.server).get(((TppScanToPayOrder) success(result)).getSerial()).get("total_fee"));
        }
        assertEquals("[700, 800]", fees.toString());

        // The order just created reports status 0.
        assertEquals(0, success(call(() -> tpp.queryOrderStatusAsync(order.getSerial(), results::add))));
        // An answer that lists only another order is an error, not an endless wait.
        host.server.route("/v2/api/sdk/pay/query_status", (req, res) -> res.v2ok(StandInServer.obj("list",
                StandInServer.arr(StandInServer.obj("out_trade_no", "other", "status", 1)))));
        try {
            assertEquals(50000004, error(call(() -> tpp.queryOrderStatusAsync(order.getSerial(), results::add))).getErrCode());
        } finally {
            // Puts PayRoutes' handlers back even if the assertion fails, so the steps below use
            // the normal routes.
            PayRoutes.register(host.server);
        }

        // The app has no agreement signing switched on; cancelling a signed agreement still reaches the server.
        assertEquals(50000005, error(call(() -> tpp.queryAgreementPaySignStatusAsync(results::add))).getErrCode());
        // With pay_agreement set to 1 on the account, cancelling must set it to 2 on the server.
        account.fields.put("pay_agreement", "1");
        success(call(() -> tpp.cancelAgreementPaySignAsync(results::add)));
        assertEquals("2", account.fields.get("pay_agreement"));
    }

    @Test
    public void chargeLimitsAndScanErrors() throws Exception {
        start();
        TppService tpp = TppServiceFactory.getInstance();
        // WeChat's order carries its goods detail.
        success(call(() -> tpp.requestScanToPayOrderAsync(host.game(), request(300, PayType.TYPE_WECHAT_SCAN), results::add)));
        // start() cleared the server log, so the first precreate request is this order's; its
        // detail parameter carries the goods list.
        JSONObject goods = new JSONObject(host.server.requests("/v2/api/sdk/pay/precreate").get(0).param("detail"))
                .getJSONArray("goods_detail").getJSONObject(0);
        assertEquals("goods-1", goods.getString("goods_id"));
        assertEquals(300, goods.getInt("price"));

        // A player of 8 to 16 (known to the SDK since the next login) may pay 50 yuan at a time, 200 a month.
        account.fields.put("age_level", "2");
        LilithSDK.getInstance().startLogin(host.game());
        assertTrue(await(() -> LilithSDK.getInstance().queryCurrentUser().userInfo.getAgeLevel() == 2));
        CallResult.Error<?, ?> single = error(call(() -> tpp.requestScanToPayOrderAsync(host.game(), request(6000, PayType.TYPE_ALI_SCAN), results::add)));
        assertEquals(50000002, single.getErrCode());
        assertEquals(host.game().getString(R.string.lilith_sdk_domestic_abuse_prevention_notice_eight_sixteen_single), single.getErrMsg());
        // With 18000 already recorded for the month, an order of 3000 is refused with 50000001.
        account.fields.put("pay_month_total", "18000");
        assertEquals(50000001, error(call(() -> tpp.requestScanToPayOrderAsync(host.game(), request(3000, PayType.TYPE_WECHAT_SCAN), results::add))).getErrCode());

        // The server's refusal of the pre-check reaches the scan caller; a missing activity is refused at once.
        assertEquals(PayRoutes.ERR_PARAMS, error(call(() -> tpp.requestScanToPayOrderAsync(host.game(), request(0, PayType.TYPE_ALI_SCAN), results::add))).getErrCode());
        assertEquals(50000006, error(call(() -> tpp.requestScanToPayOrderAsync(null, request(600, PayType.TYPE_ALI_SCAN), results::add))).getErrCode());
    }

    // ------------------------------------------------------------------ steps

    /** The example game started and logged in as a guest. */
    private void start() {
        host = ExampleHost.startLoggedIn();
        // Looks up the server's record for the logged-in uid. Clearing the log leaves only this
        // test's requests in it, so request lists can be read from index 0.
        account = host.server.users().get(LilithSDK.getInstance().queryCurrentUser().getAppUid());
        host.server.clearLog();
    }

    private static TppPaymentRequest request(int value, PayType type) {
        // The assertions look for "ctx-1" as the order's context and "goods-1" as its goods id on
        // the server.
        return new TppPaymentRequest(value, type, "60 gems", "a bag of gems", "CNY", "ctx-1", null, "goods-1");
    }

    /** Makes the call and waits for its result. */
    private CallResult<?, ?> call(Runnable call) {
        // Returns the first result added after the call, so a call must produce at least one
        // result within the wait or the assertion fails.
        int before = results.size();
        call.run();
        assertTrue(await(() -> results.size() > before));
        return results.get(before);
    }

    private static Object success(CallResult<?, ?> result) {
        assertTrue(String.valueOf(result), result instanceof CallResult.Success);
        return ((CallResult.Success<?, ?>) result).getData();
    }

    private static CallResult.Error<?, ?> error(CallResult<?, ?> result) {
        assertTrue(String.valueOf(result), result instanceof CallResult.Error);
        return (CallResult.Error<?, ?>) result;
    }

    private boolean await(BooleanSupplier condition) {
        // Every wait in this test waits up to 20000 ms through host.waitWhileTimePasses.
        return host.waitWhileTimePasses(condition, 20000);
    }
}
