/*
 * Coordinates Google Play billing with the game's pay server, which is reached through
 * GooglePayHandler. Server calls go through PayRequestListener subclasses: getLilithOrderId
 * fetches an order id and, depending on from, launches the Play flow; getLilithPurchasesType
 * classifies pending orders; sendPurchasesConfirmRequest and sendDoPayPurchases confirm delivery.
 * Play-side work (product queries, the purchase UI and consumption) goes through a static
 * BillingManager. refreshUnHandledPurchase chains these steps to recover unfinished purchases,
 * either once or on a 5-minute schedule. Static maps hold OOAP orders waiting for game-supplied
 * context and per-product launch overrides, and they are shared by every instance.
 */
package com.galnotra.sdk.base.strategy.pay.google;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.handler.GooglePayHandler;
import com.galnotra.sdk.base.handler.HandlerCenter;
import com.galnotra.sdk.base.manager.BaseManager;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.SkuItem;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.service.SDKRemoteCallback;
import com.galnotra.sdk.base.strategy.pay.google.billing.BaseBillingUpdateListener;
import com.galnotra.sdk.base.strategy.pay.google.billing.BillingManager;
import com.galnotra.sdk.base.strategy.pay.google.billing.SimpleBillingUpdateListener;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.base.strategy.pay.google.util.GooglePayUtils;
import com.galnotra.sdk.base.strategy.pay.google.util.GoogleRequestUtils;
import com.galnotra.sdk.base.strategy.pay.google.util.ReportPointHelper;
import com.galnotra.sdk.common.util.LLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Every method that uses billingManager recreates it when it is null, so those methods do not
 * depend on onCreate having run first.
 */
public class GooglePayManager extends BaseManager {
	private static final String TAG = "GooglePayManager";

	/**
	 * Looked up lazily from SDKRuntime on the first server request; onDestroy clears it, so the
	 * next request looks it up again.
	 */
	private GooglePayHandler payHandler;
	/**
	 * Static, so all instances and every path in this class share one client; resetBillingManager
	 * replaces it.
	 */
	private static BillingManager billingManager;
	/**
	 * Unconsumed in-app orders whose server type value is 3 or 4 and that have no server order id,
	 * keyed by product id. refreshUnHandledPurchase fills it and keeps only the first order seen
	 * per id. consumeUnHandledGiftCardPurchased removes an entry once the server confirms that
	 * order.
	 */
	private static Map<String, GoogleOrder> ooapCachedOrders = new ConcurrentHashMap<>();
	/**
	 * Per-product overrides (personalized-offer flag and notify URL) stored by
	 * invoke("setGoogleGoodInfo"). A later call for the same id replaces the earlier one, and
	 * nothing in this class removes entries.
	 */
	private static Map<String, GoogleOrder> specialGoods = new ConcurrentHashMap<>();

	// delay time
	private static long mClickInterval = 1000;
	/**
	 * Elapsed-realtime timestamp of the last consumePurchased call, compared against
	 * mClickInterval to drop calls that arrive too quickly.
	 */
	private static long mLastClick = 0;

	// ====================================manager===========================================

	@Override
	public void onCreate() {
		// Each manager creation builds a fresh client, replacing any static one left by an earlier
		// instance.
		resetBillingManager();
	}


	@Override
	public void onDestroy() {
		payHandler = null;
		if(billingManager != null) {
			billingManager.destroy();
		}
	}

	/**
	 * Uses the application context, not an Activity, so the static client holds no reference to a
	 * screen.
	 */
	public void resetBillingManager() {
		billingManager = new BillingManager(SDKRuntime.getInstance().getApplicationContext());
		billingManager.startServiceConnection(null, null);
	}

	// ===================================business handler======================

	/**
	 *  查询商品需要的SKU商品货币，价格信息；
	 *
	 * @param listener 所有查询商品，BillingClient处理完成的时候，信息返回；
	 */
	public void querySkuDetailAsync(GoogleOrder googleOrder, BaseBillingUpdateListener listener) {
		// Issues the detail query for just this order, as a one-entry map keyed by its product id.
		if(billingManager == null) {
			resetBillingManager();
		}

		Map <String, GoogleOrder> orderMap = new ConcurrentHashMap<>();
		orderMap.put(googleOrder.getProductId(), googleOrder);
		// The 1 tags this caller; queryItems passes 2 and the refresh path passes 3 for the same
		// argument.
		billingManager.querySkuDetailAsync(googleOrder.getProductType(), 1, orderMap, null, listener);
	}

	// ---------------------get lilith orderId -----------------------------------------------------

	/**
	 *  from == 1: 获取订单号后发起购买；
	 *  from == 3: 获取订单号后回调 listener。
	 */
	public void getLilithOrderId(Activity activity, int from, GoogleOrder googleOrder, List<ProductDetails> detailsList, BaseBillingUpdateListener listener) {
		// On success, from == 1 launches with the order delivered to onReceive rather than the
		// googleOrder argument, and from == 3 passes it to onQueryProductIdSuccess; any other from
		// value does nothing. Failure calls onQueryProductIdFailure whatever from is. The activity
		// is only used when from is 1, which is why the gift-card path can pass null.
		if(payHandler == null) {
			payHandler = (GooglePayHandler) SDKRuntime.getInstance().getHandler(HandlerCenter.GOOGLE_PAY_HANDLER);
		}
		// 组装业务服务器信息
		Map<String, String> requestParams = GoogleRequestUtils.getGetLilithOrderIdCommonParams(googleOrder);
		// from, the listener and the details list are stored on the request listener and read back
		// through getters inside onReceive. The reply only counts as success when it carries
		// action code 326.
		PayRequestListener requestListener = new PayRequestListener(googleOrder, requestParams, 326, googleOrder.getProductType()) {
			@Override
			protected void onReceive(int action, boolean success, int errCode, String errMsg, GoogleOrder order, List<GoogleOrder> orderList, Map<String, String> errMap, Bundle data) {
				if(success && action == 326) {
					if(getFrom() == 1) {
						launchPurchaseFlow(activity, order, getProductDetailsList(), getListener());
					}
					if(getFrom() == 3) {
						if(getListener() != null) {
							getListener().onQueryProductIdSuccess(getFrom(), order);
						}
					}
				} else {
					// This branch also runs when success is true but the reply carries another
					// action code.
					getListener().onQueryProductIdFailure(errCode, errMsg);
					LLog.re("getLilithOrderId", "getProductOrderId failed productId >>: null");
				}
			}
		};
		requestListener.setFrom(from);
		requestListener.setListener(listener);
		requestListener.setProductDetailsList(detailsList);
		payHandler.getProductOrderId(requestParams, requestListener);
	}


	/**
	 * Sends the orders to the server for classification. A matching reply (action 328) reaches
	 * onPurchasesTypeConfirmSuccess together with the productType and purchaseList that were
	 * stored on the request listener.
	 */
	public void getLilithPurchasesType(String productType, List<GoogleOrder> orders, List<Purchase> purchaseList, BaseBillingUpdateListener listener) {
		if(payHandler == null) {
			payHandler = (GooglePayHandler) SDKRuntime.getInstance().getHandler(HandlerCenter.GOOGLE_PAY_HANDLER);
		}
		// 组装业务服务器信息
		Map<String, String> requestParams = GoogleRequestUtils.getGetLilithPurchaseTypeCommonParams(orders);
		PayRequestListener requestListener = new PayRequestListener(requestParams, 328) {
			@Override
			protected void onReceive(int action, boolean success, int errCode, String errMsg, GoogleOrder order, List<GoogleOrder> googleOrders, Map<String, String> errMap, Bundle data) {
				if(success && action == 328) {
					// A successful reply with no orders ends here, so the listener hears neither
					// success nor failure.
					if(!GooglePayUtils.isNotEmpty(googleOrders)) {
						return;
					}
					getListener().onPurchasesTypeConfirmSuccess(getProductType(), googleOrders, getPurchaseList());
				} else {
					LLog.reportTraceLog("getLilithPurchasesType", "getLilithPurchasesType 获取类型异常  errCode >>> " + errCode);
					// Server error codes are wrapped in a BillingResult, so listeners handle
					// server and Play failures through the same onPurchasesFailure callback. This
					// request never sets a product details list on its listener.
					BillingResult result = BillingResult.newBuilder().setResponseCode(errCode).build();
					getListener().onPurchasesFailure(result, getPurchaseList(), getProductDetailsList());
				}
			}
		};
		requestListener.setProductType(productType);
		requestListener.setOrderList(orders);
		requestListener.setPurchaseList(purchaseList);
		requestListener.setListener(listener);
		payHandler.getProductType(requestParams, requestListener);
	}

	// ---------------------confirm order requests------------------------------

	/**
	 *  向服务器确认订单，type 随回调原样返回。
	 */
	public void sendPurchasesConfirmRequest(List<GoogleOrder> ordersOnServer, BaseBillingUpdateListener listener, int type) {
		// purchase_order 需要消费的订单打点
		ReportPointHelper.reportPurchasePoint("need_ack_orders", ordersOnServer);
		if(payHandler == null) {
			payHandler = (GooglePayHandler) SDKRuntime.getInstance().getHandler(HandlerCenter.GOOGLE_PAY_HANDLER);
		}
		// 组装业务服务器信息
		Map<String, String> params = GoogleRequestUtils.getSendPurchaseConfirmParams(ordersOnServer);
		// Action 327 is shared with sendDoPayPurchases, and both requests go through
		// payHandler.confirmOrder.
		PayRequestListener requestListener = new PayRequestListener(params, 327) {
			@Override
			protected void onReceive(int action, boolean success, int errCode, String errMsg, GoogleOrder order, List<GoogleOrder> googleOrders, Map<String, String> errMap, Bundle data) {
				if(success && action == 327) {
					// acked_orders is reported only when orders come back, but
					// onPurchasesConfirmSuccess fires on every matched success, even with an empty
					// list. Listeners in this class check for that themselves.
					if(GooglePayUtils.isNotEmpty(googleOrders)) {
						// purchase_order 补单成功的订单打点
						ReportPointHelper.reportPurchasePoint("acked_orders", googleOrders);
					}
					// Callers in this class pass TYPE_RECONFIRM or TYPE_BUY_OOAP.
					getListener().onPurchasesConfirmSuccess(googleOrders, getPayType());
				} else {
					// A failure is logged, reported as ack_order_failed with the server code and
					// message, and then passed on as a BillingResult.
					LLog.reportTraceLog("sendPurchasesConfirmRequest", "sendPurchasesConfirmRequest 补单异常  errCode >>> " + errCode);
					ReportPointHelper.reportPurchaseFailedPoint("ack_order_failed", errCode, errMsg);
					BillingResult result = BillingResult.newBuilder().setResponseCode(errCode).build();
					getListener().onPurchasesFailure(result, getPurchaseList(), getProductDetailsList());
				}
			}
		};
		requestListener.setListener(listener);
		requestListener.setOrderList(ordersOnServer);
		requestListener.setPayType(type);
		payHandler.confirmOrder(params, requestListener);
	}


	/**
	 * Unlike sendPurchasesConfirmRequest, this sends the Play purchase data together with a single
	 * order. need_ack_orders is reported only when that order is non-null.
	 */
	public void sendDoPayPurchases(List<Purchase> purchaseList, GoogleOrder order, BaseBillingUpdateListener listener, int payType) {
		if(order != null) {
			List<GoogleOrder> googleOrders = new ArrayList<>();
			googleOrders.add(order);
			// purchase_order 需要消费的订单打点
			ReportPointHelper.reportPurchasePoint("need_ack_orders", googleOrders);
		}
		if(payHandler == null) {
			payHandler = (GooglePayHandler) SDKRuntime.getInstance().getHandler(HandlerCenter.GOOGLE_PAY_HANDLER);
		}
		// 组装业务服务器信息
		Map<String, String> params = GoogleRequestUtils.getSendPayPurchaseParams(purchaseList, order);
		PayRequestListener requestListener = new PayRequestListener(params, 327) {
			@Override
			protected void onReceive(int action, boolean success, int errCode, String errMsg, GoogleOrder order, List<GoogleOrder> googleOrders, Map<String, String> errMap, Bundle data) {
				// Inside onReceive, order is the callback's parameter, which shadows the method
				// argument. The one-element success list is therefore built from the order the
				// reply delivers.
				if(success && action == 327) {
					List<GoogleOrder> resultList  = new ArrayList<>();
					resultList.add(order);
					getListener().onPurchasesConfirmSuccess(resultList, getPayType());
					// purchase_order 补单成功的订单打点
					ReportPointHelper.reportPurchasePoint("acked_orders", resultList);
				} else {
					// Here too, order is the callback's parameter, so the log falls back to a
					// fixed message when the reply carries no order.
					if(order != null) {
						LLog.reportTraceLog("sendDoPayPurchases", "sendDoPayPurchases 发货通知失败 failed >>  orderId >>>:" + order.getLilithOrderId() + " googleId >> " + order.getGoogleOrderId());
					} else {
						LLog.reportTraceLog("sendDoPayPurchases", "sendDoPayPurchases 发货通知失败 failed >>  good is null >>> ");
					}
					ReportPointHelper.reportPurchaseFailedPoint("ack_order_failed", errCode, errMsg);
					BillingResult result = BillingResult.newBuilder().setResponseCode(errCode).build();
					getListener().onPurchasesFailure(result, getPurchaseList(), getProductDetailsList());
				}
			}
		};
		requestListener.setPurchaseList(purchaseList);
		requestListener.setListener(listener);
		requestListener.setOrder(order);
		requestListener.setPayType(payType);
		payHandler.confirmOrder(params, requestListener);
	}


	/**
	 * Copies any stored override for this product onto googleOrder, changing the caller's object,
	 * and then starts the Play purchase UI.
	 */
	public void launchPurchaseFlow(Activity activity, GoogleOrder googleOrder, List<ProductDetails> skuDetailsList, BaseBillingUpdateListener listener) {
		if(billingManager == null) {
			resetBillingManager();
		}
		try {
			// 使用留存的特殊要求商品信息
			if(!specialGoods.isEmpty()) {
				LLog.reportTraceLog("launchPurchaseFlow", "launchPurchaseFlow specialGoods 有特殊要求商品数量 >>" + specialGoods.size());
				String productId = googleOrder.getProductId();
				if(specialGoods.containsKey(productId)) {
					GoogleOrder special = specialGoods.get(productId);
					googleOrder.setOfferPersonalized(special.isOfferPersonalized());
					googleOrder.setNotifyUrl(special.getNotifyUrl());
					LLog.reportTraceLog("launchPurchaseFlow", "launchPurchaseFlow special >>" + special.isOfferPersonalized() + " >> Notify_url >>" + special.getNotifyUrl());
				}
			}
			billingManager.startPayBill(activity, googleOrder, skuDetailsList, listener);
		} catch (Exception e) {
			// Exceptions from the override step or from startPayBill reach the listener as
			// onPurchasesFailure with response code -45 and null lists instead of propagating.
			if (listener != null) {
				listener.onPurchasesFailure(BillingResult.newBuilder().setResponseCode(-45).build(), null, null);
			}
			LLog.w(TAG, "launchPurchaseFlow:", e);
		}
	}

	// ===================================other handler===============================

	@Override
	public Object invoke(String method, Object... args) {
		// Dispatches string-named commands. Branches that return early skip super.invoke.
		// setGoogleGoodInfo, queryItems without args, and unknown names all fall through to
		// super.invoke.
		if("reConsumePurchased".equals(method)) {
			// reConsumePurchased restarts the periodic refresh, while resetWorker below runs a
			// single pass at once.
			refreshUnHandledPurchase(false);
			return null;
		} else if ("queryItems".equals(method)) { // 查询商品
			if(args != null && args.length > 0) {
				// args are read as productType, a String[] of ids and an SDKRemoteCallback, in
				// that order. queryItems returns null, and its results arrive through the
				// callback.
				String productType = args[0].toString();
				String[] productIds = (String[]) args[1];
				SDKRemoteCallback callback = (SDKRemoteCallback) args[2];
				return queryItems(productType, productIds, callback);
			}
		} else if ("getUnHandledTransactions".equals(method)) {// 获取信息
			// getUnHandledTransactions, and refreshUnHandledPurchase below, are accepted but do
			// nothing and return null.
			return null;
		} else if ("resetWorker".equals(method)) {
			refreshUnHandledPurchase(true);
			return null;
		} else if ("consumePurchased".equals(method)) { // gift card 业务 传递订单号
			// mLastClick is updated on every call, including dropped ones, so calls spaced under
			// 1000 ms apart keep being dropped. Example: with mLastClick at 0 and uptime above 1
			// s, a call at time t runs, one at t+600 is dropped, and one at t+1300 is dropped too
			// because it is only 700 ms after the previous call.
			long clickTime = SystemClock.elapsedRealtime();
			if ((clickTime - mLastClick) > mClickInterval) {
				if(args != null && args.length > 0) {
					String[] productIds = (String[]) args[0];
					String[] contextExts = (String[]) args[1];
					// Ids and context strings are paired by index, so both arrays must be
					// non-empty and of equal length, or the call is ignored.
					if(productIds!=null && contextExts!=null && productIds.length>0 && contextExts.length>0 && productIds.length == contextExts.length) {
						consumeUnHandledGiftCardPurchased(productIds, contextExts);
					}
				}
			}
			mLastClick = clickTime;
			return null;
		} else if ("refreshUnHandledPurchase".equals(method)) {
			return null;
		} else if ("setGoogleGoodInfo".equals(method)) { // 留存google商品传递信息
			if(args!=null && args.length>0) {
				// args are the product id, the personalized flag and the notify URL. The id must
				// be non-null, because ConcurrentHashMap rejects null keys.
				String productIds = (String) args[0];
				boolean isOfferPersonalized = (boolean) args[1];
				String notifyUrl = (String) args[2];
				LLog.reportTraceLog("setGoogleGoodInfo", ">>> setGoogleGoodInfo start >>> productIds: " + (productIds==null?"null":productIds) + "isOfferPersonalized: " + isOfferPersonalized + "notify_url: " +(notifyUrl!=null?notifyUrl:"null"));
				GoogleOrder googleOrder = new GoogleOrder();
				googleOrder.setProductId(productIds);
				googleOrder.setOfferPersonalized(isOfferPersonalized);
				googleOrder.setNotifyUrl(notifyUrl);
				specialGoods.put(productIds, googleOrder);
				LLog.reportTraceLog("setGoogleGoodInfo", ">>> setGoogleGoodInfo specialGoods >>> size: " + specialGoods.size());
			}
		}
		return super.invoke(method, args);
	}

	/**
	 * For each product id with a cached OOAP order, attaches the paired context string as ext and
	 * fetches a server order id (from = 3). It then confirms that order with TYPE_BUY_OOAP and
	 * finally consumes it on Play. Ids without a cached order are skipped without any callback.
	 */
	private void consumeUnHandledGiftCardPurchased(String[] productIds, String[] contextExts) {
		LLog.reportTraceLog("consumeUnHandledGiftCardPurchased" ,"start consumeUnHandledGiftCardPurchased productIds >>> " + Arrays.asList(productIds) + " contextExt >>> " + Arrays.asList(contextExts));
		for(int i=0; i<productIds.length; i++) {
			final String productId = productIds[i];
			final String contextExt = contextExts[i];
			if(ooapCachedOrders.containsKey(productId)) {
				GoogleOrder googleOrder = ooapCachedOrders.get(productId);
				// The cached object is changed in place, so it keeps this ext even if a later step
				// in the chain fails.
				googleOrder.setExt(contextExt);
				getLilithOrderId(null, 3, googleOrder, null, new SimpleBillingUpdateListener() {
					@Override
					public void onQueryProductIdSuccess(int from, GoogleOrder googleOrder) {
						// Only an order that comes back with a non-empty server order id goes on
						// to confirmation; otherwise the chain stops and the cache entry stays.
						if(googleOrder != null && !TextUtils.isEmpty(googleOrder.getLilithOrderId())) {
							List<GoogleOrder> googleOrders = new ArrayList<>();
							googleOrders.add(googleOrder);
							sendPurchasesConfirmRequest(googleOrders, new SimpleBillingUpdateListener() {
								@Override
								public void onPurchasesConfirmSuccess(List<GoogleOrder> googleOrdersConfirmed, int payType) {
									if(!GooglePayUtils.isNotEmpty(googleOrdersConfirmed)) {
										return;
									}
									for(GoogleOrder googleOrder : googleOrdersConfirmed) {
										String productIdTmp = googleOrder.getProductId();
										if(TextUtils.isEmpty(productIdTmp)) {
											continue;
										}
										// A confirmed order is consumed when its status is 0, and
										// always for the hard-coded product id. Any other order
										// gets a failed resume broadcast and stays cached.
										if(googleOrder.getLilithOrderStatus() == 0 || productIdTmp.contentEquals("com.lilithgame.wrapper.t2.rew")) {
											// Removing the entry before consuming means a second
											// confirmation for the same id skips consumption.
											if(ooapCachedOrders.containsKey(productIdTmp)) {
												LLog.reportTraceLog("consumeUnHandledGiftCardPurchased", "ooap消费成功 缓存删除 >>> " + productIdTmp);
												ooapCachedOrders.remove(productIdTmp);
												LLog.reportTraceLog("consumeUnHandledGiftCardPurchased", "ooap消费成功 缓存剩余数量 >>> " + ooapCachedOrders.size());
												//消费商品
												consumeDisposableOrder(googleOrder, new SimpleBillingUpdateListener() {
													@Override
													public void onConsumeFinished(GoogleOrder gOrder, BillingResult result) {
														// The consume outcome is sent as a resume broadcast
														// carrying the order, since no caller listener
														// reaches this point.
														GooglePayUtils.sendResumePurchaseSucceedBroadcast(gOrder);
													}

													@Override
													public void onConsumeFailed(GoogleOrder gOrder, BillingResult result) {
														GooglePayUtils.sendResumePurchaseFailedBroadcast(gOrder, result);
													}
												});
											}
										} else {
											GooglePayUtils.sendResumePurchaseFailedBroadcast(googleOrder, null);
										}
									}
								}
							}, GooglePayUtils.TYPE_BUY_OOAP);
						}
					}
				});
			}
		}
	}

	// ---------------------query item-----------------------------------------

	/**
	 *  查询商品需要的SKU商品货币，价格信息，结果通过 callback 返回。
	 * @param productType
	 * @param productIds
	 * @param callback
	 */
	private ArrayList<SkuItem> queryItems(final String productType, String[] productIds, SDKRemoteCallback callback) {
		if(billingManager == null) {
			resetBillingManager();
		}
		// Nothing is queried when callback is null, because there would be no way to deliver the
		// result.
		if(callback != null) {
			// Duplicate product ids collapse into one map entry, and a null or empty id array
			// still sends a query with an empty map.
			final Map<String, GoogleOrder> skuItemMap = new ConcurrentHashMap<>();
			if(productIds!=null && productIds.length>0) {
				for(int i=0; i<productIds.length; i++) {
					final String productId = productIds[i];
					GoogleOrder googleOrder = new GoogleOrder();
					googleOrder.setProductId(productIds[i]);
					googleOrder.setProductType(productType);
					skuItemMap.put(productId, googleOrder);
				}
			}

			//查询商品价格
			billingManager.querySkuDetailAsync(productType, 2, skuItemMap, null, new SimpleBillingUpdateListener() {
				@Override
				public void onQueryProductsDetailSuccess(int from, ArrayList<GoogleOrder> googleOrders, List<ProductDetails> detailsList) {
					if(GooglePayUtils.isNotEmpty(googleOrders)) {
						LLog.reportTraceLog("onQueryProductsDetailSuccess", "  skuItems.size >>> " + googleOrders.size());
					}
					Bundle bundle = new Bundle();
					// The orders go into the Bundle as a Serializable under google_orders, and
					// exceptions thrown by the callback are only logged.
					bundle.putSerializable("google_orders", googleOrders);
					try {
						callback.onResult(true, 0, bundle);
					} catch (Exception e) {
						LLog.e(TAG, "queryItems:", e);
					}
				}

				@Override
				public void onQueryProductDetailFailure(int errCode, String errMsg) {
					LLog.re("onQueryProductDetailFailure","queryItems 商品查询【失败】" + skuItemMap + ", errorCode >>> " + errCode + " errorMessage" + errMsg);
					LLog.reportThirdErrorLog("pay_google", String.valueOf(errCode), "queryItems " + errMsg);
					// A failure delivers an empty Bundle together with the Play error code.
					Bundle bundle = new Bundle();
					try {
						callback.onResult(false, errCode, bundle);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		// Always returns null.
		return null;
	}

	/**
	 * Recovers unfinished Play purchases. First it queries all pending in-app and subscription
	 * purchases. Orders the converter can map go straight to sendPurchasesConfirmRequest; the rest
	 * are priced (from = 3), classified by getLilithPurchasesType and then confirmed. Confirmed
	 * in-app orders are then consumed, while subscriptions are only confirmed.
	 */
	public void refreshUnHandledPurchase(boolean immediate) {
		if(billingManager == null) {
			resetBillingManager();
		}
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				UserManager um = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
				User user = um.getCurrentUser();
				// The pass does nothing until a user with a non-zero app uid is logged in; a later
				// scheduled run tries again.
				if(user == null || user.getAppUid() == 0) {
					return;
				}
				try {
					// 根据服务器返回的订单类型处理消耗型商品
					final SimpleBillingUpdateListener confirmDisposableOrderIdAndTypeListener = new SimpleBillingUpdateListener() {
						@Override
						public void onPurchasesTypeConfirmSuccess(String productType, List<GoogleOrder> googleOrders, List<Purchase> purchaseList) {
							// Of the status-0 orders, those with a server order id are confirmed
							// and then consumed. Those without one are sorted by type value into
							// the OOAP cache and the broadcast lists.
							if(productType.contentEquals("inapp") && GooglePayUtils.isNotEmpty(googleOrders)) {
								List<GoogleOrder> ordersIdRequest = new ArrayList<>();
								List<String> giftProductIds = new ArrayList<>();
								List<String> rewProductIds = new ArrayList<>();
								for(GoogleOrder googleOrder : googleOrders) {
									if(googleOrder.getLilithOrderStatus() == 0) {
										if(!TextUtils.isEmpty(googleOrder.getLilithOrderId())) {
											ordersIdRequest.add(googleOrder);
										} else {
											int proType = googleOrder.getProductTypeValue();
											String productId = googleOrder.getProductId();
											if(proType == 3) { // OOAP商品
												giftProductIds.add(productId);
												if(!ooapCachedOrders.containsKey(productId)) {
													ooapCachedOrders.put(productId, googleOrder);
												}
												LLog.reportTraceLog("onPurchasesTypeConfirmSuccess", "giftProductIds >>> " + productId);
											}
											// Type value 4 also goes into ooapCachedOrders, so
											// consumePurchased can consume it later, but it is
											// broadcast in the separate rew list.
											if(proType == 4) {
												rewProductIds.add(productId);
												if(!ooapCachedOrders.containsKey(productId)) {
													ooapCachedOrders.put(productId, googleOrder);
												}
												LLog.reportTraceLog("onPurchasesTypeConfirmSuccess", "rewProductIds >>> " + rewProductIds);
											}
										}
									}
								}
								// OOAP 缓存商品打点
								if(!ooapCachedOrders.isEmpty()) {
									LLog.reportTraceLog("onPurchasesTypeConfirmSuccess", "onPurchasesTypeConfirmSuccess 缓存ooap商品 数量 >>> " + ooapCachedOrders.size());
									ReportPointHelper.reportOOAPCache("onPurchasesTypeConfirmSuccess", ooapCachedOrders);
								}
								if(!ordersIdRequest.isEmpty()) {
									sendPurchasesConfirmRequest(ordersIdRequest, new SimpleBillingUpdateListener() {
										@Override
										public void onPurchasesConfirmSuccess(List<GoogleOrder> googleOrders, int type) {
											LLog.d(TAG, "refreshUnHandledPurchase 有订单号的商品已经成功消费了  >> " + googleOrders + "==type==" + type);
											consumeDisposableOrderList(googleOrders, null);
										}
									}, GooglePayUtils.TYPE_RECONFIRM);
								}
								// This broadcast goes out on every in-app reply with orders, even
								// when both id lists are empty.
								GooglePayUtils.sendOOAPBroadcast(giftProductIds, rewProductIds);
							}
						}
					};
					// 根据服务器返回的订单类型处理订阅商品
					final SimpleBillingUpdateListener confirmSubOrderIdAndTypeListener = new SimpleBillingUpdateListener() {
						@Override
						public void onPurchasesTypeConfirmSuccess(String productType, List<GoogleOrder> googleOrders, List<Purchase> purchaseList) {
							// Subscription orders need status 0 and a server order id; they are
							// confirmed and never consumed.
							if(productType.contentEquals("subs") && GooglePayUtils.isNotEmpty(googleOrders)) {
								// 订阅 查询之后直接发货；
								List<GoogleOrder> confirmSubsFinishedOrders = new ArrayList<>();
								for(GoogleOrder googleOrder : googleOrders) {
									if(googleOrder.getLilithOrderStatus() == 0 && !TextUtils.isEmpty(googleOrder.getLilithOrderId())) {
										confirmSubsFinishedOrders.add(googleOrder);
										LLog.reportTraceLog("onPurchasesTypeConfirmSuccess", "onPurchasesTypeConfirmSuccess 订阅商品刷新完毕，直接发货商品 >>> " + googleOrder.getLilithOrderId());
									}
								}
								if(!confirmSubsFinishedOrders.isEmpty()) {
									// 直接发货
									sendPurchasesConfirmRequest(confirmSubsFinishedOrders, new SimpleBillingUpdateListener() {
										@Override
										public void onPurchasesConfirmSuccess(List<GoogleOrder> googleOrders, int type) {
											LLog.d(TAG, "refreshUnHandledPurchase 有订单号的订阅 商品已经成功发货了  >> " + googleOrders + "==type==" + type);
										}
									}, GooglePayUtils.TYPE_RECONFIRM);
								}
							}
						}
					};
					// 查询到消耗型商品价格后，向服务器获取订单类型
					final SimpleBillingUpdateListener queryDisposablePriceListener = new SimpleBillingUpdateListener() {
						@Override
						public void onQueryAgainProductSuccess(String productType, final ArrayList<GoogleOrder> googleOrders, List<Purchase> purchaseList) {
							if(GooglePayUtils.isNotEmpty(googleOrders)) {
								getLilithPurchasesType(productType, googleOrders, null, confirmDisposableOrderIdAndTypeListener);
							}
						}
					};
					// 查询到订阅商品价格后，向服务器获取订单类型
					final SimpleBillingUpdateListener querySubPriceListener = new SimpleBillingUpdateListener() {
						@Override
						public void onQueryAgainProductSuccess(String productType, final ArrayList<GoogleOrder> googleOrders, List<Purchase> purchaseList) {
							if(GooglePayUtils.isNotEmpty(googleOrders)) {
								getLilithPurchasesType(productType, googleOrders, null, confirmSubOrderIdAndTypeListener);
							}
						}
					};

					//1. 查询所有的未完成商品；:普通消耗型科目商品； 订阅商品
					billingManager.queryAllUnFinishedPurchases(new SimpleBillingUpdateListener() {
						@Override
						public void onQueryPurchaseFinish(int code, List<Purchase> localPurchaseList, List<Purchase> localSubscriptionList) {
							// Any non-zero code ends the pass silently. Both lists are
							// dereferenced for their sizes, so a zero code must come with non-null
							// lists.
							if(code == 0) {
								LLog.d("refreshUnHandledPurchase", "queryAllUnFinishedPurchases >> success >> 普通商品未发货 >> size = " + localPurchaseList.size() + " 订阅商品未发货 >> size = " + localSubscriptionList.size());
								if(GooglePayUtils.isPurchaseNotEmpty(localPurchaseList)) {
									//1. 解析未完成订单的商品信息；
									final Map<String, GoogleOrder> isDisposableProductIds = new ConcurrentHashMap<>();
									final ArrayList<Purchase> disposablePurchases= new ArrayList<>();
									final List<GoogleOrder> otherProductIds = new ArrayList<>();
									// Whatever the converter puts into otherProductIds is
									// confirmed and then consumed. Whatever it puts into the map,
									// together with disposablePurchases, is priced first. The
									// trailing 1 selects in-app handling, and 2 is used for
									// subscriptions below.
									GooglePayUtils.convertAllFinishedOrReconfirmPurchases(localPurchaseList, otherProductIds, isDisposableProductIds, disposablePurchases, 1);
									if(!otherProductIds.isEmpty()) {
										//2 . 根据orderId 消费科目商品
										sendPurchasesConfirmRequest(otherProductIds, new SimpleBillingUpdateListener() {
											@Override
											public void onPurchasesConfirmSuccess(List<GoogleOrder> googleOrders, int type) {
												consumeDisposableOrderList(googleOrders,null);
											}
										}, GooglePayUtils.TYPE_RECONFIRM);
									}
									if(!isDisposableProductIds.isEmpty()) {
										//3. 根据skuId查询到商品的价格
										billingManager.querySkuDetailAsync("inapp", 3, isDisposableProductIds, disposablePurchases, queryDisposablePriceListener);
									}
								}
								if(GooglePayUtils.isPurchaseNotEmpty(localSubscriptionList)) {
									//1. 解析未完成订单的商品信息；
									final Map<String, GoogleOrder> subSkuProductIds = new ConcurrentHashMap<>();
									final ArrayList<Purchase> subsPurchases= new ArrayList<>();
									final List<GoogleOrder> otherSubOrderIds = new ArrayList<>();
									GooglePayUtils.convertAllFinishedOrReconfirmPurchases(localSubscriptionList, otherSubOrderIds, subSkuProductIds, subsPurchases, 2);
									if(!otherSubOrderIds.isEmpty()) { //根据lilithOrderId更新 所有订阅商品
										sendPurchasesConfirmRequest(otherSubOrderIds, new SimpleBillingUpdateListener() {
											@Override
											public void onPurchasesConfirmSuccess(List<GoogleOrder> googleOrders, int type) {
												LLog.d(TAG, "refreshUnHandledPurchase 有订单号的订阅 商品已经成功发货了  >> " + googleOrders + "==type==" + type);
											}
										}, GooglePayUtils.TYPE_RECONFIRM);
									}
									if(!subSkuProductIds.isEmpty()) { //根据订阅类型+商品skuId 查询商品的价格信息
										billingManager.querySkuDetailAsync("subs", 3, subSkuProductIds, subsPurchases, querySubPriceListener);
									}
								}
							}
						}
					});

				} catch (Exception e) {
					// Only exceptions thrown while setting up the queries reach this handler, and
					// they are logged rather than rethrown.
					LLog.e(TAG, "running refresh is failed");
					LLog.e(TAG, Arrays.toString(e.getStackTrace()));
				}
			}
		};
		// When immediate, one pass runs on the short-task executor. Otherwise any existing
		// schedule is cancelled first and the pass is scheduled with arguments 0 and 5 minutes, so
		// reConsumePurchased replaces the earlier schedule.
		if(immediate) {
			SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(runnable);
		} else {
			SDKRuntime.getInstance().getThreadManager().cancelScheduleExecutorService();
			SDKRuntime.getInstance().getThreadManager().getScheduleExecutor(runnable, 0, 5,TimeUnit.MINUTES);
		}
	}

	/**
	 *   科目商品SKU的购买商品需要根据 lilithOrderId， 对接口返回的lilithOrderStatus 处理
	 * @param billingUpdateListener
	 * @param googleOrder 订单回调服务器返回的order
	 */
	public void consumeDisposableOrder(GoogleOrder googleOrder, BaseBillingUpdateListener billingUpdateListener) {
		if(billingManager == null) {
			resetBillingManager();
		}
		// Returns without calling the listener when the order is null or its product id is empty.
		// The hard-coded product id is consumed regardless of type and status. Otherwise type
		// value 2 is skipped and only status 0 is consumed, and every other case also leaves the
		// listener uncalled.
		if(googleOrder == null) {
			return;
		}
		final String taxReductionId = googleOrder.getProductId();
		if(TextUtils.isEmpty(taxReductionId)) {
			return;
		}
		if(taxReductionId.contentEquals("com.lilithgame.wrapper.t2.rew")) {
			List<GoogleOrder> orderList = new ArrayList<>();
			orderList.add(googleOrder);
			billingManager.consumeDisposableOrder(orderList, billingUpdateListener);
			return;
		}

		// 订阅商品不消耗
		if(googleOrder.getProductTypeValue() == 2) {
			return;
		}
		if(googleOrder.getLilithOrderStatus() == 0) {
			List<GoogleOrder> orderList = new ArrayList<>();
			orderList.add(googleOrder);
			billingManager.consumeDisposableOrder(orderList, billingUpdateListener);
		}
	}

	/**
	 *   科目商品SKU的购买商品需要根据 lilithOrderId
	 * @param consumeFinished
	 */
	public void consumeDisposableOrderList(List<GoogleOrder> consumeFinished, BaseBillingUpdateListener billingUpdateListener) {
		if(billingManager == null) {
			resetBillingManager();
		}
		// Filters with the same type and status rules as consumeDisposableOrder, but without the
		// exception for the hard-coded id. Example: orders with (type 1, status 0), (type 2,
		// status 0) and (type 1, status 1) leave only the first to consume. If none pass, the
		// listener is never called.
		if(GooglePayUtils.isNotEmpty(consumeFinished)) {
			List<GoogleOrder> successOrders = new ArrayList<>();
			for(GoogleOrder googleOrder : consumeFinished) {
				if(googleOrder.getProductTypeValue() != 2 && googleOrder.getLilithOrderStatus() == 0) {
					successOrders.add(googleOrder);
				}
			}
			if(GooglePayUtils.isNotEmpty(successOrders)) {
				billingManager.consumeDisposableOrder(successOrders, billingUpdateListener);
			}
		} else {
			LLog.reportTraceLog("consumeDisposableOrderList", "consumeDisposableOrderList 需要 consume order start >> order is null");
		}
	}
}
