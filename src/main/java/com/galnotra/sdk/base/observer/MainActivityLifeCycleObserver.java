/*
 * Maps event 101 to main-activity lifecycle hooks. The Integer at index 0 picks start (1), resume
 * (2), pause (3) or stop (4), and any other value is ignored. onUpdate is final, so subclasses
 * react only by overriding the four empty hooks.
 */
package com.galnotra.sdk.base.observer;

public abstract class MainActivityLifeCycleObserver extends BaseObserver {



    @Override
    public final void onUpdate(int id, Object[] data) {
        switch (id) {
            case 101:
                if (data == null || data.length < 1) {
                    return;
                }
                // A non-Integer element throws ClassCastException here, which BaseObserver.update
                // catches only when delivery is synchronous.
                int activityState = (int) data[0];
                switch (activityState) {
                    case 1:
                        onMainActivityStart();
                        break;
                    case 2:
                        onMainActivityResume();
                        break;
                    case 3:
                        onMainActivityPause();
                        break;
                    case 4:
                        onMainActivityStop();
                        break;
                }
                break;
        }
    }

    protected void onMainActivityStart() {
    }

    protected void onMainActivityResume() {

    }

    protected void onMainActivityStop() {

    }

    protected void onMainActivityPause() {

    }
}
