/*
 * Fetches an access token from a third-party login strategy, reports it as a broadcast, and then
 * finishes, all without a title bar. The "type" extra selects the strategy, which then receives
 * action 5. Its answer, or an empty failure when no strategy exists, goes through
 * onGetTokenResult. onGetTokenResult sends a type-44 broadcast with the success flag, the login
 * type and the token fields, then calls finish. The pre-login listener callbacks also end the
 * activity: a failure broadcasts an empty result, while a success only finishes.
 */
package com.galnotra.sdk.abroad.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.strategy.DependencyManager;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

import java.util.Map;

@NotifyLifeCycle
public class GetThirdPartyTokenActivity extends BaseDialogActivity implements View.OnClickListener, BaseLoginStrategy.PreLoginListener {
    private static final String TAG = "GetThirdPartyToken";
    /**
     * Raw value of the "type" extra, or -1 if the extra is absent. It is echoed back unchanged as
     * login_type in the result broadcast.
     */
    private int mType;
    private BaseLoginStrategy baseLoginStrategy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mType = getIntent().getIntExtra("type", -1);
        LoginType type = LoginType.parseValue(mType, -1);
        // This activity is passed both as the context and as the pre-login listener, so onSuccess
        // and onFail below receive the strategy's pre-login outcome.
        baseLoginStrategy = DependencyManager.getInstance().getLoginStrategy(this, type, this);
        if (baseLoginStrategy != null) {
            // action 5: request access token
            baseLoginStrategy.doAction(5, null, new BaseLoginStrategy.ActionListener() {
                @Override
                public void onResult(boolean success, int resultCode, Bundle data) {
                    // Strategies without a token action answer (false, -1, null).
                    if (data == null) {
                        // With an empty Bundle every getString below returns null. The broadcast
                        // is still sent with null token fields and the strategy's success flag.
                        data = new Bundle();
                    }
                    String token = data.getString("token");
                    String applicationId = data.getString("application_id");
                    String userId = data.getString("user_id");
                    String graphDomain = data.getString("graph_domain");
                    onGetTokenResult(mType,success,token,applicationId,userId,graphDomain);
                    LLog.d(TAG, "onResult==");
                }
            });
        } else {
            // Without a strategy, the failure is broadcast with empty strings rather than nulls,
            // and onGetTokenResult finishes the activity.
            onGetTokenResult(mType,false,"","","","");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * The action comes from the same Constants helper the receiver side uses. Receivers tell this
     * result apart by type 44. Calling finish here means every path through this method closes the
     * activity.
     */
    protected void onGetTokenResult(int loginType, boolean success, String token, String applicationId, String userid, String graphDomain) {
        String action = Constants.BroadcastConstants.getRequiredAction(this);
        Intent intent = new Intent(action);
        intent.putExtra("type", 44);
        intent.putExtra("success", success);
        intent.putExtra("login_type", loginType);
        intent.putExtra("token",token);
        intent.putExtra("application_id",applicationId);
        intent.putExtra("user_id",userid);
        intent.putExtra("graph_domain",graphDomain);
        sendBroadcast(intent);
        finish();

    }


    //region PreLoginListener
    @Override
    public void onSuccess(int statutsCode, Map<String, String> extraDatas, BaseLoginStrategy baseLoginStrategy) {
        LLog.d(TAG, "onSuccess==");
        // A pre-login success only closes the activity and sends no broadcast.
        finish();
    }

    @Override
    public void onFail(int statutsCode, Map<String, String> extraDatas, BaseLoginStrategy baseLoginStrategy) {
        // A pre-login failure is reported with the same empty payload as the case where no
        // strategy was found.
        onGetTokenResult(mType,false,"","","","");
        finish();
    }
    //endregion

    @Override
    public void onClick(View v) {
        baseLoginStrategy.startLogin();
    }

    @Override
    public boolean getIsHiddenTitleView() {
        // Both flags are returned as constants, so subclasses of BaseDialogActivity read them to
        // lay this activity out with no title bar and full screen.
        return true;
    }

    @Override
    public boolean getIsFullScreen() {
        return true;
    }
}
