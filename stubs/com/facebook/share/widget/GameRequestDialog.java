// Stand-in for the Facebook SDK's GameRequestDialog: a shown request is sent at once; its id is a digest of its content, and the stand-in user picks no recipients.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.internal.Utility;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {

    public GameRequestDialog(Activity activity) {
        super(activity);
    }

    public static boolean canShow() {
        return true;
    }

    @Override
    protected Result complete(GameRequestContent content) {
        String requestId = Utility.sha256hash(content.getData() + "|" + content.getFilters() + "|"
                + content.getTitle() + "|" + content.getMessage()).substring(0, 16);
        return new Result(requestId, new ArrayList<String>());
    }

    public static final class Result {
        private final String requestId;
        private final List<String> to;

        public Result(String requestId, List<String> to) {
            this.requestId = requestId;
            this.to = to;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return to;
        }
    }
}
