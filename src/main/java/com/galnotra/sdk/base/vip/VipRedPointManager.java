/*
 * Polls the server for VIP red-point data and republishes it. onCreate subscribes a heartbeat
 * observer and a receiver on the SDK's required broadcast action. A type 5 broadcast with success
 * true, or a type 38 broadcast, starts a Timer task that runs sendHeartbeatReq at once and then
 * every five minutes, provided the config shows the VIP entrance. The server reply arrives in the
 * observer, is stored as VipInfo in UserManager and is sent out again as a type 37 broadcast with
 * the gift count. onDestroy undoes these registrations.
 */
package com.galnotra.sdk.base.vip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.handler.HandlerCenter;
import com.galnotra.sdk.base.handler.HeartBearHandler;
import com.galnotra.sdk.base.manager.BaseManager;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserDetail;
import com.galnotra.sdk.base.model.VipInfo;
import com.galnotra.sdk.base.observer.HeartBeatObserver;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class VipRedPointManager extends BaseManager {

    private static final String TAG = "VipRedPointManager";
    /**VIP---HeartBeat-interval:每5分钟心跳一次*/
    private static final int VIP_RED_POINT_HEARTBEAT_INTERVAL = 300;

    /**
     * One Timer runs every heartbeat on its own background thread. Once cancelled in onDestroy, it
     * accepts no new tasks.
     */
    private final Timer mTimer = new Timer();
    /**
     * The currently scheduled task, or null when none is running.
     */
    private TimerTask mTimerTask;

    private Context mContext;
    private SDKBroadCastReceiver mReceiver;

    @Override
    public void onCreate() {
        SDKRuntime.getInstance().addObserver(mHeartBeatObserver);

        mContext = SDKRuntime.getInstance().getApplicationContext();
        //注册SDK广播接收者。
        mReceiver = new SDKBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.BroadcastConstants.getRequiredAction(mContext));
        // Registered on the application context, which onDestroy uses again to unregister it.
        mContext.registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        cancelTask();
        mTimer.cancel();
        SDKRuntime.getInstance().deleteObserver(mHeartBeatObserver);
        mContext.unregisterReceiver(mReceiver);
        mReceiver = null;
    }

    /**
     * 重新开始VIP红点心跳任务
     */
    private void resumeTask() {
        //屏蔽SDK---VIP--->所有功能;
        if(!SDKRuntime.getInstance().getConfigParmsInfo().isShowVipEntrance()){
            return;
        }

        // cancelTask always leaves mTimerTask null, so the branch below runs on every call and
        // each resume restarts the cycle with an immediate request. A cancelled TimerTask cannot
        // be scheduled again, so a fresh one is built each time.
        cancelTask();
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    sendHeartbeatReq();
                }
            };
            //初始化延时0，间隔5分钟 执行一次;
            mTimer.scheduleAtFixedRate(mTimerTask, 0, VIP_RED_POINT_HEARTBEAT_INTERVAL * 1000);
        }
    }

    private void cancelTask() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Runs on the Timer thread. Nothing is sent unless there is a UserDetail with a User, a
     * non-zero platform ID and a non-empty platform token. Then the identifier info and these four
     * credentials go to the heartbeat handler.
     */
    private void sendHeartbeatReq(){
        Map<String, String> params = new HashMap<>();
        SDKRuntime.getInstance().wrapIdentifierInfoToParams(params);
        final UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
        UserDetail userDetail = userManager.getCurrentUserDetail();
        User user=null;
        if(userDetail!=null){
            user = userDetail.getUser();
            if(user==null||userDetail.getPlatformID()==0||TextUtils.isEmpty(userDetail.getPlatformToken())){
                LLog.d(TAG, " get current User fail, dont go Vip heart beat");
                return;
            }
        }else{
            LLog.d(TAG, " get current UserDetail fail, dont go Vip heart beat");
            return;
        }

        // Both user and userDetail are non-null here, because every missing case returned above.
        params.put("app_uid",String.valueOf(user.getAppUid()));
        params.put("app_token",user.getAppToken());
        params.put("uid", ""+userDetail.getPlatformID());
        params.put("access_token", userDetail.getPlatformToken());

        HeartBearHandler heartBearHandler = (HeartBearHandler) SDKRuntime.getInstance().getHandler(HandlerCenter.HEART_BEAT_HANDLER);
        heartBearHandler.sendVipRedPointHeartBeat(params);
    }

    private final HeartBeatObserver mHeartBeatObserver = new HeartBeatObserver() {

        // Every outcome stores a VipInfo and broadcasts. Only a successful call whose result is
        // "success" uses server values; a failed call or any other result stores false, 0 and an
        // empty tip. Example: result success, enabled 1 and gift_count 3 give enabled true and a
        // broadcast count of 3, while enabled 2 would give false.
        @Override
        protected void onVipRequestCallback(boolean success, int code, JSONObject response) {
            boolean serverEnableVip= false;
            int unReceiveGiftBag=0;
            String showTipText = "";
            if(success){
                if("success".equals(response.optString("result",""))) {
                    serverEnableVip = response.optInt("enabled", 0)==1;
                    unReceiveGiftBag = response.optInt("gift_count", 0);
                    showTipText = response.optString("notify_text", "");
                    setVipInfoToMem(serverEnableVip, unReceiveGiftBag, showTipText);
                }else{
                    setVipInfoToMem(serverEnableVip, unReceiveGiftBag, showTipText);
                    LLog.d(TAG,"response -->" + response);
                }
            }else{
                setVipInfoToMem(serverEnableVip, unReceiveGiftBag, showTipText);
                LLog.d(TAG,"response -->" + response);
            }
        }

    };



    /**
     * Replaces UserManager's VipInfo with a new object each time, then broadcasts the same gift
     * count, so both places carry matching numbers.
     */
    private void setVipInfoToMem(boolean serverEnableVip, int unReceiveGiftBag, String showTipText){
        UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
        VipInfo vipInfo = new VipInfo();
        vipInfo.setServerEnableVip(serverEnableVip);
        vipInfo.setUnReceiveGiftBag(unReceiveGiftBag);
        vipInfo.setShowTipText(showTipText);
        userManager.setVipInfo(vipInfo);
        sendVipRedPointBroadcase(unReceiveGiftBag);
    }

    /**
     * Sent on the same action this class listens to. The receiver below ignores type 37, so this
     * broadcast does not restart the timer.
     */
    private void sendVipRedPointBroadcase(int nums){
        String action = Constants.BroadcastConstants.getRequiredAction(SDKRuntime.getInstance().getApplicationContext());
        Intent intent = new Intent(action);
        intent.putExtra("type", 37);
        intent.putExtra("count", nums);
        SDKRuntime.getInstance().sendBroadcast(intent);
    }
    /**
     * SDK广播接收者
     */
    private final class SDKBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            String selfAction = Constants.BroadcastConstants.getRequiredAction(context);
            // The filter already limits the action. This check also drops intents when selfAction
            // is null or differs.
            if ((selfAction != null) && selfAction.equals(intent.getAction())) {
                // A missing type reads as -1 and, like every type other than 5 and 38, is ignored.
                int type = intent.getIntExtra("type", -1);
                LLog.d(TAG, "onReceive"+type);
                switch (type) {
                    case 5: {
                        // A type 5 intent without a success extra counts as false and does not
                        // start the heartbeat.
                        boolean success = intent.getBooleanExtra("success", false);
                        if (success) {
                            resumeTask();
                        }
                        break;
                    }
                    case 38: {
                        resumeTask();
                        break;
                    }
                }
            }
        }
    }




}
