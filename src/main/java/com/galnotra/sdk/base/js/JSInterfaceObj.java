/*
 * Page calls are dispatched by reflection: call builds a callback bound to the callbackId, finds a
 * public @JSCall method with the right name and signature, parses the args and invokes the method
 * on the main thread. An unknown name or bad args is answered at once, and all script goes out
 * through evaluate.
 */
package com.galnotra.sdk.base.js;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.galnotra.sdk.LilithSDKWebApi;
import com.galnotra.sdk.common.util.LLog;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the JS interfaces that a game's own web view hosts. The page calls
 * {@code call(name, argsJson, callbackId)}; the @JSCall method of that name runs on the main
 * thread and answers through its Callback as {@code window.lilithSDKCallback(callbackId, result)}.
 * Events go to the page as {@code window.lilithSDKReceiver(receiver, args)}. Failures are results
 * with {@code error: {code, message}}.
 */
public class JSInterfaceObj {

    private static final String TAG = "JSInterfaceObj";
    public static final int ERROR_NO_METHOD = -1;
    public static final int ERROR_BAD_ARGS = -2;
    public static final int ERROR_CALL_FAILED = -3;

    private final Activity mActivity;
    private final LilithSDKWebApi.ILilithWebView mWebView;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public JSInterfaceObj(Activity activity, LilithSDKWebApi.ILilithWebView webView) {
        this.mActivity = activity;
        this.mWebView = webView;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /** Answers one page call. */
    public interface Callback {
        void onResult(JSONObject result);
    }

    @JavascriptInterface
    public void call(final String name, final String args, final String callbackId) {
        // JSONObject.quote turns the id into a JS string literal, and the result object is
        // inserted as JSON text, so the page receives a real object.
        final Callback callback = result -> evaluate("window.lilithSDKCallback && window.lilithSDKCallback("
                + JSONObject.quote(callbackId == null ? "" : callbackId) + ", " + result + ")");
        final Method method = findMethod(name);
        if (method == null) {
            callback.onResult(error(ERROR_NO_METHOD, "no method " + name));
            return;
        }
        final JSONObject argsJson;
        try {
            // Missing, empty or "undefined" args become an empty JSONObject, while text such as
            // "[1]" throws and is answered with ERROR_BAD_ARGS.
            argsJson = args == null || args.isEmpty() || "undefined".equals(args) ? new JSONObject() : new JSONObject(args);
        } catch (JSONException e) {
            callback.onResult(error(ERROR_BAD_ARGS, "args of " + name + " are not a JSON object"));
            return;
        }
        // JavascriptInterface methods are called on a WebView background thread, so the target
        // method is posted to the main thread.
        mMainHandler.post(() -> {
            try {
                method.invoke(JSInterfaceObj.this, argsJson, callback);
            } catch (Exception e) {
                LLog.e(TAG, "call " + name + " failed", e);
                // invoke wraps the method's own exception in InvocationTargetException, so the
                // cause carries the real message.
                callback.onResult(error(ERROR_CALL_FAILED, String.valueOf(e.getCause() != null ? e.getCause() : e)));
            }
        });
    }

    /** Sends an event to the page's receiver of that name. */
    public void callReceiver(String receiver, JSONObject args) {
        evaluate("window.lilithSDKReceiver && window.lilithSDKReceiver(" + JSONObject.quote(receiver) + ", "
                + (args == null ? "{}" : args.toString()) + ")");
    }

    private Method findMethod(String name) {
        // getMethods lists only public methods, inherited ones included, so a @JSCall method must
        // be public; the first match taking (JSONObject, Callback) wins.
        for (Method method : getClass().getMethods()) {
            JSCall call = method.getAnnotation(JSCall.class);
            if (call != null && call.name().equals(name)) {
                Class<?>[] types = method.getParameterTypes();
                if (types.length == 2 && types[0] == JSONObject.class && types[1] == Callback.class) {
                    return method;
                }
            }
        }
        return null;
    }

    private static JSONObject error(int code, String message) {
        JSONObject result = new JSONObject();
        try {
            result.put("error", new JSONObject().put("code", code).put("message", message));
        } catch (JSONException e) {
            // Both keys are constants, so put is not expected to throw; the exception is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
        return result;
    }

    private void evaluate(final String script) {
        // Without a web view the script is dropped, so callback answers and receiver events go
        // nowhere.
        if (mWebView == null) {
            return;
        }
        // WebView calls must run on the main thread, hence the post; the script's return value is
        // ignored.
        mMainHandler.post(() -> mWebView.evaluateJavascript(script, null));
    }
}
