package com.galnotra.sdk.abroad;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galnotra.example.ExampleActivity;
import com.galnotra.example.ExampleApplication;
import com.galnotra.example.ExampleHost;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.payment.tpp.TppPaymentRequest;
import com.galnotra.sdk.payment.tpp.TppServiceFactory;
import com.galnotra.standin.CoreRoutes;
import com.galnotra.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class PayProbe2Test {
    ExampleHost host;

    boolean await(java.util.function.BooleanSupplier c) {
        return host.waitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return c.getAsBoolean(); }, 15000);
    }

    @Test
    public void probe() throws Exception {
        StandInServer server = StandInServer.startShared();
        if (CoreRoutes.app(server, ExampleActivity.ENV) == null) {
            CoreRoutes.registerApp(server, ExampleActivity.ENV, RuntimeEnvironment.getApplication().getPackageName());
        }
        CoreRoutes.app(server, ExampleActivity.ENV).setSwitch("alipay_agreement_sign", 1);
        host = ExampleHost.startInitialized();
        System.out.println("LOGIN " + host.login());
        ShadowLog.stream = System.out;
        List<String> cb = new CopyOnWriteArrayList<>();
        com.galnotra.sdk.base.service.SDKRemoteCallback rc = (ok, code, b) -> cb.add(ok + " " + code + " " + b);
        new LilithSDKAbroadProxy().startPayWithDB(50, "trade-1", "", rc);
        await(() -> cb.size() >= 1);
        long uid = LilithSDK.getInstance().queryCurrentUser().getAppUid();
        server.users().get(uid).fields.put("rest_points", "120");
        LilithSDK.getInstance().startLogin(host.game());
        await(() -> ExampleActivity.RECEIVED.stream().filter(l -> l.startsWith("event 3")).count() >= 2);
        System.out.println("REST " + LilithSDK.getInstance().queryCurrentUser().userInfo.getRestPoint());
        new LilithSDKAbroadProxy().startPayWithDB(50, "trade-2", "", rc);
        await(() -> cb.size() >= 2);
        System.out.println("CB " + cb);

        List<Object> tpp = new CopyOnWriteArrayList<>();
        TppServiceFactory.getInstance().requestScanToPayOrderAsync(host.game(), new TppPaymentRequest(600, PayType.TYPE_ALI_SCAN, "gems", "60 gems", "CNY", "ctx-s", null, "g1"), r -> tpp.add(r));
        await(() -> tpp.size() >= 1);
        System.out.println("TPP " + tpp);
        com.galnotra.sdk.payment.tpp.TppScanToPayOrder o = (com.galnotra.sdk.payment.tpp.TppScanToPayOrder) ((com.galnotra.sdk.core.async.CallResult.Success) tpp.get(0)).getData();
        TppServiceFactory.getInstance().queryOrderStatusAsync(o.getSerial(), r -> tpp.add(r));
        await(() -> tpp.size() >= 2);
        TppServiceFactory.getInstance().requestScanToPayOrderAsync(host.game(), new TppPaymentRequest(600, PayType.TYPE_WECHAT_SCAN, "gems", "60 gems", "CNY", "ctx-w", null, "g1"), r -> tpp.add(r));
        await(() -> tpp.size() >= 3);
        TppServiceFactory.getInstance().queryAgreementPaySignStatusAsync(r -> tpp.add(r));
        await(() -> tpp.size() >= 4);
        TppServiceFactory.getInstance().cancelAgreementPaySignAsync(r -> tpp.add(r));
        await(() -> tpp.size() >= 5);
        TppServiceFactory.getInstance().requestAgreementPaySignAsync(host.game(), r -> tpp.add(r));
        await(() -> tpp.size() >= 6);
        TppServiceFactory.getInstance().requestPayAsync(host.game(), new TppPaymentRequest(600, PayType.TYPE_ALI, "gems", "60 gems", "CNY", "ctx-p", null, "g1"), r -> tpp.add(r));
        await(() -> tpp.size() >= 7);
        System.out.println("TPP " + tpp);
        System.out.println("TYPES " + TppServiceFactory.getInstance().getAvailablePayTypes());
        host.printRequests();
        for (String l : ExampleActivity.RECEIVED) System.out.println("RECV " + l);
    }
}
