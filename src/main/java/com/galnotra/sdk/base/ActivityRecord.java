/*
 * Keeps an ordered list of live BaseActivity instances, oldest first, held through soft references
 * so the list alone does not keep them alive. BaseActivity pushes itself in onCreate and pops
 * itself in onDestroy. Reads work on a snapshot copied under the object lock, so finish calls run
 * outside it, and the top activity is the last entry still reachable.
 */
package com.galnotra.sdk.base;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityRecord implements LifeCycleInterface {

	private final List<SoftReference<BaseActivity>> mActivityList = Collections.synchronizedList(new ArrayList<SoftReference<BaseActivity>>());

	public synchronized void pushActivity(BaseActivity activity) {
		if (activity != null) {
			mActivityList.add(new SoftReference<>(activity));
		}
	}

	public synchronized void popActivity(BaseActivity activity) {
		if (activity != null) {
			for (int i = 0; i < mActivityList.size(); i++) {
				SoftReference<BaseActivity> reference = mActivityList.get(i);
				if (reference == null) {
					continue;
				}

				BaseActivity ac = reference.get();
				// Removing by index and stepping i back keeps the loop on the element that shifted
				// into the freed slot, so every matching entry is removed, not only the first.
				if (ac == activity) {
					mActivityList.remove(i);
					i--;
				}
			}
		}
	}

	public void finishAll() {
		List<BaseActivity> activityList = new ArrayList<>();
		copyList(activityList);

		for (BaseActivity activity : activityList) {
			if (activity == null) {
				continue;
			}

			int flag = activity.getFlag();
			if ((flag & BaseActivity.FLAG_DONT_FINISH_ON_FINISH_ALL) != BaseActivity.FLAG_DONT_FINISH_ON_FINISH_ALL) {
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}

			// A barrier flag ends the sweep right after this activity, leaving every newer
			// activity open.
			if ((flag & BaseActivity.FLAG_BARRIER_ON_FINISH_ALL) == BaseActivity.FLAG_BARRIER_ON_FINISH_ALL) {
				break;
			}
		}
	}

	public BaseActivity getTopActivity() {
		List<BaseActivity> activityList = new ArrayList<>();
		copyList(activityList);

		if (activityList.isEmpty()) {
			return null;
		}

		return activityList.get(activityList.size() - 1);
	}

	private void copyList(List<BaseActivity> list) {
		if (list == null) {
			return;
		}

		synchronized (this) {
			for (SoftReference<BaseActivity> reference : mActivityList) {
				if (reference == null) {
					continue;
				}

				BaseActivity activity = reference.get();
				if (activity != null) {
					list.add(activity);
				}
			}
		}
	}

	@Override
	public void onCreate() {
		
	}

	@Override
	public void onDestroy() {
		synchronized (this) {
			mActivityList.clear();
		}
	}
	
}
