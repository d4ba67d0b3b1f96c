/*
 * Handles one strategy action on a transparent screen. onCreate picks a login strategy from the
 * "action_type" extra and dispatches on "action_id". One group of ids shows a loading dialog and
 * calls doAction; the result comes back through onResult, or, when the user returns to this
 * screen, as a delayed success posted from onResume. Id 4 starts a re-auth and closes only through
 * onSuccess or onFail. A missing strategy, missing intent or unlisted id reports failure at once.
 * onResult maps the result code and calls back remotely before finishAll().
 */
package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.strategy.DependencyManager;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.widget.LoadingDialog;

import java.util.Map;

/**
 * Runs a strategy action started by intent and reports the result through the callback key.
 */
@NotifyLifeCycle
public class ActionHandleActivity extends BaseActivity implements BaseLoginStrategy.ActionListener, BaseLoginStrategy.PreLoginListener{

    private LoadingDialog mLoadingDialog;
    /**
     * Defaults to 0 when the extra is absent; 0 is not a listed case, so it ends in failure.
     */
    private int mActionId;
    private BaseLoginStrategy mStrategy;
    private String mCallbackKey;
    /**
     * Set only for the doAction group; it enables the delayed success in onResume.
     */
    private boolean isShare = false;
    /**
     * True until the first onResume has run, which distinguishes the resume right after onCreate
     * from a return to this screen.
     */
    private boolean mFirstResume = true;

    @Override
    protected void onCreate(Bundle bundle) {
        setContentWithTransparentView(true);

        super.onCreate(bundle);

        final Intent intent = getIntent();
        if(intent != null){
            mActionId = intent.getIntExtra("action_id", 0);
            if(intent.hasExtra("action_callback_key")) {
                mCallbackKey = intent.getStringExtra("action_callback_key");
            }

            Bundle bd = intent.getBundleExtra("action_bundle");
            // An empty Bundle is used so the strategy never gets null.
            if(bd == null) bd = new Bundle();
            LoginType type = (LoginType) intent.getSerializableExtra("action_type");
            mStrategy = DependencyManager.getInstance().getShareStrategy(this, type, this);
            // No strategy: reports failure with code -1 and returns, so the failure call at the
            // end of onCreate is not reached.
            if(mStrategy == null){
                onResult(false, -1, new Bundle());
                return;
            }

            switch (mActionId){
                case 1:
                case 2:
                case 3:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 17:
                case 18:{
                    if(mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    isShare = true;
                    mLoadingDialog = new LoadingDialog(this, true);
                    // Chooses between two string resources depending on isForeign(); an empty
                    // result hides the text instead of showing a blank line.
                    String tip = CommonWidgetUtils.getLocalStringResource(SDKRuntime.getInstance().getApplicationContext(),
                            SDKRuntime.getInstance().isForeign(), "lilith_sdk_abroad_connecting", "lilith_sdk_domestic_loading");
                    if(!TextUtils.isEmpty(tip)) {
                        mLoadingDialog.setText(tip);
                    } else {
                        mLoadingDialog.setTextVisibility(View.GONE);
                    }
                    mLoadingDialog.show();
                    // The strategy reports back through onResult, since this activity is passed as
                    // the listener.
                    mStrategy.doAction(mActionId, bd, this);
                    return;
                }
                case 4:{
                    int subActionId = intent.getIntExtra("subaction_id", 0);
                    // The callback key is forwarded in the bundle under the same name; this
                    // activity does not call onResult for this id.
                    if(mCallbackKey != null) {
                        bd.putString("action_callback_key", mCallbackKey);
                    }
                    mStrategy.startActionReAuth(subActionId, bd);
                    return ;
                }
                default:
                    break;
            }
        }
        // Reached when the intent is null or the id matches no case.
        onResult(false, -1, null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On a return to this screen, a loading dialog that is still up is dismissed.
        if(!mFirstResume && mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        // onResume also runs right after onCreate, before the share is done. For share actions, a
        // success result with code 0 is posted one second after the user comes back.
        if (isShare && !mFirstResume) {
            new Handler().postDelayed(() -> onResult(true, 0, null), 1000);
        }
        mFirstResume = false;
    }

    @Override
    public void onResult(boolean success, int resultCode, Bundle bundle) {
        if(mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        // Without a callback key, nothing is reported and the screen just finishes.
        if(!TextUtils.isEmpty(mCallbackKey)) {
            int errCode;
            // Maps the strategy code to the reported error code, for example -20 gives 6, 0 gives
            // 0, and -1 or any other value gives -1; success is passed through unchanged.
            switch (resultCode){
                case -20: errCode = 6; break;
                case 0: errCode = 0; break;
                default:errCode = -1; break;
            }

            SDKRuntime.getInstance().callbackRemote(mCallbackKey, success, errCode, bundle);

        }
        finishAll();
    }

    @Override
    public void onSuccess(int actionId, Map<String, String> params, BaseLoginStrategy strategy) {
        // Only the re-auth action (id 4) finishes here; every other action finishes through
        // onResult.
        if(mActionId == 4){
            finishAll();
        }
    }

    @Override
    public void onFail(int actionId, Map<String, String> params, BaseLoginStrategy strategy) {
        if(mActionId == 4){
            finishAll();
        }
    }
}
