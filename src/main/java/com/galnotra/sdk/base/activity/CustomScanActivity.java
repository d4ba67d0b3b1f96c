/*
 * Camera scanning screen built on the ZXing embedded barcode view and used as the capture activity
 * for scan login. onCreate sizes the framing rectangle to the whole display and wires the close
 * icon to finish with result code -2. It then lets a CaptureManager read the launch intent and
 * start decoding. Each later lifecycle, save-state and permission callback is forwarded to that
 * manager so the camera follows the activity's state.
 */
package com.galnotra.sdk.base.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.Size;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.BaseActivity;

public class CustomScanActivity extends BaseActivity {

    private CaptureManager capture;
    private static final String TAG = "scan_login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int w = this.getResources().getDisplayMetrics().widthPixels;
        int h = this.getResources().getDisplayMetrics().heightPixels;
        // Display width and height in pixels, so the framing rectangle spans the full screen.
        Size size = new Size(w, h);
        setContentView(R.layout.activity_custom_scanner);
        DecoratedBarcodeView barcodeScannerView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        BarcodeView barcodeView = (BarcodeView) findViewById(R.id.zxing_barcode_surface);
        try {
            barcodeView.setFramingRectSize(size);
            //返回
            ImageView back = findViewById(R.id.zxing_close);
            back.setOnClickListener(v -> {
                // 结果码设置为-2
                CustomScanActivity.this.setResult(-2, null);
                finish();
            });

            capture = new CaptureManager(this, barcodeScannerView);
            capture.initializeFromIntent(getIntent(), savedInstanceState);
            // The manager's own missing-permission dialog is turned off; LilithScanActivity asks
            // for camera permission before launching this screen.
            capture.setShowMissingCameraPermissionDialog(false);
            capture.decode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // CaptureManager needs resume and pause in step with the activity to open and release the
        // camera.
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the manager save its own state into the bundle that initializeFromIntent reads on
        // recreation.
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
