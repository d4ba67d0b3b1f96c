/*
 * Sends share actions to Discord and reports the outcome to an ActionListener. doAction stores the
 * listener and passes action ids 10 to 13 to share, which reads the text and file path from the
 * bundle and hands them to DiscordShareHelper. The pre-login hooks do nothing, so this strategy
 * has no login step of its own. Every outcome is reported either as onResult(true, 0, null) or as
 * onResult(false, -1, null).
 */
package com.galnotra.sdk.base.strategy.login.discord;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;

public class DiscordLoginStrategy extends BaseLoginStrategy {

    private static final String TAG = "DiscordLoginStrategy";

    /**
     * Replaced by each doAction call and read by share during that same call; when null, results
     * are dropped without notice.
     */
    private ActionListener mActionListener;

    protected DiscordLoginStrategy(Activity activity, LoginType type, PreLoginListener listener) {
        super(activity, type, listener);
    }

    @Override
    public String getLoginName() {
        return "Discord";
    }

    @Override
    protected void doPreLogin(Map<String, String> map) {
        // do nothing
    }

    @Override
    protected void notifyPreLoginFinish(boolean b, int i, Map<String, String> map) {
        // do nothing
    }

    @Override
    public void doAction(int actionId, Bundle bundle, ActionListener listener) {
        this.mActionListener = listener;
        // All four ids share; id 13 is treated downstream as a video and the rest as images. Any
        // other id fails at once with -1.
        switch (actionId) {
            case 10:
            case 11:
            case 12:
            case 13:
                share(actionId, bundle);
                break;
            default:
                if (mActionListener != null) {
                    mActionListener.onResult(false, -1, null);
                }
                break;
        }
    }

    /**
     * bundle must be non-null or getString throws. An empty or missing file path fails without
     * touching Discord, while a null text is passed on as is.
     */
    private void share(int shareType, Bundle bundle) {
        String text = bundle.getString("share_text");
        String imagePath = bundle.getString("share_file_path");
        if (TextUtils.isEmpty(imagePath)) {
            if (mActionListener != null) {
                mActionListener.onResult(false, -1, null);
            }
        } else {
            // r is true only when a share chooser was actually started.
            boolean r = DiscordShareHelper.getInstance().shareWithDiscord(getActivity(), shareType, text, imagePath);
            if (mActionListener == null) {
                return;
            }
            if (r) {
                mActionListener.onResult(true, 0, null);
            } else {
                mActionListener.onResult(false, -1, null);
            }
        }
    }
}
