/*
 * Runs Twitter sign-in as a three-step OAuth flow and also shares text or photos. doPreLogin asks
 * ThirdAuthHandler for a request token; the first observer success has no user_id, so it stores
 * the token secret and opens AuthWebActivity. The callback URL returns through the lifecycle
 * observer to handleActivityResult, which sends the verifier, token and secret back to the
 * handler; the second success stores the user id and token|_|secret and finishes pre-login.
 * Sharing uses the same lifecycle observer to get the picker result and to report success when the
 * user comes back.
 */
package com.galnotra.sdk.base.strategy.login.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galnotra.sdk.R;
import com.galnotra.sdk.account.base.handler.ThirdAuthHandler;
import com.galnotra.sdk.account.base.observer.ThirdAuthObserver;
import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.handler.HandlerCenter;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.BitmapUtils;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * twitter登录策略
 *
 * 登录步骤如下：
 * .获取oauth_token和oauth_token_secret(由SDK获取)
 * .获取oauth_token_verifier(WebActivity回调)
 * .获取用户信息
 */
public class TwitterLoginStrategy extends BaseLoginStrategy {
	private static final String TAG = "TwitterLoginStrategy";

	/**
	 * Also returned by getLoginInfo; it carries the caller's extras plus player_id and pass.
	 */
	private final Map<String, String> mLocalLoginInfo = new HashMap<>(); // 存储当前策略的登录信息
	private       Activity              mActivity;
	/**
	 * Request codes that tell the auth page's result from the image picker's result in
	 * handleActivityResult.
	 */
	private static final int TWITTER_REQUEST_CODE = 50001;
	/**
	 * Replaced on each doAction; the share paths report their results through it.
	 */
	private ActionListener mActionListener;
	private static final int TWIITER_SHARE_CODE    = 50010;
	private ThirdAuthHandler mHandler = null;

	/**
	 * Request-token secret saved from the first handler success; it must be non-empty before the
	 * verifier can be exchanged.
	 */
	private String oAtuhTokenSecret             = "";
	/**
	 * Set once a share screen has been launched, so the lifecycle observer can report success when
	 * the user returns.
	 */
	private boolean   goShare                         = false;
	/**
	 * 如果是分享，在onResume会回调。过滤第一次的onResume
	 */
	private boolean   isFirstResume                   = true;
	private String    shareText;

	protected TwitterLoginStrategy(Activity context, LoginType type, BaseLoginStrategy.PreLoginListener listener) {
		super(context, type, listener);
		mActivity = context;

		goShare = false;
		// Fetched from the runtime's handler registry; both token calls go through it and answer
		// via mThirdAuthObserver.
		mHandler = (ThirdAuthHandler) SDKRuntime.getInstance()
		                                        .getHandler(HandlerCenter.THIRD_AUTH_HANDLER);

		// The lifecycle observer is only built when an activity is given, and it is keyed by that
		// activity's class name.
		if (context != null) {
			mActivityLifeCycleObserver = new ActivityLifeCycleObserver(
					context.getClass().getName()) {

				@Override
				protected void onActivityResult(int requestCode, int resultCode, Intent data) {
					// The result is handled before the base observer sees it.
					handleActivityResult(requestCode, resultCode, data);
					super.onActivityResult(requestCode, resultCode, data);
				}

				@Override
				protected void onResume() {
					// A resume while goShare is set counts as the return from the share screen,
					// except for the first resume this observer sees.
					if (goShare) {
						//如果是分享，直接在这里回调分享成功
						if (!isFirstResume) {
							mActionListener.onResult(true, 0,
							                         null);
							goShare = false;
						}
					}
					isFirstResume = false;
				}

				@Override
				protected void onDestroy() {
					// The observer removes itself when the host activity is destroyed.
					if (mActivityLifeCycleObserver != null) {
						SDKRuntime.getInstance().deleteObserver(mActivityLifeCycleObserver);
					}
				}
			};

		}

	}

	private void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// 授权页面回调
		if (requestCode == TWITTER_REQUEST_CODE) {
			// 0 is RESULT_CANCELED (back button or no URL) and -1 is RESULT_OK; cancel reports
			// -20, which shows no message, and any other result code sends no callback.
			if (resultCode == 0) {
				notifyPreLoginFinish(false, -20,
				                     mLocalLoginInfo);
			} else if (resultCode == -1) {
				LLog.d(TAG, "onActivityResult: OK");
				if (data.hasExtra(AuthWebActivity.EXTRA_CALLBACK)) {
					String callbackUrl = data.getStringExtra(AuthWebActivity.EXTRA_CALLBACK);
					LLog.d(TAG, "callbackUrl received");

					Uri uri = Uri.parse(callbackUrl);
					// The verifier and token must both be in the query, and the saved secret must
					// be present; otherwise the attempt fails with 10026300.
					if (uri.getQueryParameterNames().contains(ThirdConstants.TWITTER_AUTH_VERIFIER) &&
							uri.getQueryParameterNames().contains(ThirdConstants.TWITTER_AUTH_TOKEN) && !TextUtils.isEmpty(oAtuhTokenSecret)) {
						String oAuthVerifier = uri.getQueryParameter(ThirdConstants.TWITTER_AUTH_VERIFIER);
						String oAuthToekn = uri.getQueryParameter(ThirdConstants.TWITTER_AUTH_TOKEN);
						// The observer was removed when the page opened, so it is added again to
						// receive the user-id result.
						SDKRuntime.getInstance().addObserver(mThirdAuthObserver);
						mHandler.getTwitterUserId(oAuthVerifier, oAuthToekn, oAtuhTokenSecret);
					} else {
						notifyPreLoginFinish(false, 10026300,
						                     mLocalLoginInfo);
						LLog.reportThirdErrorLog("login_twitter", String.valueOf(10026300), "");
					}
				} else {
					// An OK result without a callback URL fails with 10026301.
					notifyPreLoginFinish(false, 10026301,
					                     mLocalLoginInfo);
					LLog.reportThirdErrorLog("login_twitter", String.valueOf(10026301), "");
				}
			}
		} else if (requestCode == TWIITER_SHARE_CODE) {
			// A canceled picker returns no data, which ends the share with -1.
			if (data != null) {
				Uri uri = data.getData();
				// The picked content URI is turned into a file path for the share helper.
				String path = BitmapUtils.getRealPathFromUri(getActivity(), uri);
				sharePhoto(getActivity(), shareText, path);
			}else{
				mActionListener.onResult(false, -1, null);
				LLog.reportThirdErrorLog("share_twitter", String.valueOf(-1), "");
			}

		}
	}

	@Override
	public String getLoginName() {
		// Uses the localized Twitter name when an activity is available, else the base name.
		Activity activity = getActivity();
		if (activity != null) {
			return activity.getResources().getString(R.string.lilith_sdk_twitter_login_name);
		}
		return super.getLoginName();
	}

	@Override
	public Map<String, String> getLoginInfo() {
		return mLocalLoginInfo;
	}

	@Override
	protected void doPreLogin(Map<String, String> extraParams) {
		// Registered first so the auth page's activity result reaches handleActivityResult;
		// notifyPreLoginFinish removes it again.
		SDKRuntime.getInstance().addObserver(mActivityLifeCycleObserver,
		                                     BaseObserver.TYPE_CURRENT_THREAD_SYNC);

		if (extraParams != null) {
			mLocalLoginInfo.putAll(extraParams);
		}
		// Without an activity the attempt fails at once with -1.
		if (getActivity() == null) {
			notifyPreLoginFinish(false, -1, mLocalLoginInfo);
			return;
		}
		// The dialog is dismissed by mThirdAuthObserver on success or failure.
		showLoadingDialog(mActivity, mActivity.getString(R.string.lilith_sdk_abroad_connecting));
		SDKRuntime.getInstance().addObserver(mThirdAuthObserver);
		// The request token arrives through mThirdAuthObserver, whose first success opens the auth
		// page.
		mHandler.getTwittwerToken();

	}

	@Override
	protected void notifyPreLoginFinish(final boolean isSuccess, final int errCode,
	                                    final Map<String, String> extraParams) {
		// Each result, success or failure, unregisters the lifecycle observer.
		if (mActivityLifeCycleObserver != null) {
			SDKRuntime.getInstance().deleteObserver(mActivityLifeCycleObserver);
		}
		if (!isSuccess && mHandlePreLoginErr) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Activity activity = getActivity();
					if (activity == null) {
						return;
					}
					// -20 comes from a canceled auth page and shows no message; any other code
					// goes to the common error handler.
					switch (errCode) {
						case -20: {
							break;
						}
						default:
							CommonWidgetUtils.handleCommonError(activity, errCode);
							break;
					}
				}
			});
		}
		super.notifyPreLoginFinish(isSuccess, errCode, extraParams);
	}

	public void startAuthrActivity(Activity activity, String authUrl, String title) {
		// An empty URL or a null activity returns without any callback, leaving the attempt
		// unfinished.
		if (TextUtils.isEmpty(authUrl) || activity == null) {
			return;
		}
		Intent intent = new Intent(activity, AuthWebActivity.class);
		intent.putExtra(AuthWebActivity.EXTRA_URL, authUrl);
		if (!TextUtils.isEmpty(title)) {
			intent.putExtra(AuthWebActivity.EXTRA_CUSTOM_TITLE, title);
		}
		// The auth observer stays off while the page is open and is re-added only when a usable
		// callback URL comes back.
		SDKRuntime.getInstance()
		          .deleteObserver(mThirdAuthObserver);
		// The result goes to the host activity, and from there through the lifecycle observer to
		// handleActivityResult.
		activity.startActivityForResult(intent, TWITTER_REQUEST_CODE);
	}

	@Override
	public void doAction(int actionCode, Bundle bundle, final ActionListener listener) {
		this.mActionListener = listener;
		// The share path needs the picker result and the return to the activity too.
		SDKRuntime.getInstance().addObserver(mActivityLifeCycleObserver, BaseObserver.TYPE_CURRENT_THREAD_SYNC);
		switch (actionCode) {
			// Codes 10 and 11 share one path; share tells photo (10) from text (11), and any other
			// code fails with -1.
			case 10:

			case 11: {
				share(actionCode, bundle);
				break;
			}
			default:
				if (listener != null) {
					listener.onResult(false, -1, null);
				}
				break;
		}
	}

	/**
	 * 处理分享
	 */
	private void share(int actionCode, Bundle bundle) {
		goShare = false;
		// A photo share without a file path opens the image picker; its result comes back under
		// TWIITER_SHARE_CODE and is then shared with the saved text.
		if (actionCode == 10) {
			// Kept in a field so the text survives the picker round trip.
			shareText = bundle.getString("share_text");
			final String photoPath = bundle.getString("share_file_path");
			if (photoPath == null || photoPath.length() == 0) {
				// 为空调用相册选图
				BitmapUtils.startImagePicker(getActivity(), TWIITER_SHARE_CODE);
			} else {
				sharePhoto(getActivity(), shareText, photoPath);
			}
		} else {
			String content = bundle.getString("share_text");
			// Set before launching, so the next counted resume reports success; if the helper
			// cannot launch, failure is reported at once.
			goShare = true;
			if (!TwitterShareHelper.getInstance().shareTextOnTwitter(getActivity(), content)) {
				mActionListener.onResult(false, -1, null);
			}
		}
	}

	private void sharePhoto(Context context, String content, String photoPath) {
		// Marks a share in progress so the return to the activity counts as success.
		goShare = true;
		if (!TwitterShareHelper.getInstance().sharePhotoOnTwitter(context, content,
		                                                          photoPath)) {
			mActionListener.onResult(false, -1, null);
		}
	}

	/**
	 * Handles both handler calls; the presence of user_id tells the final user-id reply from the
	 * request-token reply.
	 */
	private final ThirdAuthObserver mThirdAuthObserver = new ThirdAuthObserver() {
		@Override
		protected void onSuccess(Map<String, String> extraInfo, JSONObject userObj) {
			try {
				dismissLoadingDialog();
				// A reply with user_id is the result of the verifier exchange and ends the login.
				if (userObj.has(ThirdConstants.TWITTER_AUTH_USERID)) {
					String oAuthToken = userObj.optString(ThirdConstants.TWITTER_AUTH_TOKEN);
					String oAuthUserId = userObj.optString(ThirdConstants.TWITTER_AUTH_USERID);
					String oAuthTokenSecre = userObj.optString(ThirdConstants.TWITTER_AUTH_TOKEN_SECRET);

					mLocalLoginInfo.put("player_id", oAuthUserId);
					// Token and secret are joined with "|_|", so token "a" and secret "b" give
					// "a|_|b".
					mLocalLoginInfo.put("pass", oAuthToken + "|_|" + oAuthTokenSecre);

					// The bundle uses its own keys for the same id and token pair.
					mExtraInfo.putString("third_party_open_id", oAuthUserId);
					mExtraInfo.putString("third_party_access_token", oAuthToken + "|_|" + oAuthTokenSecre);


					//登录结束后，删除observer
					SDKRuntime.getInstance()
							.deleteObserver(mThirdAuthObserver);

					notifyPreLoginFinish(true, 0, mLocalLoginInfo);
				} else {
					String oAuthToken = userObj.optString(ThirdConstants.TWITTER_AUTH_TOKEN);
					// The secret is saved here because the callback URL only carries the token and
					// verifier.
					oAtuhTokenSecret = userObj.optString(ThirdConstants.TWITTER_AUTH_TOKEN_SECRET);
					// Builds the auth URL followed by "?oauth_token=" and the token; a token "abc"
					// adds "?oauth_token=abc".
					String authUrl = String.format("%s?%s=%s",
					                               ThirdConstants.TWITTER_AUTH_URL,
					                               ThirdConstants.TWITTER_AUTH_TOKEN,
					                               oAuthToken);
					startAuthrActivity(mActivity, authUrl, "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onFail(Map<String, String> extraInfo, int errCode) {
			// Either handler step can fail here; the observer is removed and the error code is
			// passed on.
			dismissLoadingDialog();
			SDKRuntime.getInstance()
					.deleteObserver(mThirdAuthObserver);
			notifyPreLoginFinish(false, errCode, mLocalLoginInfo);
		}
	};

	/**
	 * Key names shared by the callback-URL parsing in handleActivityResult and the JSON reading in
	 * mThirdAuthObserver.
	 */
	private interface ThirdConstants {
		/**
		 * 授权地址
		 */
		String TWITTER_AUTH_URL = "https://api.twitter.com/oauth/authenticate";

		/**
		 * 授权token
		 */
		String TWITTER_AUTH_TOKEN = "oauth_token";

		/**
		 * 授权Secret
		 */
		String TWITTER_AUTH_TOKEN_SECRET = "oauth_token_secret";

		/**
		 * 授权verifier
		 */
		String TWITTER_AUTH_VERIFIER = "oauth_verifier";

		/**
		 * user_id
		 */
		String TWITTER_AUTH_USERID = "user_id";
	}

}
