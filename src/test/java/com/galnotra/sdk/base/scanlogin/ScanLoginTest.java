/*
 * Tests the scan-login flow. A guest on an app with scan login switched on calls startScanLogin
 * and may have to pick an account. The user then passes the SDK's camera or guest dialogs, and the
 * scanned text opens a browser page whose URL carries the QR code and the user's uid and token.
 * The server's switches and the stored config are shared with later tests, so @After turns them
 * off and forgets the config, and startGuest sets them before each start. ExampleActivity.RECEIVED
 * collects the game's events, and keepAccount handles accounts left saved by earlier tests. Camera
 * permission is granted or denied through Robolectric's shadow application, and dialogs are read
 * from ShadowDialog.getLatestDialog.
 */
package com.galnotra.sdk.base.scanlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnotra.example.ExampleActivity;
import com.galnotra.example.ExampleApplication;
import com.galnotra.example.ExampleHost;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.activity.CustomScanActivity;
import com.galnotra.sdk.base.activity.LilithScanActivity;
import com.galnotra.sdk.base.activity.SDKFullScreenBrowserActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.special.uiless.UILessBindActivity;
import com.galnotra.standin.StandInServer;
import com.galnotra.standin.WebRoutes;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Scan login, from the game's call to the confirm page opened with the scanned code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ScanLoginTest {

    /**
     * Names of switches in the app's config, set to 1 or 0 on the server.
     */
    private static final String SCAN = "login_qrcode";
    private static final String GUESTS_MAY_SCAN = "visitors_scan_code_and_authorize_login";

    @After
    public void switchesOff() {
        // Switching off and forgetting the stored config stops the next start from reusing this
        // test's setting.
        ExampleHost.app().setSwitch(SCAN, 0).setSwitch(GUESTS_MAY_SCAN, 0);
        ExampleHost.forgetStoredConfig();
    }

    @Test
    public void scannedCodeOpensTheConfirmPage() {
        ExampleHost host = startGuest(true);
        // With the camera already allowed, no permission dialog appears, and the top screen is
        // expected to be CustomScanActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The server creates the code; its text is what the scanner returns.
        WebRoutes.QrCode qr = WebRoutes.createQrCode(host.server);

        LilithSDK.getInstance().startScanLogin(host.game());
        keepAccount(host);
        assertTrue(String.valueOf(host.top()), host.top() instanceof CustomScanActivity);
        // Replaces camera decoding: the scanner screen returns the code as its result and
        // finishes.
        scannerReads(host.top(), qr.code);
        // Pumping delivers that result and lets the browser open.
        host.pump();

        assertTrue(String.valueOf(host.top()), host.top() instanceof SDKFullScreenBrowserActivity);
        assertEquals(host.top().getString(R.string.lilith_park_sdk_scan_result_title),
                ((TextView) host.top().findViewById(R.id.tv_common_title_context)).getText().toString());
        LinearLayout container = host.top().findViewById(R.id.container_webview);
        // The WebView is taken as the first child of the container, and the URL it last loaded is
        // parsed.
        Uri page = Uri.parse(shadowOf((android.webkit.WebView) container.getChildAt(0)).getLastLoadedUrl());
        User user = LilithSDK.getInstance().queryCurrentUser();
        // The confirm page is on the host server, with the code and the current user's uid and
        // token as query parameters.
        assertEquals(Uri.parse(host.server.getBaseUrl()).getAuthority(), page.getAuthority());
        assertEquals(qr.code, page.getQueryParameter("qrCode"));
        assertEquals(String.valueOf(user.getAppUid()), page.getQueryParameter("appUid"));
        assertEquals(user.getAppToken(), page.getQueryParameter("appToken"));
        // launched() records every activity started, so this fails if any scan screen is still
        // open.
        assertFalse("the scan screen is gone", host.launched().stream()
                .anyMatch(l -> l.activity() instanceof LilithScanActivity && !l.activity().isFinishing()));
    }

    @Test
    public void refusedCameraOrClosedScannerOpensNoPage() {
        ExampleHost host = startGuest(true);
        // Denying the camera makes the SDK show its explanation dialog first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);

        // the user allows in the SDK's dialog, then refuses the system's request
        LilithSDK.getInstance().startScanLogin(host.game());
        keepAccount(host);
        Activity scan = host.top();
        assertTrue(scan instanceof LilithScanActivity);
        assertDialogSays(R.string.lilith_park_sdk_scan_login_camera_perimission);
        // Confirming leads to the system permission request, read back from the shadow below.
        tapDialog(R.id.btn_common_dialog_btn_double_confirm);
        ShadowActivity.PermissionsRequest request = shadowOf(scan).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // The system's refusal is simulated by calling the result callback directly with
        // PERMISSION_DENIED.
        scan.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        host.pump();
        // After the refusal the scan screen is gone and the game is on top again.
        assertTrue(host.top() instanceof ExampleActivity);

        // with the camera allowed the scanner opens; the user closes it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        LilithSDK.getInstance().startScanLogin(host.game());
        keepAccount(host);
        assertTrue(host.tap(CustomScanActivity.class, R.id.zxing_close));
        host.pump();
        assertTrue(String.valueOf(host.top()), host.top() instanceof ExampleActivity);
        // No browser was launched at any point in this test.
        assertFalse(host.launched().stream().anyMatch(l -> l.activity() instanceof SDKFullScreenBrowserActivity));
    }

    @Test
    public void guestIsAskedToLinkFirstUnlessGuestsMayScan() {
        // Guests may not scan here, so the SDK asks the guest to link an account first.
        ExampleHost host = startGuest(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        LilithSDK.getInstance().startScanLogin(host.game());
        keepAccount(host);
        // The dialog shows over the game without any scan screen being launched.
        assertTrue(host.top() instanceof ExampleActivity);
        assertDialogSays(R.string.lilith_park_sdk_scan_login_camera_guest);
        tapDialog(R.id.btn_common_dialog_btn_double_confirm);
        host.pump();
        // Confirming the guest dialog opens the bind screen rather than the scanner.
        assertTrue(String.valueOf(host.top()), host.top() instanceof UILessBindActivity);
        assertFalse(host.launched().stream().anyMatch(l -> l.activity() instanceof LilithScanActivity));
    }

    /**
     * The game's app turns scan login on (and lets guests scan, or not); the game starts the SDK
     * and, as on a new device, a new guest logs in (a user an earlier test left logs out first).
     */
    private static ExampleHost startGuest(boolean guestsMayScan) {
        // Switches are set on the server and the stored config is dropped before the start, so the
        // SDK starts with these values.
        ExampleHost.app().setSwitch(SCAN, 1).setSwitch(GUESTS_MAY_SCAN, guestsMayScan ? 1 : 0);
        ExampleHost.forgetStoredConfig();
        ExampleActivity.RECEIVED.clear();
        ExampleHost host = ExampleHost.startInitialized();
        // Logging out and then removing "guest_device" from every server user makes the next login
        // create a new guest.
        LilithSDK.getInstance().logout();
        for (StandInServer.Users.User user : host.server.users().all()) {
            user.fields.remove("guest_device");
        }
        assertTrue(host.login());
        // the login screen is gone too (a login that the start began may have answered first)
        assertTrue(host.waitFor(() -> host.top() instanceof ExampleActivity
                && ExampleActivity.RECEIVED.stream().anyMatch(l -> l.startsWith("event 3 ")), 10000));
        return host;
    }

    /**
     * On a device with several saved accounts (earlier tests of this run leave some) the SDK first
     * asks which account scans: the user keeps the preselected one, the one logged in.
     */
    private static void keepAccount(ExampleHost host) {
        host.pump();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Acts only when the latest dialog is showing and contains the account list; otherwise
        // there is nothing to pick.
        if (picker != null && picker.isShowing() && picker.findViewById(R.id.rl_select_auto_users) != null) {
            // a moment later (the button ignores taps within half a second of the device's start)
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            picker.findViewById(R.id.btn_common_dialog_btn_double_confirm).performClick();
            // Done once the game is no longer on top or a different dialog has replaced the
            // picker.
            assertTrue(host.waitFor(() -> !(host.top() instanceof ExampleActivity) || ShadowDialog.getLatestDialog() != picker, 10000));
        }
    }

    /** The scanner decodes a QR code holding text and returns it, as the library's CaptureManager does. */
    private static void scannerReads(Activity scanner, String text) {
        // A QR_CODE result holding text and its bytes, with no result points.
        Result result = new Result(text, text.getBytes(), null, BarcodeFormat.QR_CODE);
        // resultIntent builds the intent the scanning screen would return; finish() delivers it to
        // the activity that started the scanner.
        scanner.setResult(Activity.RESULT_OK, CaptureManager.resultIntent(new BarcodeResult(result, null), null));
        scanner.finish();
    }

    private static void assertDialogSays(int text) {
        // Fails with ClassCastException if the latest dialog is not an AlertDialog; the message
        // text comes from tv_common_dialog_content.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(text),
                ((TextView) dialog.findViewById(R.id.tv_common_dialog_content)).getText().toString());
    }

    private static void tapDialog(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }
}
