/*
 * An Instagram login strategy that performs no login: doPreLogin and notifyPreLoginFinish do
 * nothing. It only serves share actions through doAction. Actions 10 to 13 read share parameters
 * from a Bundle and hand a feed share (type 1) or a story share (type 2) to InstagramShareHelper.
 * Every outcome is reported on the listener as (true, 0) or (false, -1, null).
 */
package com.galnotra.sdk.base.strategy.login.instagram;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;

public class InstagramLoginStrategy extends BaseLoginStrategy {

    private final static String TAG = "InstagramLoginStrategy";

    /**
     * Set by each doAction call; share reports its result through it.
     */
    private ActionListener mActionListener;

    protected InstagramLoginStrategy(Activity activity, LoginType loginType, PreLoginListener preLoginListener) {
        super(activity, loginType, preLoginListener);
    }

    @Override
    protected void doPreLogin(Map<String, String> loginInfo) {
    }


    @Override
    protected void notifyPreLoginFinish(boolean success, int errCode, Map<String, String> loginInfo) {
    }

    @Override
    public void doAction(int action, Bundle actionArgs, ActionListener actionListener) {
        mActionListener = actionListener;
        switch (action) {
            // Actions 10 to 13 all go to share; the action number is passed on, and 13 makes the
            // helper share a video instead of an image.
            case 10:
            case 11:
            case 12:
            case 13:
                share(action,actionArgs);
                break;
            default:
                if(actionListener != null){
                    // Any other action fails with -1 straight away, and only when a listener was
                    // given.
                    actionListener.onResult(false, -1, null);
                }
                break;
        }
    }

    private void share(int instagtamShareEvent,Bundle bundle) {
        // getInt returns 0 when "ins_share_type" is absent, so the share falls through to the
        // final failure branch.
        int shareType = bundle.getInt("ins_share_type");
        String text = bundle.getString("share_text");
        String imagePath = bundle.getString("share_file_path");
        String backgroundImagePath = bundle.getString("share_background_file_path");
        String stickerImagePath = bundle.getString("share_stick_file_path");

        // share type 1 is a feed post, 2 is a story
        if(shareType == 1 && TextUtils.isEmpty(imagePath)){
            // Required paths are checked before the helper is called: type 1 needs the image path,
            // type 2 needs both background and sticker paths.
            mActionListener.onResult(false, -1, null);
            return;
        }else if(shareType == 2 && (TextUtils.isEmpty(backgroundImagePath) || TextUtils.isEmpty(stickerImagePath))){
            mActionListener.onResult(false, -1, null);
            return;
        }

        if(shareType == 1){
            // The helper returns true once an activity has been started, not when the post is
            // published.
            if (InstagramShareHelper.getInstance().shareWithInstagram(getActivity(), instagtamShareEvent, text,imagePath)) {
                mActionListener.onResult(true, 0, null);
            }else{
                mActionListener.onResult(false, -1, null);
            }
        }else if(shareType == 2){
            if (InstagramShareHelper.getInstance().shareStories(getActivity(), backgroundImagePath,stickerImagePath)) {
                mActionListener.onResult(true, 0, null);
            }else{
                mActionListener.onResult(false, -1, null);
            }
        }else{
            if(mActionListener != null){
                mActionListener.onResult(false, -1, null);
            }
        }
    }

    @Override
    public String getLoginName() {
        return "Instagram";
    }
}
