/*
 * Static entry point of the customer-service module. init and login write the host and the
 * credentials into PspConfig under its lock. The red-point timer polls the server on a daemon
 * Timer thread and hands each notification to the registered callback on the main thread.
 * showPageWithExtInfo stores the page's JSON and starts the page activity. requestRedPoint returns
 * without a request until init has set a host and login has given a uid and token, so ticks before
 * login do nothing.
 */
package sh.lilith.lilithpsp;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import sh.lilith.lilithpsp.activities.LilithPSPMainActivity;

/**
 * Entry of the customer-service (PSP) module: configuration, the logged-in user, the red-point
 * timer that asks the PSP server for new notifications, and the page.
 */
public final class LilithPSP {

    private static final String TAG = "LilithPSP";
    /** How often the red-point timer asks for notifications. */
    private static final long RED_POINT_PERIOD_MS = 60_000L;
    static final String PATH_RED_POINT = "/psp/v1/red_point";

    private static LLFPSPCallback sCallback;
    private static Timer sTimer;
    /**
     * One client is shared with ImageUploader through client(), with 10 s connect and read
     * timeouts.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    private LilithPSP() {
    }

    static OkHttpClient client() {
        return CLIENT;
    }

    public static void init(Context context, boolean isForeign) {
        PspConfig config = PspConfig.getInstance();
        synchronized (config) {
            // The application context is kept, so the singleton never holds on to an activity.
            config.context = context.getApplicationContext();
            config.isForeign = isForeign;
            // the system property galnotra.psp.host (scheme and host) names the server of a run instead
            config.host = System.getProperty("galnotra.psp.host",
                    context.getString(isForeign ? R.string.lilith_psp_host_foreign : R.string.lilith_psp_host_domestic));
        }
    }

    /** Level 0 is off; any other level turns on the debug panel and WebView debugging. */
    public static void setDebug(int level) {
        // For example, level 0 gives false, and 2 or -1 give true.
        PspConfig.getInstance().debugEnabled = level != 0;
    }

    public static void setParkSDKDebug(boolean debug) {
        PspConfig.getInstance().parkSDKDebug = debug;
    }

    public static void setCallback(LLFPSPCallback callback) {
        sCallback = callback;
    }

    public static void login(String appId, String appUid, String appToken, long roleId, String locale,
                             String pspAppId, String loginExt, String extInfo) {
        PspConfig config = PspConfig.getInstance();
        synchronized (config) {
            config.appId = appId;
            config.appUid = appUid;
            config.appToken = appToken;
            config.roleId = roleId;
            config.locale = locale;
            config.pspAppId = pspAppId;
            config.loginExt = loginExt;
            config.extInfo = extInfo;
            // An empty locale keeps the previous parkParam, which starts as "en".
            if (!TextUtils.isEmpty(locale)) {
                config.parkParam = locale;
            }
        }
    }

    /** (Re)starts the timer: one request now, then one every period. */
    public static synchronized void startRedPointTimer() {
        // The old timer is cancelled first, so repeated starts never leave two timers polling.
        if (sTimer != null) {
            sTimer.cancel();
        }
        // A daemon thread does not keep the process's JVM alive by itself.
        sTimer = new Timer("lilith-psp-red-point", true);
        // The first run has no delay, then one runs every 60000 ms. With fixed-rate scheduling,
        // runs that fall behind are made up back to back.
        sTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                requestRedPoint();
            }
        }, 0, RED_POINT_PERIOD_MS);
    }

    public static synchronized void stopRedPointTimer() {
        if (sTimer != null) {
            sTimer.cancel();
            // A cancelled Timer can't be scheduled again, so it is dropped and the next start
            // makes a new one.
            sTimer = null;
        }
    }

    /** Opens the customer-service page; extInfo (JSON) tells the page what to show. */
    public static void showPageWithExtInfo(String extInfo) {
        PspConfig config = PspConfig.getInstance();
        // Null is stored as "", so Utils adds no page parameters. It is stored even when init was
        // not called.
        config.pageExtInfo = extInfo == null ? "" : extInfo;
        Context context = config.context;
        if (context == null) {
            Log.e(TAG, "showPageWithExtInfo: init was not called");
            return;
        }
        Intent intent = new Intent(context, LilithPSPMainActivity.class);
        // NEW_TASK is needed because the stored context is the application context, not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** One red-point request; each new notification goes to the callback on the main thread. */
    static void requestRedPoint() {
        PspConfig config = PspConfig.getInstance();
        HttpUrl url;
        synchronized (config) {
            if (!config.isLoggedIn() || TextUtils.isEmpty(config.host)) {
                return;
            }
            // HttpUrl.parse returns null when the host lacks an http or https scheme.
            HttpUrl base = HttpUrl.parse(config.host + PATH_RED_POINT);
            if (base == null) {
                Log.e(TAG, "bad host " + config.host);
                return;
            }
            // The URL is built under the lock, but the network call runs after the lock is
            // released, so login is not blocked for the length of a request.
            url = base.newBuilder()
                    .addQueryParameter("app_id", config.appId)
                    .addQueryParameter("app_uid", config.appUid)
                    .addQueryParameter("app_token", config.appToken)
                    .addQueryParameter("role_id", String.valueOf(config.roleId))
                    .addQueryParameter("psp_app_id", config.pspAppId)
                    .build();
        }
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).get().build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                Log.e(TAG, "red point failed: " + response.code());
                return;
            }
            JSONObject json = new JSONObject(body.string());
            // A missing "code" reads as -1 and is treated as refused.
            if (json.optInt("code", -1) != 0) {
                Log.e(TAG, "red point refused: " + json);
                return;
            }
            JSONObject data = json.optJSONObject("data");
            JSONArray notifications = data == null ? null : data.optJSONArray("notifications");
            if (notifications == null) {
                return;
            }
            // Entries that aren't objects are skipped. A missing type becomes 0 and a missing id
            // becomes "".
            for (int i = 0; i < notifications.length(); i++) {
                JSONObject n = notifications.optJSONObject(i);
                if (n != null) {
                    deliver(n.optInt("type"), n.optString("id"));
                }
            }
        } catch (Exception e) {
            // Every failure is only logged. An exception escaping run would end the Timer thread
            // and stop all later polls.
            Log.e(TAG, "red point failed", e);
        }
    }

    private static void deliver(final int code, final String notificationId) {
        // The callback is read once into a local, so a setCallback(null) after this check can't
        // null the posted call.
        final LLFPSPCallback callback = sCallback;
        if (callback == null) {
            return;
        }
        // Handler posts run in order, so notifications reach the callback in the server's order.
        new Handler(Looper.getMainLooper()).post(() -> callback.callback(code, notificationId));
    }
}
