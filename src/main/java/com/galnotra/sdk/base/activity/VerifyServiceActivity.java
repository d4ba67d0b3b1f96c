/*
 * Shows a captcha dialog from the TCaptcha library and turns its result into either an activity
 * result or a broadcast. onCreate flags a running task, then shows the dialog only for the "qq"
 * service type; any other type finishes at once. The listener branches on the returned "ret" code.
 * On success it either returns the ticket and randstr with result code 10001, or, when
 * canHandlerServer is set, registers mObserver and asks the VerifyHandler to send the ticket to
 * the server. In that case the activity stays open until mObserver gets message type 302,
 * broadcasts the outcome and finishes.
 */
package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.account.base.handler.VerifyHandler;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.handler.HandlerCenter;
import com.galnotra.sdk.base.observer.VerifyCodeServiceObserver;
import com.galnotra.sdk.common.util.LLog;
import com.tencent.captchasdk.TCaptchaDialog;
import com.tencent.captchasdk.TCaptchaVerifyListener;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyServiceActivity extends BaseVerifyServiceActivity {

    /**
     * Set in tencentCaptcha and cleared in every branch of the listener once the dialog reports a
     * result.
     */
    private TCaptchaDialog tCaptchaDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //此时验证码还没起来，告诉宿主有任务执行了
        //此时broadcastReceiver只是接受广播，以确定是否SDK存在拼图的任务
        sendVerifyServiceWorkState(true);

        super.onCreate(savedInstanceState);
        // "qq".equals is false for a null mServiceType too, so a missing type also finishes with
        // the work state set back to false.
        if ("qq".equals(mServiceType)) {
            tencentCaptcha();
        } else {
            finishAndModifyWorkState(this, false);
        }
    }

    /**
     * 腾讯验证码sdk的回调
     */
    private TCaptchaVerifyListener tCaptchaVerifyListener = new TCaptchaVerifyListener() {
        @Override
        public void onVerifyCallback(JSONObject json) {
            // A missing "ret" becomes -1, which matches none of 0, -1001 or 2 and ends in the
            // final else branch; a missing errorCode becomes 0.
            int retCode = json.optInt("ret", -1);
            int errorCode = json.optInt("errorCode");
            if (retCode == 0) {
                //验证成功

                String ticket = json.optString("ticket", "");
                String randstr = json.optString("randstr", "");
                //验证成功，两种情况，一个是直接把结果返回，另一个是交给SDK请求服务器
                LLog.reportTraceLog("click_captcha_complete", "captcha", "json_object=" + json);
                tCaptchaDialog = null;
                // Without server handling, the caller gets the ticket directly in an intent under
                // result code 10001, the same code the failure paths use, told apart by
                // verify_state.
                if (!canHandlerServer) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("ticket", ticket);
                    resultIntent.putExtra("randstr", randstr);
                    resultIntent.putExtra("error_code", errorCode);
                    resultIntent.putExtra("server_type", "qq");
                    resultIntent.putExtra("verify_state",true);
                    setResult(10001, resultIntent);
                    finishAndModifyWorkState(VerifyServiceActivity.this, false);
                } else {
                    //交给sdk处理第二次接口，当前activity不finish
                    SDKRuntime.getInstance().addObserver(mObserver);//为了获得消息而订阅的
                    // The observer is added before the request is sent so the 302 reply can reach
                    // mObserver; the cast expects this handler key to map to a VerifyHandler.
                    VerifyHandler verifyHandler= (VerifyHandler) SDKRuntime.getInstance().getHandler(HandlerCenter.SMS_LOGIN_VERIFY_HANDLER);
                    verifyHandler.sendVerifyCodeService(mServiceType, ticket, randstr, mExt,mNotifyUrl );
                }
            } else if (retCode == -1001) {
                //用户点击关闭
                tCaptchaDialog = null;
                if (canHandlerServer) {
                    //由宿主自己处理
                    sendVerifyServiceBroadcast(VerifyServiceActivity.this, false, null, null, retCode);
                } else {
                    // Error 10990106 is passed through as is; any other errorCode on close is
                    // reported as 10990103.
                    if(errorCode==10990106){
                        cancelCallResult(10990106);
                    } else {
                        cancelCallResult(10990103);
                    }
                }
                //不论宿主通过回调监测用户验证的情况如何，此时当前activity均需要finish
                LLog.reportTraceLog("click_captcha_cancel", "captcha", "json_object=" + json.toString());
                finishAndModifyWorkState(VerifyServiceActivity.this, false);
            } else if (retCode == 2) {
                tCaptchaDialog = null;
                Intent resultIntent = new Intent();
                resultIntent.putExtra("ticket", "");
                resultIntent.putExtra("randstr", "");
                resultIntent.putExtra("error_code", 10990101);
                resultIntent.putExtra("server_type", "qq");
                resultIntent.putExtra("verify_state",false);
                setResult(10001, resultIntent);
                finishAndModifyWorkState(VerifyServiceActivity.this, false);
            } else {
                tCaptchaDialog = null;
                if (canHandlerServer) {
                    //由宿主自己处理
                    sendVerifyServiceBroadcast(VerifyServiceActivity.this, false, null, null, retCode);
                } else {
                    cancelCallResult(10990100);
                }
                LLog.reportTraceLog("click_captcha_cancel", "captcha", "json_object=" + json.toString());
                finishAndModifyWorkState(VerifyServiceActivity.this, false);
            }
        }
    };

    //设置回调
    private VerifyCodeServiceObserver mObserver = new VerifyCodeServiceObserver() {
        @Override
        protected void onSuccess(int msgType, Map<String, String> extra, JSONObject jsonObject) {
            // Other message types are ignored, and the observer then stays registered.
            if (msgType == 302) {
                String verifyNotifyToken = "";
                String verifyNotifyResult = "";
                // The keys are read in order, so a missing "token" leaves both values as "" and a
                // missing "notify_result" leaves only that one empty.
                try {
                    verifyNotifyToken = jsonObject.getString("token");
                    verifyNotifyResult = jsonObject.getString("notify_result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Unsubscribed before the broadcast so this activity handles only one server
                // reply.
                SDKRuntime.getInstance().deleteObserver(mObserver);
                sendVerifyServiceBroadcast(VerifyServiceActivity.this, true, verifyNotifyToken, verifyNotifyResult, -1);
                finishAndModifyWorkState(VerifyServiceActivity.this, false);
            }
        }

        @Override
        protected void onFailed(int msgType, Map<String, String> extra, int errCode) {
            if (msgType == 302) {
                SDKRuntime.getInstance().deleteObserver(mObserver);

                sendVerifyServiceBroadcast(VerifyServiceActivity.this, false, null, null, errCode);
                finishAndModifyWorkState(VerifyServiceActivity.this, false);
                //取消埋点
                LLog.reportTraceLog("click_captcha_cancel", "captcha", "");
            }
        }
    };

    private void tencentCaptcha(){
        String tCaptchaId = SDKRuntime.getInstance().getConfigParmsInfo().getCaptchaAppId();

        // Without an app id no dialog is built and the activity ends at once.
        if(TextUtils.isEmpty(tCaptchaId)){
            //关闭Activity做拦截
            finishAndModifyWorkState(this, false);
            //取消埋点
            LLog.reportTraceLog("page_captcha", "captcha", "tCaptchaId=null");
            return;
        }

        // extData stays "" when there is no locale or encoding fails; for language "en" it becomes
        // the URL-encoded JSON %7B%22userLanguage%22%3A%22en%22%7D.
        String extData = "";
        JSONObject extDataObj = new JSONObject();
        Locale gameLocale = SDKRuntime.getInstance().getGameLocale();
        //添加开发语言入参
        if (gameLocale != null) {
            try {
                String userLanguage = gameLocale.getLanguage();
                extDataObj.put("userLanguage", TextUtils.isEmpty(userLanguage) ? "" : userLanguage);
                extData = URLEncoder.encode(extDataObj.toString(), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //弹框弹出
        tCaptchaDialog = new TCaptchaDialog(this, tCaptchaId, tCaptchaVerifyListener, extData, isFromLogin);
        // Back presses and outside touches don't dismiss the dialog, so it ends only with a result
        // passed to the listener.
        tCaptchaDialog.setCancelable(false);
        tCaptchaDialog.setCanceledOnTouchOutside(false);
        if (tCaptchaDialog != null && tCaptchaVerifyListener != null) {
            tCaptchaDialog.show();
        }
        LLog.reportTraceDebugLog("VerifyServiceActivity", "show captcha success");
    }

    /**
     * Sets the failure result without finishing; each caller finishes the activity right after.
     */
    private void cancelCallResult(int errorCode) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("server_type", "qq");
        resultIntent.putExtra("error_code", errorCode);
        resultIntent.putExtra("verify_state",false);
        setResult(10001, resultIntent);
    }
}
