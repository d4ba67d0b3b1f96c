// Stand-in for the Facebook SDK's AppInviteDialog: a shown invite completes at once.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog extends FacebookDialogBase<AppInviteContent, AppInviteDialog.Result> {

    public AppInviteDialog(Activity activity) {
        super(activity);
    }

    /**
     * Always true here, whereas the SDK checks whether the invite dialog can be shown on the
     * device.
     */
    public static boolean canShow() {
        return true;
    }

    @Override
    protected Result complete(AppInviteContent content) {
        Bundle data = new Bundle();
        data.putBoolean("didComplete", content != null && content.getApplinkUrl() != null);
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
