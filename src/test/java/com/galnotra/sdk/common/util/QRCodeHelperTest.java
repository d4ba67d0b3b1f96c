package com.galnotra.sdk.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galnotra.example.ExampleActivity;
import com.galnotra.example.ExampleApplication;
import com.galnotra.example.ExampleHost;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.model.ParkResult;
import com.galnotra.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The game asks for its share link as a QR code image. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class QRCodeHelperTest {

    @Test
    public void generateQRCodeWritesTheImageAndTellsTheGame() {
        ExampleHost host = ExampleHost.startInitialized();
        LilithSDK.getInstance().generateQRCode(240, 240);
        assertTrue(host.waitFor(() -> ExampleActivity.RECEIVED.stream().anyMatch(l -> l.startsWith("event 25 ")), 10000));

        String line = ExampleActivity.RECEIVED.stream().filter(l -> l.startsWith("event 25 ")).findFirst().get();
        assertTrue(line, line.startsWith("event 25 [true, /"));
        // Drops the "event 25 [true, " prefix and the closing bracket; a line "event 25 [true,
        // /x/qr.png]" gives the path /x/qr.png.
        File image = new File(line.substring("event 25 [true, ".length(), line.length() - 1));
        assertTrue(image.length() > 0);
        List<StandInServer.Request> asked = host.server.requests("/sharelink");
        // The last share link request must name the SDK's app id as pool_id.
        assertEquals(LilithSDK.getInstance().getAppId(), asked.get(asked.size() - 1).param("pool_id"));
    }

    @Test
    public void aListenerGetsTheLinkItselfAndNoBroadcast() {
        ExampleHost host = ExampleHost.startInitialized();
        AtomicReference<ParkResult<String>> result = new AtomicReference<>();
        QRCodeHelper.generateQRCode(host.application, 100, 100, false, result::set);
        assertTrue(host.waitFor(() -> result.get() != null, 10000));
        // Waits a further 300 ms so that an event sent after the listener call would already be in
        // RECEIVED when its absence is checked.
        host.run(300);

        assertEquals(0, result.get().getCode());
        assertNotNull(result.get().getData());
        assertTrue(result.get().getData(), result.get().getData().startsWith(host.server.getBaseUrl()));
        assertFalse(ExampleActivity.RECEIVED.stream().anyMatch(l -> l.startsWith("event 25 ")));
    }
}
