package sh.lilith.lilithpsp.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.snackbar.Snackbar;
import com.vincent.videocompressor.VideoCompress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import com.galnotra.sdk.common.util.NotchUtils;

import sh.lilith.lilithpsp.R;
import sh.lilith.lilithpsp.Tracker;
import sh.lilith.lilithpsp.SdkInitializer;
import sh.lilith.lilithpsp.common.LilithPSPJavascriptCallbackHelper;
import sh.lilith.lilithpsp.PspConfig;
import sh.lilith.lilithpsp.ImageUploader;
import sh.lilith.lilithpsp.JsBridgeRegistry;
import sh.lilith.lilithpsp.JsHandler;
import sh.lilith.lilithpsp.LifecycleManager;
import sh.lilith.lilithpsp.LocaleContextWrapper;
import sh.lilith.lilithpsp.ResourceCleaner;
import sh.lilith.lilithpsp.ImageSize;
import sh.lilith.lilithpsp.TaskExecutor;
import sh.lilith.lilithpsp.utils.AntiShake;
import sh.lilith.lilithpsp.utils.FilePathUtil;
import sh.lilith.lilithpsp.utils.SdcardUtils;
import sh.lilith.lilithpsp.utils.Utils;
import sh.lilith.lilithpsp.webview.LilithPSPWebViewClient;

/**
 * 这是一个显示Web页面的单Activity
 */
public class LilithPSPMainActivity extends Activity implements EasyPermissions.PermissionCallbacks,
        EasyPermissions.RationaleCallbacks,
        LilithPSPWebViewClient.Callback2 {
    /**
     * Request code for the storage permission request and for the app-settings screen opened after
     * a permanent denial. onActivityResult treats a return with this code as coming back from
     * settings, and reopens the chooser if permission is now held.
     */
    public static final int REQUEST_PERMISSION_READ_EXTERNAL_STORAGE_UPLOAD = 2003;

    /**
     * Set by loadWebPage before the URL is known, so the page load is tried at most once per
     * activity.
     */
    public boolean mIsStartLoadWebPage = false; // 是否已经开始加载页面了

    /**
     * After initView this points to the WebView built in code, not the one in the layout.
     * onDestroy sets it to null, which the null checks before each use rely on.
     */
    public WebView mWebView;
    public ProgressBar mLoadingProgress;
    public ImageView mExitImg;
    public View mHeader;
    public FrameLayout lilithpspContent;
    public LinearLayout llPSPDebugInfo;
    public ImageView ivPSPDebug;
    public TextView tvPSPUrl;
    public LinearLayout ll_root;
    /**
     * The URL built by Utils.createParams. It is loaded into the page and also shown in the debug
     * panel.
     */
    public String loadingStringUrl;

    public Context context;
    /**
     * Handler name taken from the select_image jsbridge URL. It is echoed back as "handler" in the
     * result posted to Bridge.postMessage, so the page can match the reply to its request.
     */
    public String mSelectImageHandler;
    /**
     * 打开图片选择的请求码
     */
    public static final int FILE_CHOOSER_RESULT_CODE = 20000;
    /**
     * Request code for the jsbridge chooser, 20000 + 1 = 20001. It lets onActivityResult tell this
     * chooser apart from the input-file chooser.
     */
    public static final int FILE_CHOOSER_JS_RESULT_CODE = (FILE_CHOOSER_RESULT_CODE + 1);

    //页面加载失败的标记
    public boolean isWebViewConnectFail = false;
    //全面屏适配的顶部高度
    public int mHeight = 0;


    /**
     * 对于本地视频显示的处理
     */
    public FrameLayout flVideoView;

    /**
     * Wraps the base context before super receives it, so the activity's resources resolve through
     * the wrapped context.
     */
    @Override
    public void attachBaseContext(Context base) {
        Context context = LocaleContextWrapper.wrap(base);
        super.attachBaseContext(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is recreated with saved state it is asked to finish. Since nothing
        // returns here, the rest of onCreate still runs.
        if (savedInstanceState != null) {
            finish();
        }

        //真全面屏显示适配
        try {
            // From Android P on, the window is laid out full screen and allowed into the
            // short-edge display cutout. Any failure is only logged, so setup goes on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                //适配刘海屏
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must come before the notch callback and initView, because both look up views from this
        // layout.
        setContentView(R.layout.activity_psp_main);

        //添加全面屏幕高度适配
        NotchUtils.doHandleNotch(LilithPSPMainActivity.this, new NotchUtils.OnNotchResultListener() {
            @Override
            public void setNotchResult(int notchResult) {
                mHeight = notchResult;
                ll_root = findViewById(R.id.psp_root);
                ll_root.setPadding(0, mHeight, 0, 0);
            }
        });
        // Order matters here. The lifecycle manager and SDK are set up first, then initView
        // creates mWebView. loadWebPage only posts the load, so the clients installed further down
        // are in place before the URL is fetched.
        LifecycleManager.getInstance().init();
        LifecycleManager.getInstance().attach(this);
        SdkInitializer.initialize(this);
        initView();
        loadWebPage();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 状态栏透明
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        //开启WebView调试
        if (Build.VERSION.SDK_INT >= 19 && PspConfig.getInstance().debugEnabled) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        if (mWebView != null) {
            // The client reports back through Callback2, so page-finished, load-error and
            // URL-override events arrive in this activity's methods.
            LilithPSPWebViewClient webViewClient = new LilithPSPWebViewClient();
            webViewClient.setCallback(this);
            mWebView.setWebViewClient(webViewClient);
            WebChromeClient webChromeClient = new WebChromeClient() {
                // Holds the full-screen view the page asked to show. It is non-null only between
                // onShowCustomView and onHideCustomView.
                public View customView = null;

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // A new load can start after an earlier one reached 100, so the bar is made
                    // visible again whenever progress is below 100.
                    if (newProgress < 100 && mLoadingProgress.getVisibility() == View.GONE)
                        mLoadingProgress.setVisibility(View.VISIBLE);

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        mLoadingProgress.setProgress(newProgress, true);
                    } else {
                        mLoadingProgress.setProgress(newProgress);
                    }

                    // At 100 or more the load is logged to Tracker once for this progress event,
                    // and the bar is hidden.
                    if (newProgress >= 100) {
                        Tracker.getInstance().track("PSP FQA Loading is Finished");
                        mLoadingProgress.setVisibility(View.GONE);
                    }
                }

                //旧版WebView的文件选择回调
                public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                    isUserInputFileState = true;
                    uploadMessage = uploadMsg;
                    selectTag = FILE_CHOOSER_RESULT_CODE;
                    openImageChooserWithJs(selectTag);
                }

                public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                    isUserInputFileState = true;
                    uploadMessage = uploadMsg;
                    selectTag = FILE_CHOOSER_RESULT_CODE;
                    openImageChooserWithJs(selectTag);
                }

                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String s1) {
                    isUserInputFileState = true;
                    uploadMessage = uploadMsg;
                    selectTag = FILE_CHOOSER_RESULT_CODE;
                    openImageChooserWithJs(selectTag);
                }

                // Returning true tells the WebView this activity will answer valueCallback. It is
                // answered in onActivityResultAboveL, or with an empty array in
                // onPermissionsDenied.
                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                    isUserInputFileState = true;
                    uploadMessageAboveL = valueCallback;
                    selectTag = FILE_CHOOSER_RESULT_CODE;
                    Log.d("LilithPSPMainActivity", "=== onShowFileChooser ===");
                    openImageChooserWithJs(selectTag);
                    return true;
                }

                @Override
                public void onShowCustomView(View view, CustomViewCallback callback) {
                    super.onShowCustomView(view, callback);
                    ((ViewGroup) mWebView.getParent()).removeView(mWebView);
                    flVideoView.addView(view);                               //flVideoView是全屏后视图的容器
                    flVideoView.setVisibility(View.VISIBLE);
                    customView = view;
                    setFullScreen();//进入全屏
                }

                @Override
                public void onHideCustomView() {
                    super.onHideCustomView();
                    // Only reverses the full-screen state when a custom view was actually shown,
                    // so a stray hide call changes nothing.
                    if (customView != null) {
                        flVideoView.removeAllViews();
                        lilithpspContent.addView(mWebView);
                        flVideoView.setVisibility(View.GONE);
                        customView = null;
                        quitFullScreen();
                    }
                }
            };
            mWebView.setWebChromeClient(webChromeClient);

            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setLightTouchEnabled(false);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            // Exposes this activity to page script as LilithPSPCallbackHelper. Only methods marked
            // @JavascriptInterface, such as getGoBackResult, can be called from the page.
            mWebView.addJavascriptInterface(this, "LilithPSPCallbackHelper");
            mWebView.addJavascriptInterface(LilithPSPJavascriptCallbackHelper.getInstance(),
                    LilithPSPJavascriptCallbackHelper.getJavaScriptName());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (PspConfig.getInstance().debugEnabled) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }
        }
    }

    /*----------------------------- WebView 初始化以及加载-----------------------------------*/

    /**
     * 初始化页面等
     */
    private void initView() {
        mHeader = findViewById(R.id.lilithpsp_header);
        // The WebView found in the layout is replaced a few lines down by one built with the
        // application context. Only the new one is added to lilithpspContent and used from then
        // on.
        mWebView = (WebView) findViewById(R.id.lilithpsp_webview);
        mExitImg = (ImageView) findViewById(R.id.lilithpsp_exit);
        lilithpspContent = (FrameLayout) findViewById(R.id.lilithpsp_web_container);
        flVideoView = (FrameLayout) findViewById(R.id.fl_video_view);
        context = this;
        mLoadingProgress = (ProgressBar) findViewById(R.id.lilithpsp_progress);
        //用代码创建WebView并加入容器
        mWebView = new WebView(getApplicationContext());
        lilithpspContent.addView(mWebView);


        //添加debug 模式的初始化
        llPSPDebugInfo = (LinearLayout) findViewById(R.id.ll_psp_debug_info_view);
        ivPSPDebug = (ImageView) findViewById(R.id.iv_debug_info);
        tvPSPUrl = (TextView) findViewById(R.id.tv_psp_url);

        // The exit button first closes the debug panel if it is open. Only when the panel is
        // closed does it finish the activity.
        mExitImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (llPSPDebugInfo.getVisibility() == View.VISIBLE) {
                    llPSPDebugInfo.setVisibility(View.GONE);
                } else {
                    finish();
                }
            }
        });

        // Shows the loaded URL followed by the parameter details from Utils.createParamsDebugInfo.
        // The button is only made visible when debugging is enabled.
        ivPSPDebug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llPSPDebugInfo.setVisibility(View.VISIBLE);
                String createParamsDebug = Utils.createParamsDebugInfo((Activity) context);
                String stringUrl = loadingStringUrl + "\n \n \n" + createParamsDebug;
                tvPSPUrl.setText(stringUrl);
            }
        });

        if (PspConfig.getInstance().debugEnabled) {
            ivPSPDebug.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载Web页面
     */
    private void loadWebPage() {
        try {
            if (mWebView == null) {
                return;
            }

            if (mIsStartLoadWebPage) {
                return;
            }

            // The flag is set even if createParams returns an empty URL. In that case nothing
            // loads and later calls will not retry.
            mIsStartLoadWebPage = true;

            loadingStringUrl = Utils.createParams(this);
            if (!TextUtils.isEmpty(loadingStringUrl)) {
                // Posting runs the load after onCreate returns, once the WebView clients have been
                // installed.
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(loadingStringUrl);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*--------------------------------- WebView 生命周期-------------------------------*/

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
        // LifecycleManager is told about the stop. onDestroy below also detaches this activity
        // from it.
        LifecycleManager.getInstance().onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LifecycleManager.getInstance().detach(this);
        // Child views are removed before destroy. The field is then cleared so code guarded by
        // null checks skips the destroyed WebView.
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        ResourceCleaner.getInstance().release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 调试信息显示时，返回键先关闭调试信息
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (llPSPDebugInfo.getVisibility() == View.VISIBLE)) {
            llPSPDebugInfo.setVisibility(View.GONE);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The page calls this with the result of its own goBack. true means the page handled the back
     * step. false means the activity should go back natively.
     */
    @JavascriptInterface
    public void getGoBackResult(boolean result) {
        if (!result) {
            // Script-interface calls do not arrive on the main thread, so the native back step is
            // posted to the main looper. If the default back handling throws a
            // NullPointerException, the activity finishes instead.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        LilithPSPMainActivity.super.onBackPressed();
                    } catch (NullPointerException error) {
                        finish();
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            if (requestCode == FILE_CHOOSER_RESULT_CODE) {
                // Neither input-file callback is waiting, so there is nobody to answer and the
                // result is dropped.
                if (uploadMessage == null && uploadMessageAboveL == null) {
                    return;
                }
                Uri result = null;
                if (intent != null && resultCode == RESULT_OK) {
                    result = intent.getData();
                }
                // The array callback takes priority. The single-URI callback gets Uri.EMPTY when
                // the pick was cancelled or returned no data, so it is still answered exactly
                // once.
                if (uploadMessageAboveL != null) {
                    onActivityResultAboveL(requestCode, resultCode, intent);
                } else if (uploadMessage != null) {
                    Uri finalResult = result;
                    if (finalResult == null) {
                        finalResult = Uri.EMPTY;
                    }
                    uploadMessage.onReceiveValue(finalResult);
                    uploadMessage = null;
                    isUserInputFileState = false;
                }
            } else if (requestCode == FILE_CHOOSER_JS_RESULT_CODE) {
                // The intent is kept for uploadImageWithJs, which compresses a video from this
                // selection later.
                uploadData = intent;
                Log.d("test", "=== 使用OSSupload FILE_CHOOSER_JS_RESULT_CODE ===");
                if (mResultUriList.size() != 0) {
                    mResultUriList.clear();
                }
                // The reply has the form {"handler":h,"data":{"selected":...,"files":[...]}}. A
                // null intent gives selected false. Any non-null intent gives selected true, even
                // if its file list ends up empty.
                JSONObject result = new JSONObject();
                try {
                    result.put("handler", mSelectImageHandler);
                    JSONObject data = new JSONObject();
                    if (null == intent) {
                        data.put("selected", false);
                    } else {
                        ClipData clipData = intent.getClipData();
                        if (clipData != null) {
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                Uri uri = item.getUri();
                                // Keys are the decoded URI strings, so the same item picked twice
                                // becomes one entry. The key is also sent to the page as "uri".
                                mResultUriList.put(Uri.decode(uri.toString()), uri);
                            }

                        } else { //处理选择单个图片的情况
                            Uri uri = intent.getData();
                            if (uri != null) {
                                mResultUriList.put(Uri.decode(uri.toString()), uri);
                            }
                        }
                        JSONArray array = new JSONArray();
                        for (String key : mResultUriList.keySet()) {
                            Uri uri = mResultUriList.get(key);
                            JSONObject jsonObject = new JSONObject();
                            String path = Utils.getFileName(context, uri);
                            getResultDataInfo(path, array, jsonObject, uri, key);
                        }
                        data.put("files", array);
                        data.put("selected", true);
                    }
                    result.put("data", data);
                    if (mWebView != null) {
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                // The JSON is inlined into a javascript: URL and evaluated on the
                                // page through Bridge.postMessage.
                                String loadUrl = "javascript:Bridge.postMessage(" + result.toString() + ");void(0);";
                                mWebView.loadUrl(loadUrl);
                            }
                        });
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == REQUEST_PERMISSION_READ_EXTERNAL_STORAGE_UPLOAD) {
                // The user is returning from the settings screen. The chooser is reopened only if
                // permission is now held, using the request code saved in selectTag.
                if (hasStoragePermission()) {
                    TaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            openImageChooserWithJs(selectTag);
                        }
                    });
                }
            }
        } catch (Exception e) {
            Log.d("test", "===" + e.toString());
        }
    }

    /**
     * Builds one file entry and appends it to array. Videos get their details from
     * Utils.getVideoInfo. Images get width, height and size from Utils.getImageSize, where the
     * pair's first item is the size and its second the dimensions.
     */
    private void getResultDataInfo(String path, JSONArray array, JSONObject jsonObject, Uri uri, String key) {
        // The file is treated as video when its extension is one of these.
        // The test is case-sensitive.
        if (isVideoExt(path)) {
            Utils.getVideoInfo(context, jsonObject, uri);
        } else {
            try {
                Pair<Long, ImageSize> imageSystemSize = Utils.getImageSize(uri);
                jsonObject.put("width", imageSystemSize.second.width);
                jsonObject.put("height", imageSystemSize.second.height);
                jsonObject.put("size", imageSystemSize.first);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // ext_name keeps the dot and the letters or digits after the last dot, and drops anything
        // that follows. For example "a.b.MP4?x=1" gives ".MP4". A name with no dot gets no
        // ext_name.
        int index = path.lastIndexOf(".");
        if (index != -1) {
            String ext = path.substring(index);
            String returnValue = ext.replaceAll("(\\.[0-9a-zA-Z]+).*$", "$1");
            try {
                jsonObject.put("ext_name", returnValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            // "uri" carries the map key, the decoded URI string. uploadImageWithJs later looks
            // entries up by the path the page sends back.
            jsonObject.put("uri", key);
            array.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the text after the last dot and cuts it at the first character that is not a letter or
     * digit. For example "clip.mp4?t=1" gives "mp4", which is true. "a.tar.gz" gives "gz", which
     * is false. A string with no dot gives "", which is false.
     */
    private static boolean isVideoExt(String path) {
        int dot = path.lastIndexOf(".");
        String ext = dot == -1 ? "" : path.substring(dot + 1).replaceAll("[^0-9a-zA-Z].*$", "");
        return ext.equals("mp4") || ext.equals("mov") || ext.equals("mkv") || ext.equals("rmvb") || ext.equals("flv") || ext.equals("avi") || ext.equals("mpg");
    }

    //Android 5.0以上的文件选择结果处理，视频过大时先压缩
    private void onActivityResultAboveL(final int requestCode, final int resultCode, final Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null) {
            return;
        }

        Log.d("test", "=== 使用 inputfile  ===");
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Log.d("test", "=== onActivityResultAboveL === " + intent);
                Uri[] results = null;
                // This local list shadows the field of the same name. It collects the URIs to hand
                // back.
                List<Uri> pathTempList = new ArrayList<>();
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        if (intent != null) {
                            intent.getDataString();
                            // There is one slot because the chooser is opened with multiple
                            // selection turned off.
                            results = new Uri[1];
                            String fileName = Utils.getFileName(context, intent.getData());
                            Log.d("test", "=== file name === " + fileName);
                            boolean imagOrVideo = Utils.checkFileName(fileName);
                            // Compression only happens when the page enabled it,
                            // Utils.checkFileName accepts the name, and the size from
                            // Utils.readVideoSize is greater than sizeVideoCompressor. For
                            // example, with minSize 50 a size of 80 is compressed and a size of 30
                            // is returned as picked.
                            if (enableVideoCompressor) {
                                if (imagOrVideo) {
                                    int sourceFileSize = Utils.readVideoSize(context, intent.getData());
                                    if (sourceFileSize > sizeVideoCompressor) {
                                        String targetPath = SdcardUtils.createTmpFilePathVideoFilesDir(context);
                                        String channel;
                                        try {
                                            channel = FilePathUtil.getFilePath(context, intent.getData());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            channel = null;
                                        }
                                        // A new latch with count 1 is made for each compression.
                                        // onSuccess, onFail or a failed start counts it down, and
                                        // await below waits for that.
                                        countDownLatch = new CountDownLatch(1);
                                        try {
                                            VideoCompress.compressVideoLow(channel, targetPath, new VideoCompress.CompressListener() {
                                                @Override
                                                public void onStart() {
                                                    sendJsMsgTag("javascript:window.showLoading('UPLOADING_FILE');void(0);");
                                                    Log.d("test", "压缩开始了");
                                                }

                                                @Override
                                                public void onSuccess() {
                                                    Log.d("test", "压缩success");
                                                    Uri uri = null;
                                                    // A target path with no file or content scheme is
                                                    // turned into a file URI, so the WebView receives a
                                                    // URI either way.
                                                    if (targetPath.contains("file:") || targetPath.contains("content:")) {
                                                        uri = Uri.parse(targetPath);

                                                    } else {
                                                        uri = Uri.parse("file:///" + targetPath);
                                                    }
                                                    pathTempList.add(uri);
                                                    countDownLatch.countDown();
                                                    sendJsMsgTag("javascript:window.hideLoading();void(0);");
                                                }

                                                @Override
                                                public void onFail() {
                                                    Log.d("test", "压缩onFail");
                                                    // If compression fails, the file that was picked is
                                                    // returned unchanged, so the page still gets a
                                                    // result.
                                                    pathTempList.add(intent.getData());
                                                    countDownLatch.countDown();
                                                    sendJsMsgTag("javascript:window.hideLoading();void(0);");
                                                }

                                                @Override
                                                public void onProgress(float percent) {
                                                    Log.d("test", " === 压缩 onProgress " + percent);
                                                }
                                            });
                                        } catch (Exception e) {
                                            // 压缩启动失败时返回原始选择
                                            pathTempList.add(intent.getData());
                                            countDownLatch.countDown();
                                        }
                                        try {
                                            countDownLatch.await();
                                        } catch (InterruptedException e) {
                                            // 等待被中断时继续使用已有结果
                                        }
                                    } else {
                                        pathTempList.add(intent.getData());
                                    }

                                } else {
                                    pathTempList.add(intent.getData());
                                }

                            } else {
                                pathTempList.add(intent.getData());
                            }
                            int size = pathTempList.size();
                            for (int i = 0; i < size; i++) {
                                Log.e("test", "=== url ===" + pathTempList.get(i));
                                results[i] = pathTempList.get(i);
                            }
                        }
                        // Tells the page which SDK features are on. This is sent whenever the pick
                        // result was OK, whether or not compression ran.
                        sendJsMsgTag("javascript:window._lilith_sdk_support={image_compress:true,image_upload:false};void(0);");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                Log.d("test", "=== 开始上传资源 ===" + results);
                // The callback is answered on every path. A cancel or error gives an empty array.
                // The callback is then cleared, and isUserInputFileState is reset so jsbridge
                // selection works again.
                uploadMessageAboveL.onReceiveValue(results == null ? new Uri[0] : results);
                uploadMessageAboveL = null;
                isUserInputFileState = false;
                if (!pathTempList.isEmpty()) {
                    pathTempList.clear();
                }
            }
        });
    }

    /**
     * Shared with the compression callbacks inside onActivityResultAboveL. It is replaced for each
     * compression.
     */
    public CountDownLatch countDownLatch;

    /**
     * Both values are set by the compres_settings bridge call through optBoolean and optInt. If
     * those keys are missing, compression turns off and the threshold becomes 0.
     */
    public boolean enableVideoCompressor = false;
    public int sizeVideoCompressor = 50;
    /**
     * Maps a decoded URI string to the Uri from the last jsbridge selection. It is cleared when a
     * new selection starts.
     */
    public Map<String, Uri> mResultUriList = new HashMap<>();
    /**
     * True while an input-file chooser is waiting for its answer. While true, select_image bridge
     * requests are ignored.
     */
    public boolean isUserInputFileState = false;
    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * The request code of the chooser last asked for. The permission callbacks use it to reopen
     * the same chooser.
     */
    public int selectTag = 0;
    public Intent uploadData = null;
    /**
     * Not used by onActivityResultAboveL, which declares its own local list with this name.
     */
    public List<Uri> pathTempList = new ArrayList<>();

    @Override
    public void onBackPressed() {
        // After a load error the page is not asked, since its router may not exist. The activity
        // goes back natively instead.
        if (isWebViewConnectFail) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        LilithPSPMainActivity.super.onBackPressed();
                    } catch (NullPointerException error) {
                        finish();
                    }
                }
            });
            return;
        }
        try {
            if (mWebView != null) {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Evaluates the page router's goBack when it exists, and false otherwise.
                        // The value goes back into getGoBackResult, which does the native back
                        // step when it is false.
                        String loadUrl = "javascript:" +
                                "LilithPSPCallbackHelper.getGoBackResult" +
                                "(" +
                                "(window.lilith_native_router && window.lilith_native_router.goBack) ? window.lilith_native_router.goBack() : false" +
                                ");void(0);";
                        mWebView.loadUrl(loadUrl);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        try {
            // The local fallback page receives parkParam through its show function. The value is
            // placed inside single quotes in the script.
            if ("file:///android_asset/park/index.html".equals(url)) {
                String channel = PspConfig.getInstance().parkParam;
                if (mWebView != null) {
                    mWebView.loadUrl("javascript:show('" + channel + "')");
                }
            } else {
                if (mWebView != null) {
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Each finished page starts a new script context, so the
                            // native-WebView flag is set again after every load.
                            mWebView.loadUrl("javascript:window.lilith_native_webview=true;void(0);");
                        }
                    });
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description) {
        Log.e("LilithPSPMainActivity", "onReceivedError: " + errorCode);
        isWebViewConnectFail = true;
        try {
            // -2 matches WebViewClient.ERROR_HOST_LOOKUP. Only that error switches to the bundled
            // fallback page, while every error still sets isWebViewConnectFail.
            if (mWebView != null && errorCode == -2) {
                mWebView.loadUrl("file:///android_asset/park/index.html");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    //拦截jsbridge协议的请求
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Every jsbridge URL is consumed by returning true, including ones that match no branch
        // below. Any other URL returns false so the WebView loads it normally.
        if (url != null && url.startsWith("jsbridge")) {
            if (url.startsWith("jsbridge://lilith_psp_select_image")) {
                // 已经通过input file选择文件时不再处理
                if (isUserInputFileState) {
                    return true;
                }

                // 防止重复点击
                boolean shouldStop = AntiShake.getInstance().check("jsbridge://lilith_psp_select_image");
                if (shouldStop) {
                    return true;
                }
                String handler = Uri.parse(url).getQueryParameter("handler");
                if (handler == null) {
                    return true;
                }
                mSelectImageHandler = handler;
                mResultUriList.clear();
                // Without permission, selectTag keeps its previous value. The permission callbacks
                // reopen the chooser with whatever value it then holds.
                if (hasStoragePermission()) {
                    selectTag = FILE_CHOOSER_JS_RESULT_CODE;
                    openImageChooserWithJs(selectTag);
                } else {
                    requestPermissions();
                }
            } else if (url.startsWith("jsbridge://lilith_psp_upload_image")) {
                // 去OSSupload
                Uri uri = Uri.parse(url);
                Log.d("LilithPSPMainActivity", "=== 使用OSSupload ===");
                String handler = uri.getQueryParameter("handler");
                if (handler == null) {
                    return true;
                }
                //直接上传图片
                JsBridgeRegistry
                        .getInstance()
                        .getHandler(handler)
                        .handle(mWebView, new JsHandler.JsHandlerCallback() {
                            @Override
                            public void onData(String jsonString, JsHandler jsHandler) {
                                uploadImageWithJs(mWebView, jsonString, jsHandler);
                            }
                        });

            } else if (url.startsWith("jsbridge://lilith_psp_compres_settings")) {
                String handler = Uri.parse(url).getQueryParameter("handler");
                if (handler == null) {
                    return true;
                }
                // 读取视频压缩的设置
                JsBridgeRegistry
                        .getInstance()
                        .getHandler(handler)
                        .handle(mWebView, new JsHandler.JsHandlerCallback() {
                            @Override
                            public void onData(String jsonString, JsHandler jsHandler) {
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(jsonString);
                                    // These settings take effect at the next input-file pick,
                                    // which checks them in onActivityResultAboveL.
                                    enableVideoCompressor = jsonObject.optBoolean("enable");
                                    sizeVideoCompressor = jsonObject.optInt("minSize");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
            return true;
        }
        return false;
    }

    //有读取权限时打开图片/视频选择器，否则申请权限
    private void openImageChooserWithJs(final int selectTag) {

        if (hasStoragePermission()) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The ACTION_PICK set here is replaced by ACTION_GET_CONTENT below. The intent
                    // asks for images and videos, one item at a time. Its result returns to
                    // onActivityResult under selectTag.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    // 不允许多选
                    if (Build.VERSION.SDK_INT >= 18) {
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                    }
                    intent.setType("image/*, video/*");
                    String[] mimeTypes = {"image/*", "video/*"};
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                    intent.setAction(Intent.ACTION_GET_CONTENT);

                    startActivityForResult(intent, selectTag);
                }
            });
        } else {
            requestPermissions();
        }
    }


    private void requestPermissions() {
        // The tips popup is shown before the system dialog. The result and rationale callbacks
        // dismiss it.
        showTips(this);

        String[] perms;
        // On Android 13 and later the media image and video permissions are requested. Earlier
        // versions request external storage read. These match the lists that hasStoragePermission
        // checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            perms = new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
            };
        } else {
            perms = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            };
        }

        EasyPermissions.requestPermissions(new PermissionRequest
                .Builder(((Activity) context), REQUEST_PERMISSION_READ_EXTERNAL_STORAGE_UPLOAD, perms)
                .setRationale(R.string.lilithchat_sdk_extension_menu_album_permission_explain)
                .setPositiveButtonText(R.string.lilithchat_sdk_ok)
                .setNegativeButtonText(R.string.lilithchat_sdk_cancel)
                .build());

    }

    /**
     * Held in a field so the permission callbacks can dismiss the popup that showTips opened.
     */
    public PopupWindow popupWindow;

    private void showTips(Activity activity) {
        popupWindow = new PopupWindow(activity);
        View popupView = LayoutInflater.from(activity).inflate(R.layout.activity_tips, null);
        TextView textView = popupView.findViewById(R.id.tv_tips_content);
        textView.setText(getString(R.string.lilith_psp_permission_tips_content));
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(popupView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setElevation(4);
        }
        Drawable drawable = ResourcesCompat.getDrawable(
                activity.getResources(), R.drawable.lilith_forum_tips_border, null);
        popupWindow.setBackgroundDrawable(drawable);
        popupWindow.setOutsideTouchable(false);
        // Anchored to the top of the content view, pushed down by the notch inset so it is not
        // hidden behind the cutout.
        popupWindow.showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.TOP, 0, mHeight);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Permission is checked again, since on Android 13 and later both media permissions are
        // needed. Only then is the chooser reopened with the saved selectTag.
        if (requestCode == REQUEST_PERMISSION_READ_EXTERNAL_STORAGE_UPLOAD && hasStoragePermission()) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    openImageChooserWithJs(selectTag);
                }
            });
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * 拒绝了系统的request的时候需要进行的回调操作
     *
     * @param requestCode 权限的code
     * @param list        权限的list
     */
    @Override
    public void onPermissionsDenied(final int requestCode, List<String> list) {
        // After a permanent denial the system dialog no longer appears, so a snackbar points to
        // the app settings. Otherwise a toast is shown.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            showPermissionDialog(REQUEST_PERMISSION_READ_EXTERNAL_STORAGE_UPLOAD);
        } else {
            Toast.makeText(context, R.string.lilithchat_sdk_dis_agree, Toast.LENGTH_LONG).show();
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // A waiting input-file callback is answered with an empty array, so the page's file input
        // is released and can be used again.
        if (uploadMessageAboveL != null) {
            Uri[] uris = new Uri[0];
            uploadMessageAboveL.onReceiveValue(uris);
            uploadMessageAboveL = null;
            isUserInputFileState = false;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions works out which permissions were granted and calls onPermissionsGranted
        // or onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        // Accepting the rationale only reopens the chooser if permission is already held.
        // Otherwise nothing happens here.
        if (requestCode == REQUEST_PERMISSION_READ_EXTERNAL_STORAGE_UPLOAD && hasStoragePermission()) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    openImageChooserWithJs(selectTag);
                }
            });
        }
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private void uploadImageWithJs(WebView webView, String jsonString, JsHandler
            jsHandler) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // An empty or missing path ends the request without replying to the page.
            String localPath = jsonObject.optString("path");
            if (TextUtils.isEmpty(localPath)) {
                return;
            }
            // A path not stored in the map gives null here. The exception that follows lands in
            // the catch block, which replies to the page.
            Uri uri = mResultUriList.get(localPath);

            // For video, the file compressed is the first clip item of the last jsbridge
            // selection, or its data. On success the compressed file is uploaded by path with the
            // flag false. On failure the original uri is uploaded with the flag true.
            if (isVideoExt(uri.toString())) {
                String targetPath = SdcardUtils.createTmpFilePathVideo(context);
                ClipData clipData = uploadData.getClipData();
                String channel = null;
                channel = FilePathUtil.getFilePath(LilithPSPMainActivity.this, clipData != null ? clipData.getItemAt(0).getUri() : uploadData.getData());
                VideoCompress.compressVideoLow(channel, targetPath, new VideoCompress.CompressListener() {
                    @Override
                    public void onStart() {
                        Log.d("test", "压缩开始了");
                    }

                    @Override
                    public void onSuccess() {
                        ImageUploader.getInstance().upload(false, webView, getApplicationContext(), jsonString, null, targetPath, jsHandler);
                    }

                    @Override
                    public void onFail() {
                        Log.d("test", "压缩onFail");
                        ImageUploader.getInstance().upload(true, webView, getApplicationContext(), jsonString, uri, null, jsHandler);
                    }

                    @Override
                    public void onProgress(float percent) {
                        Log.d("test", " === 压缩 onProgress " + percent);
                    }
                });

            } else {
                ImageUploader.getInstance().upload(true, webView, getApplicationContext(), jsonString, uri, null, jsHandler);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure replies {"handler":name,"data":{"success":1}} through the handler, so
            // the page is not left waiting.
            JSONObject jsCallbackData = new JSONObject();
            try {
                jsCallbackData.put("handler", jsHandler.handlerName);
                JSONObject jsObjData = new JSONObject();
                jsObjData.put("success", 1);
                jsCallbackData.put("data", jsObjData);
                jsHandler.sendToJs(mWebView, jsCallbackData);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    //处理全屏操作
    private void setFullScreen() {
        // Called when a video enters full screen. quitFullScreen below reverses it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    //退出全屏
    private void quitFullScreen() {
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // FLAG_FULLSCREEN is cleared through the window attributes, and FLAG_LAYOUT_NO_LIMITS is
        // cleared as well.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * 兼容所有的读取权限，判断是否有读取图片和视频的权限
     */
    private boolean hasStoragePermission() {
        String[] perms = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            perms = new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
            };
        } else {
            perms = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        }

        // Returns true only when every permission in the list for this Android version is held.
        return EasyPermissions.hasPermissions(LilithPSPMainActivity.this, perms);
    }

    /**
     * 显示如何开启读取权限
     */
    private void showPermissionDialog(final int requestCode) {
        Snackbar snackBar = Utils.makeSnackbar(this, getString(R.string.lilithchat_sdk_extension_menu_album_permission_explain))
                .setAction(R.string.lilithchat_sdk_settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        // Opening settings with this request code makes onActivityResult check
                        // permission again on return, and reopen the chooser if it was granted.
                        startActivityForResult(intent, requestCode);
                    }
                }).setActionTextColor(getResources().getColor(R.color.lilithchat_sdk_snackbar_action_color_orange));
        snackBar.getView().setBackgroundColor(getResources().getColor(R.color.lilithchat_sdk_color_65));
        snackBar.show();
    }

    /**
     * Can be called from the TaskExecutor thread and from compressor callbacks, because the script
     * runs through the WebView's own post. Nothing is sent once the WebView has been destroyed.
     */
    private void sendJsMsgTag(final String js) {
        try {
            if (mWebView != null) {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(js);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
