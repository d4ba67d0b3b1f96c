/*
 * Base Activity for the SDK's screens. It applies a shared orientation and an optional override
 * locale, hides system bars for a full-screen window, registers with the runtime's ActivityRecord,
 * and rebroadcasts each lifecycle callback as event code 100. Each lifecycle override calls super
 * first, then logs and notifies; onDestroy instead pops itself from the record before the super
 * call. Orientation and locale are static, so they affect every activity created afterwards, and
 * the locale must be set before creation because attachBaseContext reads it.
 */
package com.galnotra.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.common.util.LLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * A shortcut class for BaseActivity to extend Depending situation you can
 * override methods to do specific job
 * 
 */
public abstract class BaseActivity extends Activity {

	private static final String TAG = "BaseActivity";

	/**
	 * Bit flags read by ActivityRecord.finishAll. The first keeps this activity open, and the
	 * second stops finishAll from reaching any newer activity.
	 */
	public static final int FLAG_DONT_FINISH_ON_FINISH_ALL = 0x1;
	public static final int FLAG_BARRIER_ON_FINISH_ALL = 0x2;

	public static final int ON_CREATE = 0x0;
	public static final int ON_START = 0x1;
	public static final int ON_RESUME = 0x2;
	public static final int ON_PAUSE = 0x3;
	public static final int ON_STOP = 0x4;
	public static final int ON_DESTROY = 0x5;
	public static final int ON_NEW_INTENT = 0x6;
	public static final int ON_ACTIVITY_RESULT = 0x7;

	public static final int ON_REQUEST_PERMISSIONS_RESULT = 0x8;

	/**
	 * bSetContentTransparentWithView is read once in onCreate, so it must be set before
	 * super.onCreate runs.
	 */
	private boolean bHideSystemUI = true;
	private boolean bSetContentTransparentWithView = false;

	// mark the flag of this activity to deal with some event(example: finish
	// all activity...)
	private int mFlag = 0;

	/**
	 * Shared by all instances. With -1, onCreate locks the activity to whichever orientation the
	 * device currently reports.
	 */
	private static int sOrientation = -1;

	protected static Locale sOverrideLocale;

	public static void setOrientation(int orientation) {
		sOrientation = orientation;
		LLog.d(TAG, "orientation set to " + sOrientation);
	}

	public static int getOrientation() {
		return sOrientation;
	}

	public static void setOverrideLocale(Locale newLocale) {
		sOverrideLocale = newLocale;
	}

	/**
	 * setFlag replaces every flag, while addFlag ORs in more; for example, addFlag(0x1) then
	 * addFlag(0x2) leaves mFlag at 0x3.
	 */
	protected void setFlag(int flag) {
		mFlag = flag;
	}

	protected void addFlag(int flag) {
		mFlag = mFlag | flag;
	}

	protected int getFlag() {
		return mFlag;
	}

	/**
	 * Sends only when the concrete class carries NotifyLifeCycle. The payload is code 100, the
	 * full class name, the action and the original arguments, which is the layout
	 * ActivityLifeCycleObserver unpacks.
	 */
	protected void notifyLifeCycle(int action, Object... arrays) {
		NotifyLifeCycle nl = getClass().getAnnotation(NotifyLifeCycle.class);
		if (nl != null) {
			SDKRuntime.getInstance().notifyObservers(100, getClass().getName(), action,
					arrays);
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// On API 24 and later a new context built from the configuration with the locale set is
		// attached. Older versions update the existing Resources in place and attach the original
		// context.
		if (sOverrideLocale != null && Build.VERSION.SDK_INT >= 24) {
			Configuration configuration = newBase.getResources().getConfiguration();
			configuration.setLocale(sOverrideLocale);
			configuration.setLocales(new LocaleList(sOverrideLocale));

			Context context = newBase.createConfigurationContext(configuration);
			super.attachBaseContext(context);
		} else if(sOverrideLocale != null) {
			// < 24 版本做兼容处理
			if (newBase == null) return;

			Resources oldResources = newBase.getResources();
			if (oldResources == null) return;

			Configuration oldConfiguration = oldResources.getConfiguration();
			if (oldConfiguration == null) return;

			oldConfiguration.locale = sOverrideLocale;
			oldResources.updateConfiguration(oldConfiguration, oldResources.getDisplayMetrics());
			super.attachBaseContext(newBase);
		}else{
			super.attachBaseContext(newBase);
		}

	}

	/**
	 * Locks to landscape or portrait as the configuration reports; any other value leaves the
	 * requested orientation unchanged.
	 */
	private void changeOrientation(Configuration newConfig) {
		try {

			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}

			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Runs before super.onCreate so the stored orientation is already cleared on API 26 for
		// translucent or floating windows.
		hookOrientation();

		super.onCreate(savedInstanceState);

		int orientation = sOrientation;

		// A fixed landscape or portrait variant is applied directly, and anything else is locked
		// to the current configuration. Example: sOrientation 0 (landscape) requests 0, while -1
		// on an upright device requests portrait.
		if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE 
				&& orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				&& orientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
				&& orientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
				&& orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
				&& orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
				&& orientation != ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
				&& orientation != ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT) {
			changeOrientation(getResources().getConfiguration());
		} else {
			setRequestedOrientation(sOrientation);
		}
		// used to set content transparent with TransparentView
		if (bSetContentTransparentWithView) {
			View view = new View(this);
			view.setBackgroundColor(Color.TRANSPARENT);
			setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		SDKRuntime.getInstance().getActivityRecord().pushActivity(this);
		LLog.d(this.getClass().getSimpleName(), "onCreate...");
		notifyLifeCycle(ON_CREATE, savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();

		LLog.d(this.getClass().getSimpleName(), "onStart...");
		notifyLifeCycle(ON_START);
	}

	@Override
	protected void onResume() {
		super.onResume();

		LLog.d(this.getClass().getSimpleName(), "onResume...");
		notifyLifeCycle(ON_RESUME);
	}

	@Override
	protected void onPause() {
		super.onPause();

		LLog.d(this.getClass().getSimpleName(), "onPause...");
		notifyLifeCycle(ON_PAUSE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		LLog.d(this.getClass().getSimpleName(), "onStop...");
		notifyLifeCycle(ON_STOP);
	}

	@Override
	protected void onDestroy() {
		SDKRuntime.getInstance().getActivityRecord().popActivity(this);

		super.onDestroy();
		LLog.d(this.getClass().getSimpleName(), "onDestroy...");
		notifyLifeCycle(ON_DESTROY);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LLog.d(this.getClass().getSimpleName(), "onNewIntent...");
		notifyLifeCycle(ON_NEW_INTENT, intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LLog.d(this.getClass().getSimpleName(), "onActivityResult...");
		notifyLifeCycle(ON_ACTIVITY_RESULT, requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		LLog.d(this.getClass().getSimpleName(), "onRequestPermissionsResult...");
		notifyLifeCycle(ON_REQUEST_PERMISSIONS_RESULT, requestCode, permissions, grantResults);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		LLog.d(this.getClass().getSimpleName(), "onWindowFocusChanged: " + hasFocus);
		// Re-hides the system bars each time the window regains focus.
		if (hasFocus) {
			hideSystemUI();
		}
	}

	public static void finishAll() {

	    LLog.d(TAG, "finishAll: ");

		SDKRuntime.getInstance().getActivityRecord().finishAll();
	}

	protected void addObserver(BaseObserver observer) {
		SDKRuntime.getInstance().addObserver(observer);
	}

	protected void addObserver(BaseObserver observer, int priority) {
		SDKRuntime.getInstance().addObserver(observer, priority);
	}

	protected void deleteObserver(BaseObserver observer) {
		SDKRuntime.getInstance().deleteObserver(observer);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	protected boolean isHideSystemUI() {
		return bHideSystemUI;
	}

	protected void setHideSystemUI(boolean hideSystemUI) {
		bHideSystemUI = hideSystemUI;
	}

	protected boolean isSetContentWithTransparentView() {
		return bSetContentTransparentWithView;
	}

	protected void setContentWithTransparentView(boolean transparentView) {
		bSetContentTransparentWithView = transparentView;
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		doAfterSetContentView();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		doAfterSetContentView();

	}

	@Override
	public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		doAfterSetContentView();
	}

	@Override
	public void addContentView(View view, android.view.ViewGroup.LayoutParams params) {
		super.addContentView(view, params);
		doAfterSetContentView();
	}

	/**
	 * Every setContentView and addContentView overload routes here, so the bars are hidden as soon
	 * as content is attached.
	 */
	private void doAfterSetContentView() {
		hideSystemUI();
	}

	protected void hideSystemUI() {
		if (bHideSystemUI && Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			if (window != null) {
				View decor = window.getDecorView();
				if (decor != null) {
					decor.setSystemUiVisibility(getDecorSystemUiVisibility());
				}
			}
		}
	}

	/**
	 * Subclasses may override this to keep some bars. The default hides the status and navigation
	 * bars, lays content behind them, and uses sticky immersive mode.
	 */
	protected int getDecorSystemUiVisibility() {
		return View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	}

	public void hookOrientation() {
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
			fixOrientation();
		}
	}

	private void fixOrientation() {
		try {
			// Sets the private mActivityInfo screenOrientation to -1 by reflection; any failure is
			// printed and the orientation stays as declared.
			Field field = Activity.class.getDeclaredField("mActivityInfo");
			field.setAccessible(true);
			ActivityInfo o = (ActivityInfo) field.get(this);
			if (o != null) {
				o.screenOrientation = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls the hidden ActivityInfo.isTranslucentOrFloating with this activity's Window style
	 * attributes, both reached by reflection, and yields false if any step fails. The TypedArray
	 * is recycled either way.
	 */
	private boolean isTranslucentOrFloating() {
		boolean isTranslucentOrFloating = false;
		TypedArray typedArray = null;
		try {
			Field field = Class.forName("com.android.internal.R$styleable").getDeclaredField("Window");
			field.setAccessible(true);
			int[] ints = (int[]) field.get(null);
			typedArray = ints != null ? obtainStyledAttributes(ints) : null;
			Method m = ActivityInfo.class.getDeclaredMethod("isTranslucentOrFloating", TypedArray.class);
			m.setAccessible(true);
			isTranslucentOrFloating = (boolean) m.invoke(null, typedArray);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (typedArray != null) {
			typedArray.recycle();
		}
		return isTranslucentOrFloating;
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// On API 26 for translucent or floating activities, every request, including the ones
		// onCreate makes, is dropped with a warning unless isSetRequestedOrientation returns true.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
			if (!isSetRequestedOrientation()) {
				LLog.w(TAG, "avoid calling setRequestedOrientation when Oreo.");
				return;
			}
		}

		super.setRequestedOrientation(requestedOrientation);
	}

	/**
	 * Only SENSOR consults the current configuration; otherwise the result is true only for the
	 * four landscape variants, so -1 returns false even when the device is held sideways.
	 */
	public boolean isLandScape() {
		int orientation = sOrientation;

		boolean result = false;


		if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
			int currentOrientation = getResources().getConfiguration().orientation;
			if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				result = true;
			}

			return result;
		}

		if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				|| orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
				|| orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
				|| orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
			result = true;
		}

		return result;
	}

	/**
	 * Override to return true to let orientation requests through in the API 26 case above.
	 */
	public boolean isSetRequestedOrientation() {
		return false;
	}

}
