/*
 * Sends a login-gated abuse-prevention heartbeat and turns the server's answers into HeartBeatType
 * results for the HeartBeatCallback. onCreate registers three observers. On login or identify
 * success, onAbusePreventionStateChanged checks the region and identification state, then
 * resumeTask schedules a TimerTask that calls sendHeartbeatReq every 60 seconds on the Timer's
 * thread. The replies reach mHeartBeatObserver, which reads age_limit and then online_limit.
 * onDestroy removes the observers and cancels the shared Timer for good.
 */
package com.galnotra.sdk.compliance.abuse;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.account.base.observer.LoginObserver;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.handler.HandlerCenter;
import com.galnotra.sdk.base.handler.HeartBearHandler;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.observer.HeartBeatObserver;
import com.galnotra.sdk.base.observer.IdentifyObserver;
import com.galnotra.sdk.base.strategy.DependencyManager;
import com.galnotra.sdk.common.constant.AreaCodeType;
import com.galnotra.sdk.common.constant.CommonSwitchType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.compliance.abuse.HeartBeatType.HeartBeatConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class HeartBeatManager {
    private static final String TAG = "HeartBeatManager";
    /**
     * This is the least gap, in milliseconds, that isTimeEnabled allows between two accepted
     * heartbeat sends.
     */
    private static final long MIN_CLICK_INTERVAL = 500L;

    /**
     * One Timer, and so one background thread, serves this instance for its whole life. Once
     * mTimer.cancel() has run, no task can be scheduled on it again.
     */
    private final Timer mTimer = new Timer();
    /**
     * A non-null value means a heartbeat schedule is active. resumeTask uses it as its guard, and
     * cancelTask clears it.
     */
    private TimerTask mTimerTask;

    private final HeartBeatCallback heartBeatCallback;


    public HeartBeatManager(HeartBeatCallback heartBeatCallback) {
        this.heartBeatCallback = heartBeatCallback;
    }

    /**
     * The checks run in order: a Vietnam user who is already identified stops here; an overseas
     * build outside Vietnam stops here; anyone else starts only once logged in. None of these
     * early returns cancels a task that is already running, since only cancelTask does that.
     */
    public void onAbusePreventionStateChanged() {

        if (isVietnam() && isIdentified()) {// 越南已经认证过了，就不要发心跳了
            LLog.d(TAG, "vietnam already identify");
            return;
        }
        if (LilithSDK.getInstance().isForeign() && !isVietnam()) {// 其他地区的海外，关闭心跳
            LLog.d(TAG, "abroad but not vietnam");
            return;
        }
        if (((UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER)).getCurrentUser() != null) {// 只有登陆后才能发
            resumeTask();
        }
    }

    /**
     * The guard keeps repeated state changes from stacking several schedules on the same Timer.
     */
    private void resumeTask() {
        if (mTimerTask != null) {
            return;
        }

        final TimerTask task=new TimerTask(){
            @Override
            public void run() {
                sendHeartbeatReq();
            }
        };

        mTimerTask = task;

        // A delay of 0 sends the first heartbeat at once, and after that every 60,000 ms. With
        // fixed-rate scheduling, runs that fall behind are fired back to back to catch up.
        mTimer.scheduleAtFixedRate(task, 0, 60 * 1000);
    }

    /**
     * Clearing mTimerTask lets the next resumeTask schedule again. TimerTask.cancel does not stop
     * a run that is already in progress.
     */
    public void cancelTask() {
        try {
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送心跳请求
     */
    private void sendHeartbeatReq() {
        try {
            // A send less than 500 ms after the last accepted one is dropped, for example when
            // catch-up runs of the fixed-rate schedule fire back to back.
            if (!isTimeEnabled()) {
                LLog.d(TAG, "onAbusePreventionStateChanged: isTimeEnabled");
                return;
            }

            Map<String, String> map = new HashMap<>();
            SDKRuntime.getInstance().wrapIdentifierInfoToParams(map);
            User currentUser = ((UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER)).getCurrentUser();
            // With no logged-in user nothing is sent, but the task stays scheduled and checks
            // again on the next tick.
            if (currentUser != null) {
                map.put("app_uid", String.valueOf(currentUser.getAppUid()));
                map.put("app_token", currentUser.getAppToken());
                // The language comes only from the Vietnam switch; the area code is not checked
                // here, unlike in isVietnam.
                if (DependencyManager.getInstance().commonSwitchValid(CommonSwitchType.TYPE_IS_VIETNAM)) {
                    map.put("lang", "VIETNAM");
                } else {
                    map.put("lang", "CN");
                }
                ((HeartBearHandler) SDKRuntime.getInstance().getHandler(HandlerCenter.HEART_BEAT_HANDLER)).sendAbusePreventionHeartBeat(map);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starting at 0 makes the first call to isTimeEnabled pass, since now minus 0 is far above
     * 500.
     */
    private long lastTimeMillis=0;

    /**
     * Only accepted calls move lastTimeMillis. Example: accepted at 10,000; a call at 10,400 gives
     * 400, not above 500, so false; a call at 10,501 gives 501, so true and the stored time
     * becomes 10,501.
     */
    protected boolean isTimeEnabled() {
        final long now = System.currentTimeMillis();
        final long nextTimeMillis = now - lastTimeMillis;
        if (nextTimeMillis > MIN_CLICK_INTERVAL) {
            lastTimeMillis = now;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both the Vietnam build switch and the SDK's area code must say Vietnam; either one alone
     * gives false.
     */
    public boolean isVietnam() {
        if (!DependencyManager.getInstance().commonSwitchValid(CommonSwitchType.TYPE_IS_VIETNAM)) {
            LLog.e(TAG, "Not Vietnam Version");
            return false;
        } else if (AreaCodeType.TYPE_VIETNAM != LilithSDK.getInstance().getAreaCodeType()) {
            LLog.e(TAG, "AreaCodeType Not Vietnam");
            return false;
        }
        return true;
    }

    /**
     * True only with a logged-in user whose userInfo reports identified; no user gives false.
     */
    public boolean isIdentified() {
        User currentUser = ((UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER)).getCurrentUser();
        if (currentUser != null && currentUser.userInfo.isIdentified()) {
            LLog.e(TAG, "currentUser.userInfo.isIdentified() = onRequestCallback =" + currentUser.userInfo.isIdentified());
            return true;
        }
        return false;
    }

    /**
     * Cancelling first means a new login restarts the schedule, with an immediate heartbeat for
     * the new user's token instead of the old cadence.
     */
    private final LoginObserver mLoginObserver = new LoginObserver() {
        @Override
        protected void onSuccess(int loginType, Map<String, String> inParams, JSONObject jsonResponse) {
            cancelTask();
            LLog.d(TAG, "onSuccess: login success");
            if (((UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER)).getCurrentUser() != null) {
                onAbusePreventionStateChanged();
            }
        }
    };

    /**
     * An identify success checks again, so a Vietnam user who just got identified stops at the
     * first check in onAbusePreventionStateChanged.
     */
    private final IdentifyObserver mIdentifyObserver = new IdentifyObserver() {
        @Override
        protected void onSuccess(final int type, final int userCase, Map<String, String> params) {
            onAbusePreventionStateChanged();
        }
    };

    private final HeartBeatObserver mHeartBeatObserver =new HeartBeatObserver(){
        @Override
        protected void onRequestCallback(boolean isSuccess, int errorCode,
                                         Map<String, String> params, JSONObject jsonResponse) {
            LLog.d(TAG,"heartbeat response = "+jsonResponse);
            if(isSuccess){
                // age_limit counts only in a non-foreign build and only when it is non-zero. It is
                // then passed to the callback as the int argument, and online_limit is not read.
                // Example: {"age_limit":2,"online_limit":"normal"} in a domestic build gives
                // TYPE_AGE_LIMIT with 2 and nothing else.
                if(jsonResponse.has("age_limit")){//年龄限制
                    if(!SDKConfig.INSTANCE.isForeign()){
                        int ageLimitModel = jsonResponse.optInt("age_limit");
                        if(ageLimitModel!=0) {
                            heartBeatCallback.onResult(HeartBeatType.TYPE_AGE_LIMIT,ageLimitModel);
                            return;
                        }
                    }
                }

                if(jsonResponse.has("online_limit")){
                    // Strings outside the four known values leave the type at -1, which matches no
                    // case in the second switch, so no callback fires. A reply with no
                    // online_limit key gives no callback either.
                    int type =-1;
                    String onlineLimit = jsonResponse.optString("online_limit","normal");
                    switch (onlineLimit){
                        case "guest_timeout":
                            type=HeartBeatConstants.TYPE_VALUE_GUEST_TIMEOUT;
                            break;
                        case "children_timeout":
                            type=HeartBeatConstants.TYPE_VALUE_CHILDREN_TIMEOUT;
                            break;
                        case "children_forbidden":
                            type=HeartBeatConstants.TYPE_VALUE_CHILDREN_FORBIDDEN;
                            break;
                        case "normal":
                            type=HeartBeatConstants.TYPE_VALUE_NORMAL;
                            break;
                    }
                    // Each online_limit result passes 0 as the callback's int argument.
                    switch (type){
                        case HeartBeatConstants.TYPE_VALUE_CHILDREN_FORBIDDEN:
                            heartBeatCallback.onResult(HeartBeatType.TYPE_CHILDREN_FORBIDDEN,0);
                            break;
                        case HeartBeatConstants.TYPE_VALUE_GUEST_TIMEOUT:
                            heartBeatCallback.onResult(HeartBeatType.TYPE_GUEST_TIMEOUT,0);
                            break;
                        case HeartBeatConstants.TYPE_VALUE_CHILDREN_TIMEOUT:
                            heartBeatCallback.onResult(HeartBeatType.TYPE_CHILDREN_TIMEOUT,0);
                            break;
                        case HeartBeatConstants.TYPE_VALUE_NORMAL:
                            heartBeatCallback.onResult(HeartBeatType.TYPE_NORMAL,0);
                            break;
                    }
                }
            }else{
                LLog.re(TAG,"heartbeat request failed, "+jsonResponse);
            }
        }
    };

    /**
     * 进行Observer的添加
     */
    public void onCreate() {
        // This must run before heartbeats can start, since login and identify events reach the
        // manager only through these observers.
        LLog.d(TAG, "start HeartBeatManager");
        SDKRuntime.getInstance().addObserver(mLoginObserver);
        SDKRuntime.getInstance().addObserver(mIdentifyObserver);
        SDKRuntime.getInstance().addObserver(mHeartBeatObserver);
    }
    /**
     * After this, the Timer is cancelled for good. A later resumeTask would pass its guard but
     * fail in scheduleAtFixedRate, so a new HeartBeatManager is needed to start again.
     */
    public void onDestroy(){
        SDKRuntime.getInstance().deleteObserver(mLoginObserver);
        SDKRuntime.getInstance().deleteObserver(mIdentifyObserver);
        SDKRuntime.getInstance().deleteObserver(mHeartBeatObserver);
        cancelTask();
        mTimer.cancel();
    }
}
