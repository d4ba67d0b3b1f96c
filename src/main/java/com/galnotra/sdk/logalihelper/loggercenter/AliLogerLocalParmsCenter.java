/*
 * Owns the producer configs for SDK, SDK error, CP, game and diagnose logs, the clients for all
 * but diagnose, and the token-refresh throttle they share. initInteriorDycClient must run first:
 * it builds each config from an SLSCallbackInfo, applies LogConfigSettingHelper's common settings
 * and wraps the config in a client. Until then the upload methods have no client. Every client
 * reports to callbackListener, which asks TokenRefresher for new credentials on result codes 6 or
 * 11, limited by the last attempt time and two flags. refreshConfigToken writes new endpoints,
 * projects, logstores and keys into the live configs.
 */
package com.galnotra.sdk.logalihelper.loggercenter;

import android.content.Context;

import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;
import com.galnotra.sdk.logalihelper.TokenRefresher;
import com.galnotra.sdk.logalihelper.base.AliLogerInteriorCallBack;
import com.galnotra.sdk.logalihelper.base.SLSCallbackInfo;
import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper;
import com.galnotra.sdk.logalihelper.helper.ParametersHelper;
import com.galnotra.sdk.logalihelper.logInterface.LogAliProcessListener;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 本地数据.
 */
public class AliLogerLocalParmsCenter {

    /**
     * The configs are per instance, while the clients built from them are static fields.
     */
    public LogProducerConfig commonConfigGlobal = null;
    public LogProducerConfig errorLogConfig = null;
    public LogProducerConfig cpLogConfig = null;
    public LogProducerConfig gameLogConfig = null;
    public LogProducerConfig diagnoseConfigGlobal = null;

    public Context mContext = null;
    public LogAliProcessListener mLogProcessListener;


    public LogAliProcessListener getmLogProcessListener() {
        return mLogProcessListener;
    }

    public void setLogProcessListener(LogAliProcessListener mLogProcessListener) {
        this.mLogProcessListener = mLogProcessListener;
    }


    public static volatile AliLogerLocalParmsCenter sInstance;

    public LogProducerConfig getDiagnoseConfigGlobal() {
        return diagnoseConfigGlobal;
    }

    public AliLogerLocalParmsCenter() {

    }

    /**
     * Double-checked lazy creation over the volatile field; the callback, flags and configs all
     * live on this one shared instance.
     */
    public static AliLogerLocalParmsCenter getInstance() {
        if (sInstance == null) {
            synchronized (AliLogerLocalParmsCenter.class) {
                if (sInstance == null) {
                    sInstance = new AliLogerLocalParmsCenter();
                }
            }
        }
        return sInstance;
    }

    /**
     * Each client is created only while its field is still null, so a second init call reuses the
     * existing clients.
     */
    public static LogProducerClient logClientExpedited;
    public static LogProducerClient logCPLogClient;

    /**
     * ERROR_Logstore
     */
    public static LogProducerClient logInteriorErrorLogClient;

    /**
     * GAME_LOGSTORE
     */
    public static LogProducerClient logGameLogClient;

    /**
     * Keeps the info used at init; it is an empty SLSCallbackInfo if null was passed.
     */
    public SLSCallbackInfo mSlsCallbackInfo = null;
    public static String appUid = "";
    public static String appToken = "";

    public int refreshCount = 0;
    /**
     * Throttle windows in milliseconds: 5000 after a failed or not-yet-successful refresh, 60000
     * after a successful one.
     */
    public int lowRefreshToken = 5000;
    public int highRefreshToken = 60000;

    /**
     * 刷新 token 是否成功，默认 false
     */
    public AtomicBoolean isRefreshTokenSucceed = new AtomicBoolean(false);
    public AtomicBoolean isRefreshTokenRequesting = new AtomicBoolean(false);

    /**
     * Time of the last refresh request. 0 means none yet, so the first qualifying callback always
     * passes the time check.
     */
    public long mLastClick = 0L;

    public boolean refreshCountUnauthorizedState = true;

    public void setSLSUserInfo(String uid, String token, String key, String userUid) {
        // Arguments map by position into initUserInfo(roleId, serverId, roleName, openId): key
        // becomes roleId, userUid becomes serverId, token becomes roleName and uid becomes openId.
        ParametersHelper.getInstance().initUserInfo(key, userUid, token, uid);
    }

    public String getAppToken() {
        return appToken;
    }

    public String getAppUid() {
        return appUid;
    }

    /**
     * All four clients share this listener, so a code from any of them feeds the same throttle.
     */
    public LogProducerCallback callbackListener = new LogProducerCallback() {

        @Override
        public void onCall(int code, String code_str, String msg_str, int last_state_code, int logBytes) {
            // 结果码为 6 或 11 时尝试刷新 token
            if (code == 6 || code == 11) {
                System.out.println("=======LogProducerCallback======= " + LogProducerResult.fromInt(code)
                        + " is count ===" + refreshCount + "===" + System.currentTimeMillis());

                // The window depends on the last outcome. After a successful refresh at t, a code
                // at t+30000 is ignored (under 60000). After a failed one, a code at t+6000 goes
                // through (over 5000).
                boolean isTooFrequent = (System.currentTimeMillis() - mLastClick)
                        < (isRefreshTokenSucceed() ? highRefreshToken : lowRefreshToken);
                if (isTooFrequent) {
                    System.out.println("======time filter======");
                    return;
                }

                // Skips while a refresh is marked as in flight; the flag is set from outside
                // through setRefreshTokenRequesting.
                if (isRefreshTokenRequesting()) {
                    System.out.println("======requesting======");
                    return;
                }

                TokenRefresher.getInstance().refresh(mContext);
                // Stamped after issuing the refresh, whatever its outcome, so the next window
                // starts from this attempt.
                mLastClick = System.currentTimeMillis();
            }
        }
    };


    /**
     * 初始化各日志配置与客户端
     */
    public void initInteriorDycClient(Context context, String clientSuffix, SLSCallbackInfo slsCallbackInfo) throws LogProducerException {

        System.out.println("initInteriorDycClient:");
        mContext = context;
        // A null info is replaced by an empty SLSCallbackInfo, so configs are still built from its
        // values, and logs can go to the persistent cache files.
        if (slsCallbackInfo == null) {
            System.out.printf(">>> initInteriorDycClient fail slsCallbackInfo is null >>> log saved local");
            slsCallbackInfo = new SLSCallbackInfo();
        }
        mSlsCallbackInfo = slsCallbackInfo;
        String accessKeyID = slsCallbackInfo.getAccessKeyId();
        String accessKeySecret = slsCallbackInfo.getAccessKeySecret();
        String stsToken = slsCallbackInfo.getSecurityToken();
        // Every config starts on the expedite endpoint; resetConfig later moves the error,
        // diagnose and game configs to the plain endpoint.
        String endPoints = slsCallbackInfo.getExpedite_endpoint();
        String logProject = slsCallbackInfo.getProject();
        String logSource = slsCallbackInfo.getLogstore();

        String logNormalProject = slsCallbackInfo.getDgc_project_name();
        String diagnoseLogSource = slsCallbackInfo.getDgc_log_store_name();
        String errorLogSource = slsCallbackInfo.getSdk_error_logstore();

        String gameLogProject = slsCallbackInfo.getProject_game();
        String gameLogSource = slsCallbackInfo.getLogstore_game();

        // CP 日志
        if (cpLogConfig == null) {
            System.out.println("cpLogConfig: init");
            // The CP logstore is "client-" plus clientSuffix; resetConfig later sets the endpoint
            // and project here but not the logstore.
            cpLogConfig = new LogProducerConfig(
                    context,
                    endPoints, logProject, "client-" + clientSuffix, accessKeyID, accessKeySecret,
                    stsToken
            );
            // Each config gets its own cache file name so the persistent files do not collide.
            cpLogConfig = LogConfigSettingHelper.getInstance().commonConfig(
                    context, this.cpLogConfig, "cp_cache"
            );
        }

        if (logCPLogClient == null) {
            System.out.println("logCPLogClient: init");
            logCPLogClient = new LogProducerClient(cpLogConfig, callbackListener);
        }

        // SDK 错误日志
        if (errorLogConfig == null) {
            System.out.println("errorLogConfig: init");
            errorLogConfig = new LogProducerConfig(
                    context,
                    endPoints, logProject, errorLogSource, accessKeyID, accessKeySecret, stsToken
            );
            errorLogConfig = LogConfigSettingHelper.getInstance().commonConfig(
                    context, this.errorLogConfig, "e_cache"
            );
        }
        if (logInteriorErrorLogClient == null) {
            System.out.println("logInteriorErrorLogClient: init");
            logInteriorErrorLogClient = new LogProducerClient(errorLogConfig, callbackListener);
        }

        // SDK 日志
        if (commonConfigGlobal == null) {
            System.out.println("commonConfigGlobal: init");
            commonConfigGlobal = new LogProducerConfig(
                    context,
                    endPoints, logProject, logSource, accessKeyID, accessKeySecret, stsToken
            );
            commonConfigGlobal = LogConfigSettingHelper.getInstance().commonConfig(
                    context, this.commonConfigGlobal, "ex_cache"
            );
        }
        if (logClientExpedited == null) {
            System.out.println("logClientExpedited: init");
            logClientExpedited = new LogProducerClient(commonConfigGlobal, callbackListener);
        }

        // SDK 诊断日志
        diagnoseConfigGlobal = new LogProducerConfig(
                context,
                endPoints, logNormalProject, diagnoseLogSource, accessKeyID, accessKeySecret,
                stsToken
        );
        diagnoseConfigGlobal = LogConfigSettingHelper.getInstance().commonConfig(
                context, this.diagnoseConfigGlobal, "diagnose_cache"
        );

        // CP 游戏日志
        if (gameLogConfig == null) {
            System.out.println("gameLogConfig: init");
            gameLogConfig = new LogProducerConfig(
                    context,
                    endPoints, gameLogProject, gameLogSource, accessKeyID, accessKeySecret, stsToken
            );
            gameLogConfig = LogConfigSettingHelper.getInstance().commonConfig(
                    context, this.gameLogConfig, "cp_game_cache"
            );
        }

        if (logGameLogClient == null) {
            System.out.println("logGameLogClient: init");
            logGameLogClient = new LogProducerClient(gameLogConfig, callbackListener);
        }
    }

    /**
     * Logs passed before the client exists are dropped without notice, and the addLog result is
     * ignored.
     */
    public void upLoadSDKInteriorLogInfo(Log log) {
        if (logClientExpedited != null) {
            logClientExpedited.addLog(log);
        }
    }

    public void upLoadSDKInteriorErrorLogInfo(Log log) {
        if (logInteriorErrorLogClient != null) {
            logInteriorErrorLogClient.addLog(log);
        }
    }


    public void upLoadCPExpeditedLogInfo(Log log) {
        if (logCPLogClient != null) {
            logCPLogClient.addLog(log);
        }
    }

    /**
     * Same as the one-argument version, but reports the result: onSuccess only for
     * LOG_PRODUCER_OK, and onFailure for any other result or a missing client. A null callBack is
     * allowed.
     */
    public void upLoadSDKInteriorLogInfo(Log log, AliLogerInteriorCallBack callBack) {
        // 增加回调接口
        if (logClientExpedited != null) {
            LogProducerResult result = logClientExpedited.addLog(log);
            if (result == LogProducerResult.LOG_PRODUCER_OK) {
                if (callBack != null) {
                    callBack.onSuccess();
                }
            } else {
                if (callBack != null) {
                    callBack.onFailure();
                }
            }
        } else {
            if (callBack != null) {
                callBack.onFailure();
            }
        }
    }


    public void upLoadGameLogInfo(Log log) {
        if (logGameLogClient != null) {
            logGameLogClient.addLog(log);
        }
    }

    /**
     * Order matters: resetConfig first applies endpoints, projects and logstores, then each
     * existing config receives the new key id, secret and security token. Configs that are still
     * null are skipped.
     */
    public void refreshConfigToken(SLSCallbackInfo slsCallbackInfo) {
        if (slsCallbackInfo == null) {
            System.out.println("=== refresh ConfigToken slsCallbackInfo is null ===");
            return;
        }
        resetConfig(slsCallbackInfo);

        if (cpLogConfig != null) {
            cpLogConfig.resetSecurityToken(slsCallbackInfo.getAccessKeyId(), slsCallbackInfo.getAccessKeySecret(), slsCallbackInfo.getSecurityToken());
        }
        if (commonConfigGlobal != null) {
            commonConfigGlobal.resetSecurityToken(slsCallbackInfo.getAccessKeyId(), slsCallbackInfo.getAccessKeySecret(), slsCallbackInfo.getSecurityToken());
        }
        if (errorLogConfig != null) {
            errorLogConfig.resetSecurityToken(slsCallbackInfo.getAccessKeyId(), slsCallbackInfo.getAccessKeySecret(), slsCallbackInfo.getSecurityToken());
        }
        if (diagnoseConfigGlobal != null) {
            diagnoseConfigGlobal.resetSecurityToken(slsCallbackInfo.getAccessKeyId(), slsCallbackInfo.getAccessKeySecret(), slsCallbackInfo.getSecurityToken());
        }
        if (gameLogConfig != null) {
            gameLogConfig.resetSecurityToken(slsCallbackInfo.getAccessKeyId(), slsCallbackInfo.getAccessKeySecret(), slsCallbackInfo.getSecurityToken());
        }
    }

    /**
     * 重新赋值 project，logstore，endpoints
     */
    public void resetConfig(SLSCallbackInfo slsCallbackInfo) {
        // A null info leaves every config untouched.
        if (slsCallbackInfo == null) {
            System.out.println("=== refresh resetConfig slsCallbackInfo is null ===");
            return;
        }

        String endPoints = slsCallbackInfo.getEndpoint();
        // Two endpoints are read: the expedite one goes to the CP and SDK configs, the plain one
        // to the error, diagnose and game configs.
        String endPointsExpedite = slsCallbackInfo.getExpedite_endpoint();
        String logProject = slsCallbackInfo.getProject();
        String logSource = slsCallbackInfo.getLogstore();
        String logNormalProject = slsCallbackInfo.getDgc_project_name();
        String diagnoseLogSource = slsCallbackInfo.getDgc_log_store_name();

        String errorLogSource = slsCallbackInfo.getSdk_error_logstore();

        String gameLogSource = slsCallbackInfo.getLogstore_game();
        String gameLogProject = slsCallbackInfo.getProject_game();

        if (cpLogConfig != null) {
            cpLogConfig.setEndpoint(endPointsExpedite);
            cpLogConfig.setProject(logProject);
        }
        if (commonConfigGlobal != null) {
            commonConfigGlobal.setEndpoint(endPointsExpedite);
            commonConfigGlobal.setProject(logProject);
            commonConfigGlobal.setLogstore(logSource);
        }
        if (errorLogConfig != null) {
            errorLogConfig.setEndpoint(endPoints);
            errorLogConfig.setProject(logProject);
            errorLogConfig.setLogstore(errorLogSource);
        }
        if (diagnoseConfigGlobal != null) {
            diagnoseConfigGlobal.setEndpoint(endPoints);
            diagnoseConfigGlobal.setProject(logNormalProject);
            diagnoseConfigGlobal.setLogstore(diagnoseLogSource);
        }
        if (gameLogConfig != null) {
            gameLogConfig.setEndpoint(endPoints);
            gameLogConfig.setProject(gameLogProject);
            gameLogConfig.setLogstore(gameLogSource);
        }
    }


    public boolean isRefreshTokenSucceed() {
        try {
            return isRefreshTokenSucceed.get();
        } catch (Exception e) {
            e.printStackTrace();
            // The catch returns true, which would select the longer 60000 ms window.
            return true;
        }
    }

    public void setRefreshTokenSucceed(boolean refreshTokenSucceedState) {
        try {
            isRefreshTokenSucceed.set(refreshTokenSucceedState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isRefreshTokenRequesting() {
        try {
            return isRefreshTokenRequesting.get();
        } catch (Exception e) {
            e.printStackTrace();
            // The catch returns false, which lets a refresh proceed.
            return false;
        }
    }

    public void setRefreshTokenRequesting(boolean requestState) {
        try {
            isRefreshTokenRequesting.set(requestState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRefreshCountUnauthorizedState(boolean unauthorizedState) {
        // Only stores the flag; nothing in this class reads it.
        refreshCountUnauthorizedState = unauthorizedState;
    }

    public void setAppToken(String token) {
        // appToken and appUid are static, so they are shared across instances and survive
        // replacement of sInstance.
        AliLogerLocalParmsCenter.appToken = token;
    }

    public void setAppUid(String uid) {
        AliLogerLocalParmsCenter.appUid = uid;
    }
}
