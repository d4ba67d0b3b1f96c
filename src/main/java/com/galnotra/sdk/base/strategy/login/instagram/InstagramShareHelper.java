/*
 * Singleton that launches Instagram through intents. shareWithInstagram checks that Instagram is
 * installed and then calls shareFeed. shareFeed finds Instagram's activity for ACTION_SEND of the
 * matching MIME type and wraps an explicit intent in a chooser. shareStories sends an ADD_TO_STORY
 * intent with a background image and a sticker. All file paths are turned into URIs under the
 * authority built from the app's package name plus ".lilith_file_provider". Both public methods
 * store the context in a field that shareFeed reads, so shareFeed relies on shareWithInstagram
 * having set it first.
 */
package com.galnotra.sdk.base.strategy.login.instagram;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.widget.Toast;

import com.galnotra.sdk.R;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.provider.LilithShareProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InstagramShareHelper {

    private static final String INSTAGRAM_PACKAGE_NAME = "com.instagram.android";
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static InstagramShareHelper mInstance = null;
    private static final String MIME_TYPE_VIDEO = "video/*";
    private static final String MIME_TYPE_JPEG = "image/*";
    /**
     * The context from the most recent public call; shareFeed uses it for the package manager, the
     * file URI and startActivity.
     */
    private Context context;

    private InstagramShareHelper() {
    }

    public static InstagramShareHelper getInstance() {
        if (mInstance == null) {
            mInstance = new InstagramShareHelper();
        }
        return mInstance;
    }

    public boolean shareWithInstagram(Context context, int instagtamShareEvent, String text,String imagePath) {
        if (context == null) {
            LLog.e("InstagramShareHelper","context is null" );
            return  false;
        }
        this.context = context;
        try {
            // If Instagram is not installed, a toast is shown and false is returned; an exception
            // from the check or from shareFeed also yields false.
            if (!AppUtils.isPackageInstalled(context,INSTAGRAM_PACKAGE_NAME)) {
                CommonToast.makeCommonText(context, R.string.lilith_sdk_instagram_not_install, Toast.LENGTH_SHORT).showAtCenter();
                return false;
            }

            return shareFeed(instagtamShareEvent,text,imagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean shareStories(Context context,String sharedImagefileName,String addedImagefileName) {
        if (context == null) {
            LLog.e("InstagramShareHelper","context is null");
            return  false;
        }
        this.context = context;

        // Here the install check sits outside the try block; only URI and intent work below it is
        // guarded.
        if (!AppUtils.isPackageInstalled(context,INSTAGRAM_PACKAGE_NAME)) {
            CommonToast.makeCommonText(context, R.string.lilith_sdk_instagram_not_install, Toast.LENGTH_SHORT).showAtCenter();
            return false;
        }

        try {
            // Any exception while building the two file URIs is caught, and the method returns
            // false.
            Uri shardUri = LilithShareProvider.getUriForFile(context, context.getPackageName() + ".lilith_file_provider", new File(sharedImagefileName));
            Uri addedUri = LilithShareProvider.getUriForFile(context, context.getPackageName() + ".lilith_file_provider", new File(addedImagefileName));
            String sourceApplication = context.getPackageName();
            // The background image goes in as the intent's data with an image MIME type; the
            // sticker goes in as the "interactive_asset_uri" extra.
            Intent intent = new Intent("com.instagram.share.ADD_TO_STORY");
            intent.putExtra("source_application", sourceApplication);

            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("interactive_asset_uri", addedUri);
            intent.setDataAndType(shardUri, MIME_TYPE_JPEG);
            // The read flag on the intent covers its data URI; the sticker URI travels in an
            // extra, so Instagram's package is granted read access to it explicitly.
            context.grantUriPermission(INSTAGRAM_PACKAGE_NAME, addedUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // false is returned when no activity resolves and nothing is started.
            if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean shareFeed(int instagtamShareEvent, String text,String latitude) {
        List<Intent> targetedShareIntents = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        // A probe intent with the same MIME type as the share; it is used only to list the
        // activities that can receive it.
        Intent share = new Intent(Intent.ACTION_SEND);
        // event 13 shares a video, the others an image
        if (instagtamShareEvent == 13) {
            share.setType(MIME_TYPE_VIDEO);
        } else {
            share.setType(MIME_TYPE_JPEG);
        }
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(share, 0);

        Uri uri = null;
        // The loop takes the first resolved activity whose package name contains the Instagram
        // package, builds an explicit intent for it and stops, so the list holds at most one
        // intent.
        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo resolveInfo = resInfo.get(i);
            String packageName = resolveInfo.activityInfo.packageName;
            if (packageName.contains(INSTAGRAM_PACKAGE_NAME)) {

                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                if (instagtamShareEvent == 13) {
                    intent.setType(MIME_TYPE_VIDEO);
                } else {
                    intent.setType(MIME_TYPE_JPEG);
                }
                intent.putExtra(Intent.EXTRA_TEXT, text);
                //添加图片
                try {
                    // If the URI cannot be built, the error is swallowed: the intent is still
                    // added without EXTRA_STREAM, and uri stays null so no grant is made.
                    uri = LilithShareProvider.getUriForFile(context, context.getPackageName() + ".lilith_file_provider", new File(latitude));
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent.setPackage(packageName);
                targetedShareIntents.add(intent);
                break;
            }
        }
        if (!targetedShareIntents.isEmpty()) {
            // remove(0) takes the only entry as the chooser's target, so EXTRA_INITIAL_INTENTS
            // receives an empty array.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Choose app to share");
            if (uri != null) {
                // Instagram's package is granted read and write access to the shared file's URI
                // before the chooser starts.
                context.grantUriPermission(INSTAGRAM_PACKAGE_NAME, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    targetedShareIntents.toArray(new Parcelable[] {}));
            context.startActivity(chooserIntent);
            return true;
        }
        // False means no Instagram activity resolved for the chosen MIME type, and nothing was
        // started.
        return false;
    }
}
