/*
 * Builds the page URL from PspConfig, device facts and the page's JSON, and also lists the same
 * parameters for the debug panel. Reads a picked file's name, size, image bounds and video
 * metadata through ContentResolver and MediaMetadataRetriever. Each reader reports 0, "" or a
 * fallback rather than throwing when a query fails. checkFileName decides video or image by
 * extension for ImageUploader's form.
 */
package sh.lilith.lilithpsp.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.material.snackbar.Snackbar;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import sh.lilith.lilithpsp.ImageSize;
import sh.lilith.lilithpsp.PspConfig;

/**
 * The page URL and what the page is told about picked files.
 */
public final class Utils {

    /** Path of the customer-service page on the PSP server. */
    public static final String PAGE_PATH = "/psp/index.html";

    /**
     * Entries are lowercase because checkFileName lowercases the extension before comparing.
     */
    private static final String[] VIDEO_EXTENSIONS = {"mp4", "mov", "mkv", "rmvb", "flv", "avi", "mpg", "mpeg", "3gp", "webm", "m4v"};

    private Utils() {
    }

    /** The page URL with the user, role, device and page parameters; "" before init. */
    public static String createParams(Activity activity) {
        PspConfig config = PspConfig.getInstance();
        // Before init the host is empty, so no URL is built.
        if (TextUtils.isEmpty(config.host)) {
            return "";
        }
        // Uri.Builder percent-encodes each value, so JSON text and spaces stay intact in the
        // query.
        Uri.Builder builder = Uri.parse(config.host + PAGE_PATH).buildUpon();
        for (Map.Entry<String, String> e : params(activity).entrySet()) {
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        return builder.build().toString();
    }

    /** The same parameters, one "key: value" a line, for the debug panel. */
    public static String createParamsDebugInfo(Activity activity) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params(activity).entrySet()) {
            sb.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
        }
        return sb.toString();
    }

    /**
     * Keys keep insertion order. A page key equal to a fixed key replaces the value but keeps the
     * key's first position; for example, page JSON {"locale":"fr"} sets locale to fr.
     */
    private static Map<String, String> params(Activity activity) {
        PspConfig config = PspConfig.getInstance();
        Map<String, String> params = new LinkedHashMap<>();
        // Login fields are read under the config lock, so all of them come from one login.
        synchronized (config) {
            params.put("app_id", nonNull(config.appId));
            params.put("app_uid", nonNull(config.appUid));
            params.put("app_token", nonNull(config.appToken));
            params.put("role_id", String.valueOf(config.roleId));
            params.put("locale", nonNull(config.locale));
            params.put("psp_app_id", nonNull(config.pspAppId));
            params.put("login_ext", nonNull(config.loginExt));
            params.put("ext_info", nonNull(config.extInfo));
            params.put("region", config.isForeign ? "foreign" : "domestic");
            params.put("debug", config.parkSDKDebug ? "1" : "0");
        }
        params.put("platform", "android");
        params.put("os_version", String.valueOf(Build.VERSION.RELEASE));
        params.put("device_model", String.valueOf(Build.MODEL));
        // Needs a non-null activity, since it asks it for the package name.
        params.put("package_name", activity.getPackageName());
        // the page's own parameters (action, source, device_*...) from showPageWithExtInfo
        String page = config.pageExtInfo;
        if (!TextUtils.isEmpty(page)) {
            try {
                JSONObject json = new JSONObject(page);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // optString turns non-string values into text: 3 gives "3" and a nested object
                    // gives its JSON text.
                    params.put(key, json.optString(key));
                }
            } catch (JSONException e) {
                // Text that isn't a JSON object is sent whole under page_ext_info.
                params.put("page_ext_info", page);
            }
        }
        return params;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /** The display name of a picked file, else the last part of its path. */
    public static String getFileName(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        // For content Uris the provider's display name is tried first; an empty name falls back to
        // the path.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    String name = index >= 0 ? cursor.getString(index) : null;
                    if (!TextUtils.isEmpty(name)) {
                        return name;
                    }
                }
            } catch (Exception e) {
                // no name column: the path below
            }
        }
        String last = uri.getLastPathSegment();
        // A Uri with no path segments gives its whole string.
        return last == null ? uri.toString() : last;
    }

    /** Puts width, height, size (bytes) and duration (ms) of a picked video into json. */
    public static void getVideoInfo(Context context, JSONObject json, Uri uri) {
        // Only the fields put before a metadata failure are kept. Size is always tried afterwards.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            json.put("width", parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
            json.put("height", parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
            json.put("duration", parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The retriever is released in finally, and a failing release is ignored.
                retriever.release();
            } catch (Exception ignored) {
                // already released
            }
        }
        try {
            json.put("size", fileSize(context, uri));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * "1920" gives 1920; null or non-numeric text gives 0.
     */
    private static int parseInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Size in bytes and pixel size of a picked image. */
    public static Pair<Long, ImageSize> getImageSize(Uri uri) {
        // Reads through the context that init stored.
        Context context = PspConfig.getInstance().context;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the bounds, so no pixels are allocated.
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // outWidth and outHeight are -1 when decoding fails, and the clamp turns that into 0.
        return new Pair<>(fileSize(context, uri), new ImageSize(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)));
    }

    /** True when the name has a video extension. */
    public static boolean checkFileName(String fileName) {
        // A name with no dot is not a video; "a." yields an empty extension, which matches
        // nothing.
        if (TextUtils.isEmpty(fileName) || fileName.lastIndexOf('.') < 0) {
            return false;
        }
        // Only the last extension counts: "Clip.MP4" is a video, "clip.mp4.zip" is not.
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        for (String video : VIDEO_EXTENSIONS) {
            if (video.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    /** Size of a picked video in whole megabytes (the page's compress minSize is in MB). */
    public static int readVideoSize(Context context, Uri uri) {
        // Integer division rounds down: 15.9 MB gives 15, and anything under 1 MB gives 0.
        return (int) (fileSize(context, uri) / (1024 * 1024));
    }

    /**
     * Tries three sources in turn: the file's length for file Uris, the provider's SIZE column,
     * then counting the stream's bytes.
     */
    private static long fileSize(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && uri.getPath() != null) {
            return new File(uri.getPath()).length();
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.SIZE);
                // A null SIZE means the provider doesn't know the size, so the stream is counted
                // instead.
                if (index >= 0 && !cursor.isNull(index)) {
                    return cursor.getLong(index);
                }
            }
        } catch (Exception e) {
            // no size column: counted below
        }
        // Counting reads the whole stream. An unopenable Uri gives 0, and a failed read gives the
        // bytes counted so far.
        long size = 0;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in != null) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    size += n;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return size;
    }

    public static Snackbar makeSnackbar(Activity activity, String text) {
        // The snackbar is anchored on the activity's content root and shown with LENGTH_LONG.
        return Snackbar.make(activity.findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG);
    }
}
