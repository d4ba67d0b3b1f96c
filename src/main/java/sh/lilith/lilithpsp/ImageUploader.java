/*
 * Runs one upload on a TaskExecutor thread. It reads the whole file into memory, from a content
 * Uri or from a file path, and posts it as a multipart form with the logged-in user's credentials
 * and every field of the page's JSON. It then posts one reply back to the page on the main thread
 * through the JsHandler. Success and failure both end in that single reply. On failure the reply
 * carries success 1 and the path the page asked with.
 */
package sh.lilith.lilithpsp;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import sh.lilith.lilithpsp.utils.Utils;

/**
 * Uploads a file the page picked to the PSP server and tells the page the result through the
 * handler: {handler, data: {success: 0 (done) | 1 (failed), path, url, size}}.
 */
public class ImageUploader {

    private static final String TAG = "ImageUploader";
    static final String PATH_UPLOAD = "/psp/v1/upload";
    /**
     * The one shared instance keeps no fields of its own, so uploads running at the same time
     * share no state here.
     */
    private static final ImageUploader INSTANCE = new ImageUploader();

    public static ImageUploader getInstance() {
        return INSTANCE;
    }

    /**
     * byUri: read uri (a picked file), else filePath (e.g. a compressed video). pageJson is what
     * the page asked with; its fields go along with the file.
     */
    public void upload(final boolean byUri, final WebView webView, final Context context, final String pageJson,
                       final Uri uri, final String filePath, final JsHandler jsHandler) {
        // Every exception inside the task is caught below, so the page gets exactly one reply
        // whether the upload worked or not.
        TaskExecutor.execute(() -> {
            JSONObject data = new JSONObject();
            // Path starts as "" so that a failure before the page JSON is parsed still has a path
            // to report.
            String path = "";
            try {
                // A null or empty pageJson becomes an empty object, so no extra form fields are
                // sent. Malformed JSON throws and ends as a failure reply.
                JSONObject page = TextUtils.isEmpty(pageJson) ? new JSONObject() : new JSONObject(pageJson);
                path = page.optString("path");
                data.put("path", path);
                byte[] bytes;
                String name;
                if (byUri) {
                    // openInputStream may give null; read turns that into an IOException, which
                    // becomes a failure reply.
                    bytes = read(context.getContentResolver().openInputStream(uri));
                    name = Utils.getFileName(context, uri);
                } else {
                    // A missing or unreadable path throws FileNotFoundException, which becomes a
                    // failure reply.
                    bytes = read(new FileInputStream(filePath));
                    name = new File(filePath).getName();
                }
                JSONObject result = post(page, name, bytes);
                data.put("success", 0);
                data.put("url", result.optString("url"));
                // When the server's data has no size, the byte count read here is used; for
                // example, a 2 MB file gives 2097152.
                data.put("size", result.optLong("size", bytes.length));
            } catch (Exception e) {
                Log.e(TAG, "upload failed", e);
                try {
                    data.put("success", 1);
                    // Path is put again because data has no path key when parsing pageJson failed
                    // before it was set.
                    data.put("path", path);
                } catch (JSONException ignored) {
                    // keys are plain strings
                }
            }
            reply(webView, jsHandler, data);
        });
    }

    /**
     * Builds the form with the credentials first, then the page fields, then the file. Returns the
     * server's "data" object, or an empty object when there is none. An empty host means init
     * never ran, so it throws instead of posting to a relative URL.
     */
    private JSONObject post(JSONObject page, String name, byte[] bytes) throws IOException, JSONException {
        PspConfig config = PspConfig.getInstance();
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Credentials are read under the same lock that login writes under, so all four fields
        // come from one login.
        synchronized (config) {
            if (TextUtils.isEmpty(config.host)) {
                throw new IOException("LilithPSP.init was not called");
            }
            body.addFormDataPart("app_id", config.appId)
                    .addFormDataPart("app_uid", config.appUid)
                    .addFormDataPart("app_token", config.appToken)
                    .addFormDataPart("psp_app_id", config.pspAppId);
        }
        // Each page field goes out as a string part. A key equal to a credential name adds a
        // second part rather than replacing the first.
        Iterator<String> keys = page.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            body.addFormDataPart(key, page.optString(key));
        }
        String type = Utils.checkFileName(name) ? "video/*" : "image/*";
        body.addFormDataPart("file", name, RequestBody.create(MediaType.parse(type), bytes));
        Request request = new Request.Builder().url(config.host + PATH_UPLOAD).post(body.build()).build();
        // try-with-resources closes the response, including on the throw paths, so the connection
        // is always released.
        try (Response response = LilithPSP.client().newCall(request).execute()) {
            ResponseBody responseBody = response.body();
            if (!response.isSuccessful() || responseBody == null) {
                throw new IOException("upload answered " + response.code());
            }
            JSONObject json = new JSONObject(responseBody.string());
            // A body without "code" reads as -1 and so counts as refused.
            if (json.optInt("code", -1) != 0) {
                throw new IOException("upload refused: " + json);
            }
            JSONObject data = json.optJSONObject("data");
            return data == null ? new JSONObject() : data;
        }
    }

    /**
     * Holds the whole file in one byte array. It closes the given stream on every path and stops
     * when read signals end of stream.
     */
    private static byte[] read(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("nothing to read");
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * WebView calls must run on its UI thread, so the reply is posted to the main looper. The page
     * receives {handler: name, data}.
     */
    private static void reply(final WebView webView, final JsHandler jsHandler, final JSONObject data) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                JSONObject message = new JSONObject();
                message.put("handler", jsHandler.handlerName);
                message.put("data", data);
                jsHandler.sendToJs(webView, message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }
}
