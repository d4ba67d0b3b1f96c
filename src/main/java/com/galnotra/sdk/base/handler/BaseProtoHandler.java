package com.galnotra.sdk.base.handler;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.network.JsonResponse;
import com.galnotra.sdk.base.network.ProxyCheckRequestListener;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.ServerConstants;
import com.galnotra.sdk.common.error.IComplexErrorKt;
import com.galnotra.sdk.common.util.LLog;

import java.util.Map;

import org.json.JSONObject;

/**
 * @desc: base proto handler, send proto request through https, then handle the response
 * 协议请求基类
 */
public abstract class BaseProtoHandler {

    /**
     * Results reach subclasses only through handleReceive, which ProtoRequestListener calls. Sends
     * that take a caller listener skip handleReceive and onReceive entirely.
     */
    private static final String TAG = "BaseProtoHandler";

    /**
     * single protocol callback, for some special protocol
     * 自定义协议回调接口
     */
    public interface ProtoResultListener {

        void onComplete(int cmd, Map<String, String> attrs, Bundle extras, boolean success,
                int errCode, JSONObject data, JSONObject result);

    }

    protected BaseProtoHandler() {
    }

    /**
     * post a https request command, the file will be obtained from Constants
     * 使用指令码code，发送请求接口
     *
     * @param cmd   https request command
     * @param attrs request params
     */
    protected final void sendHttpsRequest(int cmd, Map<String, String> attrs) {
        // The file path is looked up in CMD_FILE_MAP by cmd. An unmapped cmd gives null, and the
        // request is dropped with no callback and no onReceive.
        sendHttpsRequest(cmd, Constants.HttpsConstants.CMD_FILE_MAP.get(cmd), attrs, null);
    }

    /**
     * post a https request command, the file will be obtained from Constants
     * 使用指令码code，发送请求接口
     *
     * @param cmd    https request command
     * @param attrs  request params
     * @param extras extra bundle
     */
    protected final void sendHttpsRequest(int cmd, Map<String, String> attrs, Bundle extras) {
        sendHttpsRequest(cmd, Constants.HttpsConstants.CMD_FILE_MAP.get(cmd), attrs, extras);
    }

    /**
     * post a https request command
     * 使用指令码code，发送请求接口
     *
     * @param cmd    https request command
     * @param host   https host
     * @param port   https port
     * @param attrs  request params
     * @param extras extra bundle
     */
    protected final void sendHttpsRequest(int cmd, String host, int port, Map<String, String> attrs,
            Bundle extras) {
        sendHttpsRequest(cmd, host, port, Constants.HttpsConstants.CMD_FILE_MAP.get(cmd), attrs, extras);
    }

    /**
     * Same as the host and port overload, but goes through the engine's no-retry post.
     */
    protected final void sendHttpsRequestNoRetry(int cmd, String host, int port,
            Map<String, String> attrs, Bundle extras) {
        sendHttpsRequestNoRetry(cmd, host, port, Constants.HttpsConstants.CMD_FILE_MAP.get(cmd), attrs, extras);
    }

    /**
     * post a https request command
     * 使用指令码code，发送异步请求
     *
     * @param cmd    https request command
     * @param file   https request file,
     * @param attrs  request params
     * @param extras extra bundle
     */
    private final void sendHttpsRequest(final int cmd, final String file,
            final Map<String, String> attrs, final Bundle extras) {
        // A null or empty file returns at once. Nothing is sent and no listener hears back.
        if (TextUtils.isEmpty(file)) {
            return;
        }
        // The engine call runs later on the proto thread, so this method returns before any
        // request is made. attrs is captured, not copied here, so caller edits made before the
        // runnable runs are still seen.
        SDKRuntime.getInstance().getThreadManager().getProtoThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                // The wrapper gets the file looked up again from cmd. This matches file because
                // both callers derive file from the same map.
                SDKRuntime.getInstance().getHttpsEngine().postHttpsRequestAsync(file,
                        attrs, extras,
                        new ProxyCheckRequestListener(new ProtoRequestListener(cmd, attrs),
                                ServerConstants.getPort(),
                                Constants.HttpsConstants.CMD_FILE_MAP.get(cmd), attrs));
            }
        });
    }

    /**
     * post a https request command
     * 使用指令码code，发送异步请求
     *
     * @param cmd    https request command
     * @param file   https request file
     * @param attrs  request params
     * @param extras extra bundle
     */
    private final void sendHttpsRequest(final int cmd, final String host, final int port,
            final String file, final Map<String, String> attrs, final Bundle extras) {
        if (TextUtils.isEmpty(file)) {
            return;
        }
        SDKRuntime.getInstance().getThreadManager().getProtoThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                // The wrapper is given ServerConstants.getPort(), not the port argument.
                SDKRuntime.getInstance().getHttpsEngine().postHttpsRequestAsync(host, port, file,
                        attrs,
                        new ProxyCheckRequestListener(new ProtoRequestListener(cmd, attrs),
                                ServerConstants.getPort(),
                                Constants.HttpsConstants.CMD_FILE_MAP.get(cmd), attrs));
            }
        });
    }

    /**
     * post a https request command
     * 使用指令码code，发送异步请求
     *
     * @param cmd    https request command
     * @param file   https request file
     * @param attrs  request params
     * @param extras extra bundle
     */
    private final void sendHttpsRequestNoRetry(final int cmd, final String host, final int port,
            final String file, final Map<String, String> attrs, final Bundle extras) {
        if (TextUtils.isEmpty(file)) {
            return;
        }
        SDKRuntime.getInstance().getThreadManager().getProtoThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                SDKRuntime.getInstance().getHttpsEngine()
                        .postHttpsRequestAsyncNoRetry(host, port, file, attrs,
                                new ProxyCheckRequestListener(new ProtoRequestListener(cmd, attrs),
                                        ServerConstants.getPort(),
                                        Constants.HttpsConstants.CMD_FILE_MAP.get(cmd), attrs));
            }
        });
    }

    /**
     * post a https request command
     * 使用指令码code，发送异步请求
     *
     * @param cmd                  https request command
     * @param protoRequestListener https request callback
     */
    protected final void sendHttpsRequest(final int cmd, final String file,
            final Map<String, String> attrs, final Bundle extras,
            final HttpsEngine.HttpRequestListener protoRequestListener) {
        // The caller's listener replaces ProtoRequestListener, so handleReceive and onReceive
        // never run for this request. The wrapper's file comes from cmd, not the file argument, so
        // the two can differ if a caller passes another path.
        if (TextUtils.isEmpty(file)) {
            return;
        }
        SDKRuntime.getInstance().getThreadManager().getProtoThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                SDKRuntime.getInstance().getHttpsEngine().postHttpsRequestAsync(file,
                        attrs, extras,
                        new ProxyCheckRequestListener(protoRequestListener, ServerConstants.getPort(),
                                Constants.HttpsConstants.CMD_FILE_MAP.get(cmd), attrs));
            }
        });
    }

    /**
     * post a json https request command
     * 发送JSON格式请求接口
     *
     * @param cmd                  https request command
     * @param file                 https request file
     * @param attrs                request params
     * @param extras               extra bundle
     * @param protoRequestListener https request callback
     */
    protected final void sendHttpsJsonRequest(final int cmd, final String file,
            final Map<String, String> attrs, final Bundle extras,
            final HttpsEngine.HttpRequestListener protoRequestListener) {
        if (TextUtils.isEmpty(file)) {
            return;
        }
        SDKRuntime.getInstance().getThreadManager().getProtoThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                SDKRuntime.getInstance().getHttpsEngine()
                        .postHttpsJsonRequestAsync(file, attrs, extras,
                                new ProxyCheckRequestListener(protoRequestListener, ServerConstants.getPort(),
                                        Constants.HttpsConstants.CMD_FILE_MAP.get(cmd), attrs));
            }
        });
    }

    /**
     * Like sendHttpsJsonRequest, but posted through the engine's JSON URL request. The caller's
     * listener is the only receiver of the result.
     */
    protected final void sendHttpsJsonUrlRequest(final int cmd, final String file,
                                              final Map<String, String> attrs, final Bundle extras,
                                              final HttpsEngine.HttpRequestListener protoRequestListener) {
        if (TextUtils.isEmpty(file)) {
            return;
        }
        SDKRuntime.getInstance().getThreadManager().getProtoThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                SDKRuntime.getInstance().getHttpsEngine()
                        .postHttpsJsonUrlRequestAsync(file, attrs, extras,
                                new ProxyCheckRequestListener(protoRequestListener, ServerConstants.getPort(),
                                        Constants.HttpsConstants.CMD_FILE_MAP.get(cmd), attrs));
            }
        });
    }

    /**
     * Same as sendHttpsJsonUrlRequest, except that the wrapper gets a trailing false. The engine
     * call is identical.
     */
    protected final void sendHttpsJsonUrlNoParamsRequest(final int cmd, final String file,
                                                      final Map<String, String> attrs, final Bundle extras,
                                                      final HttpsEngine.HttpRequestListener protoRequestListener) {
        if (TextUtils.isEmpty(file)) {
            return;
        }
        SDKRuntime.getInstance().getThreadManager().getProtoThreadHandler().post(() -> SDKRuntime.getInstance().getHttpsEngine()
                .postHttpsJsonUrlRequestAsync(file, attrs, extras,
                        new ProxyCheckRequestListener(protoRequestListener, ServerConstants.getPort(),
                                Constants.HttpsConstants.CMD_FILE_MAP.get(cmd), attrs, false)));
    }

    /**
     * notify result handler to handle
     * 通知回调监听
     *
     * @param cmd  protocol command
     * @param args custom args
     */
    protected final void notifyObservers(int cmd, Object... args) {
        // args is handed through unchanged. Observers must read it in the order the subclass
        // passed it.
        SDKRuntime.getInstance().notifyObservers(cmd, args);
    }

    /**
     * deliver the request result to onReceive
     * 将请求结果分发给onReceive
     *
     * @param cmd    command
     * @param attrs  request params
     * @param extras extra bundle
     * @param data   response data
     */
    protected final synchronized void handleReceive(int cmd, Map<String, String> attrs, Bundle extras,
            boolean success, int errCode, JSONObject data, JSONObject result) {
        onReceive(cmd, attrs, extras, success, errCode, data, result);
    }

    /**
     * @param cmd     command
     * @param attrs   request params
     * @param extras  extra bundle
     * @param success is request success or not
     * @param errCode request error code
     * @param data    response data
     */
    protected void onReceive(int cmd, Map<String, String> attrs, Bundle extras, boolean success,
            int errCode, JSONObject data, JSONObject result) {
        // The default only logs and forwards to the six-argument onReceive, so result is dropped
        // unless this overload is overridden.
        LLog.d(TAG, "onReceive: " + cmd + ", success = " + success + ", errCode = " + errCode);
        onReceive(cmd, attrs, extras, success, errCode, data);
    }

    /**
     * @param cmd     command
     * @param attrs   request params
     * @param extras  extra bundle
     * @param success is request success or not
     * @param errCode request error code
     * @param data    response data
     */
    protected abstract void onReceive(int cmd, Map<String, String> attrs, Bundle extras,
            boolean success, int errCode, JSONObject data);

    /**
     * json https request, and not add common params
     * 发送HTTP请求，该键值对中不会默认加入各种请求参数
     *
     * @param cmd                  source command
     * @param attrs                request params
     * @param protoResultListener  request result callback
     */
    protected void sendHttpsJsonRequestWithoutCommonParams(final int cmd,
            final Map<String, String> attrs, final ProtoResultListener protoResultListener) {
        // Unlike the other senders, an unmapped cmd is reported rather than dropped.
        // protoResultListener must be non-null, because it is called here on the caller's thread.
        final String file = Constants.HttpsConstants.CMD_FILE_MAP.get(cmd);
        if (TextUtils.isEmpty(file)) {
            protoResultListener.onComplete(cmd, attrs, null, false,
                    10021002, null, null);
            // Called directly, outside handleReceive's lock, and with null attrs, although the
            // listener above received attrs.
            onReceive(cmd, null, null, false, 10021002,
                    null);
            return;
        }
        SDKRuntime.getInstance().getThreadManager().getProtoThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                // Both the custom listener and handleReceive see the result. The wrapper gets a
                // trailing false, as in sendHttpsJsonUrlNoParamsRequest.
                ProxyCheckRequestListener requestListener =
                        new ProxyCheckRequestListener(
                                new ProtoRequestListener(cmd, attrs, protoResultListener),
                                ServerConstants.getPort(), file, attrs, false);
                SDKRuntime.getInstance().getHttpsEngine()
                        .postHttpsJsonRequestAsync(file, attrs, null, requestListener);
            }
        });
    }

    /**
     * Null maps, empty keys and empty values are skipped, so an empty value is never stored.
     */
    protected void putInfoToMap(Map<String, String> map, String key, String value) {
        if (map != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

    /**
     * Inner class, so each instance keeps its enclosing handler and reports to that handler's
     * handleReceive.
     */
    public class ProtoRequestListener implements HttpsEngine.HttpRequestListener {

        private final ProtoResultListener mProtoResultListener;
        private final int mCmd;
        private final Map<String, String> mAttrs;

        public ProtoRequestListener(int cmd, Map<String, String> attrs) {
            this.mCmd = cmd;
            this.mAttrs = attrs;
            this.mProtoResultListener = null;
        }

        public ProtoRequestListener(int cmd, Map<String, String> attrs,
                ProtoResultListener listener) {
            this.mCmd = cmd;
            this.mAttrs = attrs;
            this.mProtoResultListener = listener;
        }

        @Override
        public void onSuccess(int errorCode, String data, Bundle extras) {
            // A null parse result counts as failure. It carries the transport errorCode and null
            // data and result.
            JsonResponse response =
                    JsonResponse.parseData(Constants.HttpsConstants.CMD_FILE_MAP.get(mCmd), data);
            if (response == null) {
                onComplete(mCmd, mAttrs, extras, false, errorCode, null, null);
            } else if (!response.isSuccess()) {
                LLog.re(TAG, "server error : " + data);
                // The server message is stored under its error code before any callback. A later
                // error with the same code overwrites it.
                IComplexErrorKt.SERVER_ERR_MSG.put(response.getErrCode(), response.getErrMsg());
                // Only this server-error path catches listener exceptions. On the other two paths
                // they propagate to the engine.
                try {
                    onComplete(mCmd, mAttrs, extras, false, response.getErrCode(),
                            response.getData(), response.getResult());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Success always reports errCode 0, whatever code the transport passed.
                onComplete(mCmd, mAttrs, extras, true, 0, response.getData(),
                        response.getResult());
            }
        }

        @Override
        public void onFail(int code, Exception e, Bundle extras) {
            onComplete(mCmd, mAttrs, extras, false, code, null, null);
        }

        private void onComplete(int cmd, Map<String, String> attrs, Bundle extras, boolean success,
                int errCode, JSONObject data, JSONObject result) {
            // The custom listener runs first. If it throws, handleReceive is skipped for this
            // result.
            if (mProtoResultListener != null) {
                mProtoResultListener.onComplete(cmd, attrs, extras, success, errCode, data, result);
            }
            handleReceive(cmd, attrs, extras, success, errCode, data, result);
        }
    }

}
