// Stand-in for the Facebook SDK's LikeDialog: a shown like is given at once; the count is the number of stand-in users that liked the object.
package com.facebook.share.internal;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.internal.FacebookDialogBase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LikeDialog extends FacebookDialogBase<LikeContent, LikeDialog.Result> {

    private static final Map<String, Set<String>> LIKES = new HashMap<>();

    public LikeDialog(Activity activity) {
        super(activity);
    }

    /**
     * These always give true here, whereas the SDK checks whether the device can show the native
     * dialog or the web fallback.
     */
    public static boolean canShowNativeDialog() {
        return true;
    }

    public static boolean canShowWebFallback() {
        return true;
    }

    @Override
    protected Result complete(LikeContent content) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        String liker = token != null ? token.getUserId() : "";
        int count;
        synchronized (LIKES) {
            Set<String> likers = LIKES.get(content.getObjectId());
            if (likers == null) {
                likers = new HashSet<>();
                LIKES.put(content.getObjectId(), likers);
            }
            likers.add(liker);
            count = likers.size();
        }
        Bundle data = new Bundle();
        data.putBoolean("object_is_liked", true);
        data.putInt("like_count", count);
        return new Result(data);
    }

    public static final class Result {
        private final Bundle data;

        public Result(Bundle data) {
            this.data = data;
        }

        public Bundle getData() {
            return data;
        }
    }
}
