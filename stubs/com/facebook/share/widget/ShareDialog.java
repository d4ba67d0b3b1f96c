// Stand-in for the Facebook SDK's ShareDialog: every kind of content can be shown, and a shown share is posted at once.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.internal.Utility;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public final class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {

    public ShareDialog(Activity activity) {
        super(activity);
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return contentType != null;
    }

    @Override
    protected Sharer.Result complete(ShareContent content) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Without a signed-in user the post id stays unknown, as with Facebook's own share dialog.
        return new Sharer.Result(token == null ? null
                : token.getUserId() + "_" + Utility.sha256hash(content.describe()).substring(0, 16));
    }
}
