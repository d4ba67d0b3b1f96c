/*
 * Transparent entry screen for scan login that makes sure camera permission is granted, launches
 * the scanner and opens the scanned code in a fullscreen browser page. That page's address is the
 * configured scan-login URL with a query built from the launch intent's nick name, login type, app
 * token and app uid. A stored is_requested flag tells a first permission request from a later one
 * the system no longer shows, in which case the app's settings page opens instead.
 * onRequestPermissionsResult starts the scan or finishes, and onActivityResult finishes on every
 * path after handling the scan result.
 */
package com.galnotra.sdk.base.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.scanlogin.ScanLoginManager;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.ParkDialog;

import java.util.Locale;

public class LilithScanActivity extends BaseActivity {
    private static final String TAG = "LilithScanActivity";

    /**
     * Strings stay null and numbers 0 when the intent or an extra is missing.
     */
    private String nickName;
    private int loginType;
    private String appToken;
    private long appUid;
    private boolean isRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentWithTransparentView(true);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            nickName = intent.getStringExtra("nick_name");
            loginType = intent.getIntExtra("login_type", 0);
            appToken = intent.getStringExtra("app_token");
            appUid = intent.getLongExtra("app_uid", 0);
        }
        // Kept in private preferences across launches, so a later visit knows a permission request
        // was already made.
        SharedPreferences sharedPreferences = getSharedPreferences("lilith_scan_permission", Context.MODE_PRIVATE);
        isRequested = sharedPreferences.getBoolean("is_requested", false);
        // 检查相机权限
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (result != PackageManager.PERMISSION_GRANTED) {
            // 未授权，弹出申请相机权限框
            String tips = getResources().getString(R.string.lilith_park_sdk_scan_login_camera_perimission);
            // An explanatory dialog comes first. Confirming either asks for the permission or
            // opens settings, and cancelling finishes through the cancel listener.
            new ParkDialog(this).setMessage(tips).setCancelable(true).setPositiveBtn(getResources().getString(R.string.lilith_park_sdk_scan_login_camera_perimission_confirm), dialog -> {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // shouldShowRequestPermissionRationale is false both before the first request and
                // after the system stops showing the prompt. isRequested separates these cases, so
                // only the second opens the app's settings page and finishes.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(LilithScanActivity.this,
                        Manifest.permission.CAMERA) && isRequested) {

                    Intent mIntent = new Intent();
                    mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    mIntent.setData(uri);
                    startActivity(mIntent);
                    finish();
                    return;
                }
                ActivityCompat.requestPermissions(
                        LilithScanActivity.this,
                        new String[]{Manifest.permission.CAMERA},
                        10023456);
                // Written with commit, which stores the flag synchronously, after each request is
                // issued.
                sharedPreferences.edit().putBoolean("is_requested", true).commit();
            }).setNegativeBtn(getResources().getString(R.string.lilith_sdk_hint_cancel), dialog -> {
                if (dialog != null) {
                    // cancel rather than dismiss fires the cancel listener below, so this button
                    // finishes the activity; since the dialog is cancelable, back does the same.
                    dialog.cancel();
                }
            }).show().setOnCancelListener(dialog -> finish());
        } else {
            startScanLogin();
        }
    }

    /**
     * Launches CustomScanActivity through IntentIntegrator with orientation locked and an empty
     * prompt, and the result comes back to onActivityResult. If launching throws, the screen
     * closes.
     */
    private void startScanLogin() {
        try {
            //1.实例化IntentIntegrator
            IntentIntegrator integrator = new IntentIntegrator(this);
            //2.初始化
            integrator.setOrientationLocked(true)
                    .setPrompt("")
                    .setCaptureActivity(CustomScanActivity.class)
                    .setBarcodeImageEnabled(true)
                    .initiateScan();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code used above is handled. An empty grant array, as from an
        // interrupted request, or a denial closes the screen.
        if (requestCode == 10023456) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScanLogin();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        //3.解析结果
        String scanLoginUrl = SDKRuntime.getInstance().getConfigParmsInfo().getScanLoginUrl();
        // Without a configured URL nothing opens, even when a code was scanned.
        if (TextUtils.isEmpty(scanLoginUrl)) {
            LLog.re(TAG, "scan login url is null");
            finish();
            return;
        }
        try {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, result);
            // A null result or empty contents, as when the scan screen is closed with -2, skips
            // the browser and goes straight to finish.
            if (scanResult != null && !TextUtils.isEmpty(scanResult.getContents())) {
                ScanLoginManager.INSTANCE.dismissScanAccountList();
                LLog.reportTraceDebugLog(TAG, "scan login result = " + scanResult.getContents());
                Uri.Builder builder = Uri.parse(scanLoginUrl).buildUpon();
                // Language defaults to zh_CN; for foreign builds it follows the game locale and
                // falls back to en when no locale is set.
                String lang = "zh_CN";
                if (LilithSDK.getInstance().isForeign()) {
                    Locale locale = SDKRuntime.getInstance().getGameLocale();
                    lang = locale != null ? DeviceUtils.getLilithLanguageCode(locale) : "en";
                }
                // Uri.Builder encodes each value, and the scanned contents go in as qrCode.
                Uri uri = builder.appendQueryParameter("lang", lang)
                        .appendQueryParameter("packageName", this.getPackageName())
                        .appendQueryParameter("appUid", String.valueOf(appUid))
                        .appendQueryParameter("appToken", appToken)
                        .appendQueryParameter("loginType", String.valueOf(loginType))
                        .appendQueryParameter("nickName", nickName)
                        .appendQueryParameter("qrCode", scanResult.getContents())
                        .build();
                // 不记录带有appToken的完整地址
                LLog.d(TAG, "host url = " + scanLoginUrl);
                // Opens with this activity's orientation and the scan-result title; this screen
                // finishes right after, leaving only the browser page.
                LilithSDK.getInstance().startFullScreenBrowserActivity(this, uri.toString(), getOrientation(), false,
                        getString(R.string.lilith_park_sdk_scan_result_title));
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            LLog.re(TAG, " scan exception " + e);
            finish();
        }

    }
}
