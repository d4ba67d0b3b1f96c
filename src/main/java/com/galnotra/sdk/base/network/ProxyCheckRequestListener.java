/*
 * Wraps a caller's request listener and decides what reaches it. Successes are handed on unchanged
 * through the short-task executor. On failure, when SDKConfig reports foreign mode and the code is
 * not 30990003, the same file and body are sent once more to HttpsEngine.getFinalHostUrl() at
 * mPort, and the outcome of that attempt is reported instead; otherwise the failure is forwarded
 * as is. All sends are posted to the proto thread handler, and every resend reads mFile, mBody,
 * mPort and mIsHttps, so these must be set before a failure arrives.
 */
package com.galnotra.sdk.base.network;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.common.util.LLog;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * 功能描述：用于检测请求异常，代理转发并请求备用动作
 */
public class ProxyCheckRequestListener implements HttpsEngine.HttpRequestListener {
    private static final String TAG = "ProxyCheckRequestListener";
    /**
     * May be null, in which case every result is dropped without notice.
     */
    private HttpsEngine.HttpRequestListener mProxy;
    private String mFile;
    /**
     * Body kept so a resend uses the same string the first request used; the Map constructors
     * build it once through RequestParamsUtil.
     */
    private String mBody;
    private int mPort;
    private boolean mIsHttps;


    public ProxyCheckRequestListener(HttpsEngine.HttpRequestListener proxy, int port,
                                     String file, Map<String, String> params) {
        this(proxy, port, file, RequestParamsUtil.buildRequestParams(params));
    }

    public ProxyCheckRequestListener(HttpsEngine.HttpRequestListener proxy, int port,
                                     String file, Map<String, String> params, boolean isRand) {
        this(proxy, port, file, RequestParamsUtil.buildRequestParams(params, isRand));
    }

    public ProxyCheckRequestListener(HttpsEngine.HttpRequestListener proxy, int port,
                                     String file, String body) {
        mProxy = proxy;
        mFile = file;
        mBody = body;
        mPort = port;
        // Defaults to HTTPS; call setUseHttps before the request can fail to make resends use
        // plain HTTP.
        mIsHttps = true;
    }

    /**
     * Returns this so it can be chained onto construction.
     */
    public ProxyCheckRequestListener setUseHttps(boolean useHttps) {
        mIsHttps = useHttps;
        return this;
    }

    @Override
    public void onSuccess(final int statusCode, final String content, final Bundle bundle) {
        ThreadManager.getInstance().getShortTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                callProxyOnSuccess(statusCode, content, bundle);
            }
        });
    }

    @Override
    public void onFail(final int errCode, final Exception exception, final Bundle bundle) {
        ThreadManager.getInstance().getShortTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                boolean hijack = false;
                if ((errCode >= 300 && errCode < 400) || (errCode >= 400 && errCode < 500)) {
                    hijack = true;
                }
                if (exception instanceof IOException) {
                    hijack = true;
                }
                // In foreign mode a failure triggers one resend to the final host; otherwise the
                // original code and exception go straight to the wrapped listener.
                if (SDKConfig.INSTANCE.isForeign()) {
                    // This one code skips the resend and is passed through unchanged.
                    if (errCode == 30990003) {
                        callProxyOnFail(errCode, exception, bundle);
                    } else {
                        requestHost(new Pair<String, Integer>(HttpsEngine.getFinalHostUrl(), mPort), bundle);
                    }
                } else {
                    callProxyOnFail(errCode, exception, bundle);
                }
            }
        });
    }

    private void callProxyOnSuccess(int statusCode, String content, Bundle bundle) {
        if (mProxy == null) return;
        mProxy.onSuccess(statusCode, content, bundle);
    }

    private void callProxyOnFail(int errCode, Exception exception, Bundle bundle) {
        if (mProxy == null) return;
        mProxy.onFail(errCode, exception, bundle);
    }

    private void sendHttpsRequest(final String host, final int port, final String file,
                                  final String params, final Bundle bundle,
                                  final HttpsEngine.HttpRequestListener listener) {
        // An empty file sends nothing, and no listener callback fires.
        if (TextUtils.isEmpty(file)) {
            return;
        }
        ThreadManager.getInstance().getProtoThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                HttpsEngine.getInstance().
                        postHttpsRequestAsync(host, port, file, params, bundle, listener);
            }
        });
    }

    private void sendHttpRequest(final String host, final int port, final String file,
                                  final String params, final Bundle bundle,
                                  final HttpsEngine.HttpRequestListener listener) {
        if (TextUtils.isEmpty(file)) {
            return;
        }
        ThreadManager.getInstance().getProtoThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                HttpsEngine.getInstance().
                        postHttpRequestAsync(host, port, file, params, bundle, listener);
            }
        });
    }

    /**
     * GET variant that passes the parameter map through to HttpsEngine instead of the prebuilt
     * body.
     */
    private void sendHttpGetRequest(final String host, final int port, final String file,
                                    final Map<String, String> params, final Bundle bundle,
                                    final HttpsEngine.HttpRequestListener listener) {
        if (TextUtils.isEmpty(file)) {
            return;
        }
        ThreadManager.getInstance().getProtoThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                HttpsEngine.getInstance().getHttpRequestAsync(host, port, file, params, bundle, listener);
            }
        });
    }

    /**
     * Sends to the next host from the iterator over HTTPS regardless of mIsHttps and returns true.
     * It returns false without sending when the port is not positive, the iterator is null or
     * exhausted, or the next host is empty.
     */
    private boolean requestBackupServer(Iterator<String> it, int port, Bundle bundle) {
        if (port <= 0 || it == null || !it.hasNext()) {
            return false;
        }
        final String host = it.next();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        // Captured by the anonymous listener so that its recursive call continues the same
        // iterator.
        final Iterator<String> iterator = it;
        final int port_final = port;
        HttpsEngine.HttpRequestListener listener = new HttpsEngine.HttpRequestListener() {

            @Override
            public void onSuccess(int code, String ret, Bundle bundle) {
                LLog.re(TAG, "backup server request to " + mFile + " succeed, host = " + host);
                callProxyOnSuccess(code, ret, bundle);
            }

            @Override
            public void onFail(int backupErrCode, Exception backupException, Bundle bundle) {
                // Each failure advances the same iterator; only when no usable host remains does
                // it fall back to requestHost with the final host URL.
                boolean hasMore = requestBackupServer(iterator, port_final, bundle);
                if (hasMore) {
                    return;
                }
                requestHost(new Pair<String, Integer>(HttpsEngine.getFinalHostUrl(), mPort), bundle);
            }
        };
        sendHttpsRequest(host, port, mFile, mBody, bundle, listener);
        return true;
    }

    /**
     * Returns false and reports onFail(-1, null) at once when the host is empty or the port is not
     * positive, so the wrapped listener still receives a callback.
     */
    private boolean requestHost(final Pair<String, Integer> address, Bundle bundle) {
        if (address == null || TextUtils.isEmpty(address.first) || address.second <= 0) {
            callProxyOnFail(-1, null, bundle);
            return false;
        }
        // A failure of this resend is forwarded as is with no further retry, so each original
        // failure causes at most one extra request. These callbacks run on whatever thread
        // HttpsEngine uses, not on the short-task executor.
        HttpsEngine.HttpRequestListener proxyListener = new HttpsEngine.HttpRequestListener() {
            @Override
            public void onSuccess(int code, String ret, Bundle bundle) {
                LLog.re(TAG, "proxy request to " + mFile + " succeed, proxy = " + address.first);
                callProxyOnSuccess(code, ret, bundle);
            }

            @Override
            public void onFail(int errCode, Exception exception, Bundle bundle) {
                callProxyOnFail(errCode, exception, bundle);
            }
        };
        if (mIsHttps) {
            sendHttpsRequest(address.first, address.second, mFile, mBody, bundle, proxyListener);
        } else {
            sendHttpRequest(address.first, address.second, mFile, mBody, bundle, proxyListener);
        }
        return true;
    }
}
