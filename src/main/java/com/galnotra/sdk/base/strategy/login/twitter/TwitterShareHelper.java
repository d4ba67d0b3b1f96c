/*
 * Both share methods pass through canShare, which needs a non-null context and an installed
 * Twitter package. They then build an ACTION_SEND intent and hand it to start, which pins the
 * intent to that package and turns any launch failure into false. Photo sharing first turns the
 * path into a content URI from the app's file provider and grants Twitter read access to it.
 */
package com.galnotra.sdk.base.strategy.login.twitter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.provider.LilithShareProvider;

import java.io.File;

/**
 * Builds and launches a share intent aimed at the installed Twitter app. Each method returns true
 * only when the intent was started; false when the context is null, Twitter is not installed, or
 * the file cannot be shared.
 */
public class TwitterShareHelper {

    private static final String TAG = "TwitterShareHelper";

    private static final String TWITTER_PACKAGE_NAME = "com.twitter.android";

    private static final String MIME_TYPE_PLAIN_TEXT = "text/plain";

    /**
     * Declares any image type, not only JPEG.
     */
    private static final String MIME_TYPE_JPEG = "image/*";

    /**
     * Created lazily without synchronisation; the helper has no instance fields, so any instance
     * behaves alike.
     */
    private static TwitterShareHelper mInstance;

    public static TwitterShareHelper getInstance() {
        if (mInstance == null) {
            mInstance = new TwitterShareHelper();
        }
        return mInstance;
    }

    private TwitterShareHelper() {
    }

    public boolean shareTextOnTwitter(Context context, String text) {
        if (!canShare(context)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(MIME_TYPE_PLAIN_TEXT);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return start(context, intent);
    }

    public boolean sharePhotoOnTwitter(Context context, String text, String photoPath) {
        if (!canShare(context) || TextUtils.isEmpty(photoPath)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(MIME_TYPE_JPEG);
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        try {
            // The authority is the package name plus a fixed suffix, so it must match the app's
            // declared provider. A path the provider cannot serve throws and leads to false.
            Uri uri = LilithShareProvider.getUriForFile(context, context.getPackageName() + ".lilith_file_provider", new File(photoPath));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Read access is granted to the Twitter package directly, besides the flag on the
            // intent.
            context.grantUriPermission(TWITTER_PACKAGE_NAME, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception e) {
            LLog.w(TAG, "sharePhotoOnTwitter:", e);
            return false;
        }
        return start(context, intent);
    }

    private boolean canShare(Context context) {
        if (context == null) {
            LLog.e(TAG, "context is null");
            return false;
        }
        return AppUtils.isPackageInstalled(context, TWITTER_PACKAGE_NAME);
    }

    private boolean start(Context context, Intent intent) {
        // With the package set, only the Twitter app can receive the intent.
        intent.setPackage(TWITTER_PACKAGE_NAME);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LLog.w(TAG, "share on Twitter failed:", e);
            return false;
        }
    }
}
