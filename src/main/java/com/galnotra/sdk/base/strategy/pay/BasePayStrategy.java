/*
 * Base class for payment strategies: an instance is built by reflection from a class name or Class
 * object, given init info and an item type, then started with pay(). pay() builds the request map,
 * keeps it in mPayInfo and passes it with the init info to the subclass's doPay. Subclasses report
 * the outcome through notifyPayFinish, which runs the listener on the main thread. setInitInfo
 * must be called before pay() for the "context" entry to be forwarded.
 */
package com.galnotra.sdk.base.strategy.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.strategy.BaseStrategy;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.exception.LilithSDKException;
import com.galnotra.sdk.common.util.LLog;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public abstract class BasePayStrategy extends BaseStrategy<BasePayStrategy.PayListener, PayType> {

    private static final String TAG = "BasePayStrategy";

    protected Map<String, String> mPayInfo;

    protected Map<String, String> mInitInfo;

    /**
     * Stays 0 until setSkuItemType is called.
     */
    protected int mSkuItemType;

    @SuppressWarnings("unchecked")
    public static BasePayStrategy createStrategy(Activity activity, PayType type, String className, PayListener listener) {
        if (TextUtils.isEmpty(className))
            return null;
        try {
            // A missing class throws ClassNotFoundException; the catch below logs it and the
            // method returns null.
            Class<? extends BasePayStrategy> c = (Class<? extends BasePayStrategy>) Class.forName(className);
            // The unchecked cast above is not verified at runtime, so this check rejects classes
            // that are not BasePayStrategy subclasses; the thrown exception is caught and logged,
            // giving null.
            if (c == null || !BasePayStrategy.class.isAssignableFrom(c)) {
                throw new LilithSDKException(className + " is not a subclass of BasePayStrategy..");
            }
            return createStrategy(activity, type, c, listener);
        } catch (Exception e) {
            LLog.w(TAG, "createStrategy:", e);
        }
        return null;
    }

    /**
     * 通过反射初始化实例
     */
    public static BasePayStrategy createStrategy(Activity activity,
                                                 PayType type,
                                                 Class<? extends BasePayStrategy> c,
                                                 PayListener listener) {
        if (c == null) {
            return null;
        }
        try {
            // The subclass must declare its own constructor with exactly (Activity, PayType,
            // PayListener), because getDeclaredConstructor does not look at superclasses.
            Constructor<? extends BasePayStrategy> constructor = c.getDeclaredConstructor(Activity.class, PayType.class, PayListener.class);
            // Lets a protected or private constructor be called, matching the protected
            // constructor below.
            constructor.setAccessible(true);
            return constructor.newInstance(activity, type, listener);
        } catch (Exception e) {
            LLog.w(TAG, "createStrategy:", e);
        }
        return null;
    }

    /**
     * 不允许外部构造
     */
    protected BasePayStrategy(Activity activity, PayType type, PayListener listener) {
        super(activity, type, listener);
    }

    /**
     * 设置支付的商品类型
     */
    public final void setSkuItemType(int type) {
        mSkuItemType = type;
    }

    public int getSkuItemType() {
        return mSkuItemType;
    }

    /**
     * 创建支付图标
     */
    public final View createPayButton() {
        return getPayButton();
    }

    public BasePayStrategy setInitInfo(Map<String, String> initInfo) {
        mInitInfo = initInfo;
        return this;
    }

    public Map<String, String> getInitInfo() {
        return mInitInfo;
    }

    public Map<String, String> getPayInfo() {
        return mPayInfo;
    }

    /**
     * 支付图标
     */
    protected abstract View getPayButton();

    /**
     * 开始支付
     */
    public final void pay() {
        Map<String, String> map = new HashMap<String, String>();
        // The pay type code as a string, for example 3 becomes "3", or "-1" when no type was set.
        map.put("pay_type", (mType == null ? -1 : mType.getPayType()) + "");

        // Only the "context" entry of the init info is copied into the request.
        if (mInitInfo != null && mInitInfo.containsKey("context")) {
            map.put("context", mInitInfo.get("context"));
        }
        // Assumes the manager registered under USER_MANAGER is a UserManager; notify_url is added
        // only when it is non-empty.
        String notifyUrl = ((UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER)).getStringExtra("notify_url");
        if (!TextUtils.isEmpty(notifyUrl)) {
            map.put("notify_url", notifyUrl);
        }
        // Set before doPay, so getPayInfo returns this call's map while the payment runs and after
        // it ends.
        mPayInfo = map;
        doPay(map, mInitInfo);
    }

    /**
     * 进行支付流程
     */
    protected abstract void doPay(final Map<String, String> payData, final Map<String, String> initData);

    /**
     * 发送结果通知
     */
    protected void notifyPayFinish(final boolean success, final int code, final Map<String, String> extensionData) {
        // Posting to the main looper runs callbacks on the UI thread whatever thread called this
        // method.
        Handler h = new Handler(Looper.getMainLooper());
        if (success) {
            if (mListener != null) {
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onSuccess(code, extensionData, BasePayStrategy.this);
                    }
                });
            }
        } else {
            if (mListener != null) {
                // Failure is delivered 300 ms late, while success is posted at once; with no
                // listener, nothing is posted.
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onFail(code, extensionData, BasePayStrategy.this);
                    }
                }, 300);
            }
        }
    }

    /**
     * Does nothing by default, so the listener is never called unless a subclass overrides this.
     */
    public void signContract(Activity activity, String channel, SignContractListener listener) {
    }

    public interface PayListener {
        void onSuccess(int orderState, Map<String, String> comments, BasePayStrategy strategy);

        void onFail(int errorCode, Map<String, String> comments, BasePayStrategy strategy);
    }

    public interface SignContractListener {
        void onSignContractSuccess();

        void onSignContractFailed(int errorCode);
    }

}
