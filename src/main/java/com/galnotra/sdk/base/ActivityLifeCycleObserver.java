/*
 * Turns lifecycle event code 100, sent by BaseActivity.notifyLifeCycle, back into callbacks named
 * like Activity methods, so a subclass can follow an activity's lifecycle without being that
 * activity. The payload carries the activity's class name, an action code from BaseActivity's ON_
 * constants, and an optional inner array holding the original method arguments. A non-empty class
 * name given to the constructor limits events to that class, while a null or empty one accepts
 * every activity.
 */
package com.galnotra.sdk.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.observer.BaseObserver;

/**
 * A shortcut class for update the lifecycle of Activity
 *
 */
public abstract class ActivityLifeCycleObserver extends BaseObserver {

	private static final String TAG = "LifeCycleObserver";
    private String mClassName;

    public ActivityLifeCycleObserver(String cls) {
        mClassName = cls;
    }

    @Override
	public final void onUpdate(int what, Object[] arrays) {

        switch (what) {
            case 100:
				if (arrays != null && arrays.length >= 2) {
					String className = (String) arrays[0];
					
					// With mClassName set to one activity's full class name, an event from any
					// other class, or one carrying a null name, returns here without calling a
					// hook.
					if (!TextUtils.isEmpty(mClassName) && (className == null || !className.equals(mClassName))) {
						return;
					}
					
					int actionCode = (Integer) arrays[1];
					Object[] methodArrays = null;
					// The inner argument array is optional; without it the hooks below still run,
					// with null or zero defaults.
					if (arrays.length >= 3) {
						methodArrays = (Object[]) arrays[2];
					}

					switch (actionCode) {
						case BaseActivity.ON_CREATE:
							Bundle bundle = null;
							if (methodArrays != null && methodArrays.length > 0) {
								bundle = (Bundle) methodArrays[0];
							}
							onCreate(bundle);
							break;
						case BaseActivity.ON_DESTROY:
							onDestroy();
							break;

						case BaseActivity.ON_NEW_INTENT:
							Intent intent = null;
							if (methodArrays != null && methodArrays.length > 0) {
								intent = (Intent) methodArrays[0];
							}
							onNewIntent(intent);
							break;

						case BaseActivity.ON_PAUSE:
							onPause();
							break;

						case BaseActivity.ON_RESUME:
							onResume();
							break;

						case BaseActivity.ON_START:
							onStart();
							break;

						case BaseActivity.ON_STOP:
							onStop();
							break;

						case BaseActivity.ON_ACTIVITY_RESULT:
							int requestCode = 0;
							int resultCode = 0;
							Intent data = null;

							// The three arguments are read only when at least three are present.
							// Otherwise the hook runs with request and result codes of 0 and a
							// null Intent.
							if (methodArrays != null && methodArrays.length > 2) {
								requestCode = (Integer) methodArrays[0];
								resultCode = (Integer) methodArrays[1];
								data = (Intent) methodArrays[2];
							}

							onActivityResult(requestCode, resultCode, data);
							break;
						case BaseActivity.ON_REQUEST_PERMISSIONS_RESULT:
							int pRequestCode = 0;
							String[] permissions = null;
							int[] grantResults = null;
							if (methodArrays != null && methodArrays.length > 2) {
								pRequestCode = (Integer) methodArrays[0];
								permissions = (String[]) methodArrays[1];
								grantResults = (int[]) methodArrays[2];
							}

							onRequestPermissionsResult(pRequestCode, permissions, grantResults);
							break;

						default:
							return;
					}
				}
			default:
			    break;
		}
		
	}
	
	protected void onCreate(Bundle bundle) {
	}

	protected void onStart() {
	}

	protected void onResume() {
	}

	protected void onPause() {
	}

	protected void onStop() {
	}

	protected void onDestroy() {
	}

	protected void onNewIntent(Intent intent) {

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	protected void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
	}

}
