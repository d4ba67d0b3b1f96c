/*
 * Builds and launches an Android share chooser aimed at the installed Discord app. It checks that
 * the package is installed, then queries the activities that accept ACTION_SEND for the image or
 * video MIME type. It keeps the first one whose package name contains "com.discord" and attaches
 * the text plus a content URI for the file from the host app's file provider. It then grants
 * Discord access to that URI and starts the chooser. When Discord is not installed it shows a
 * centred toast instead and returns false.
 */
package com.galnotra.sdk.base.strategy.login.discord;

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

public class DiscordShareHelper {

    /**
     * Created lazily by getInstance and kept in a static field; the helper holds no other state.
     */
    private static DiscordShareHelper mInstance;

    private static final String MIME_TYPE_PLAIN_TEXT = "text/plain";

    /**
     * Matches any image subtype, not only JPEG.
     */
    private static final String MIME_TYPE_JPEG = "image/*";

    private static final String MIME_TYPE_VIDEO = "video/*";

    private static final String DISCORD_PACKAGE_NAME = "com.discord";

    public static DiscordShareHelper getInstance() {
        if (mInstance == null) {
            mInstance = new DiscordShareHelper();
        }
        return mInstance;
    }


    private DiscordShareHelper() {

    }

    /**
     * Returns true only when the chooser was started. It returns false when context is null, when
     * Discord is not installed, when no matching activity is found, or when the file URI could not
     * be built.
     */
    public boolean shareWithDiscord(Context context, int shareType, String text, String imagePath) {
        if (context == null) {
            LLog.e("DiscordShareHelper", "context is null");
            return false;
        }
        if (AppUtils.isPackageInstalled(context, DISCORD_PACKAGE_NAME)) {
            List<Intent> targetedShareIntents = new ArrayList<>();

            Uri uri = null;
            PackageManager pm = context.getPackageManager();
            Intent share = new Intent(Intent.ACTION_SEND);
            // share type 13 is a video share
            if (shareType == 13) {
                share.setType(MIME_TYPE_VIDEO);
            } else {
                share.setType(MIME_TYPE_JPEG);
            }
            // The generic send intent is used only to find Discord's receiving activity; the
            // intent that is sent is rebuilt below with an explicit component.
            List<ResolveInfo> resInfo = pm.queryIntentActivities(share, 0);
            for (int i = 0; i < resInfo.size(); i++) {
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;
                // This is a substring test, so any package whose name includes "com.discord"
                // matches. The loop breaks on the first match, so at most one intent is collected.
                if (packageName.contains(DISCORD_PACKAGE_NAME)) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    if (shareType == 13) {
                        intent.setType(MIME_TYPE_VIDEO);
                    } else {
                        intent.setType(MIME_TYPE_JPEG);
                    }
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    try {
                        // The authority is the host package name plus ".lilith_file_provider". A
                        // failure is only logged, which leaves uri null, and the method then
                        // returns false even though an intent was collected.
                        uri = LilithShareProvider.getUriForFile(context, context.getPackageName() + ".lilith_file_provider", new File(imagePath));
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    intent.setPackage(packageName);
                    targetedShareIntents.add(intent);
                    break;
                }
            }

            if (!targetedShareIntents.isEmpty() && uri != null) {
                // remove(0) takes the single collected intent as the chooser target, leaving the
                // list empty, so EXTRA_INITIAL_INTENTS adds no extra entries.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Choose app to share");
                // Read and write access is granted to the exact "com.discord" package, not to the
                // matched packageName.
                context.grantUriPermission(DISCORD_PACKAGE_NAME, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                context.startActivity(chooserIntent);
                return true;
            } else {
                return false;
            }

        } else {
            // 没有安装
            try {
                // Toast errors are swallowed so the method still falls through to return false.
                CommonToast.makeCommonText(context, R.string.lilith_sdk_discord_not_install, Toast.LENGTH_SHORT).showAtCenter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
