/*
 * Keeps the open page behind a weak reference, so a finished activity can still be collected,
 * along with the time the page last stopped. Every method locks the instance, so page callbacks
 * and other threads see one consistent state. init, attach and detach record events in Tracker.
 */
package sh.lilith.lilithpsp;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Tracks the open customer-service page (one at a time) and when it last stopped.
 */
public class LifecycleManager {

    private static final LifecycleManager INSTANCE = new LifecycleManager();

    private WeakReference<Activity> current = new WeakReference<>(null);
    private boolean initialized;
    private long lastStopTime;

    public static LifecycleManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init() {
        // Only the first init records the start event; later calls change nothing.
        if (!initialized) {
            initialized = true;
            Tracker.getInstance().track("PSP page lifecycle started");
        }
    }

    public synchronized void attach(Activity activity) {
        current = new WeakReference<>(activity);
        Tracker.getInstance().track("PSP page opened");
    }

    public synchronized void onStop() {
        lastStopTime = System.currentTimeMillis();
    }

    public synchronized void detach(Activity activity) {
        // Compares by identity, so a late detach from an older page leaves a newer attached page
        // in place.
        if (current.get() == activity) {
            current = new WeakReference<>(null);
            Tracker.getInstance().track("PSP page closed");
        }
    }

    /** The open page, or null. */
    public synchronized Activity getCurrentActivity() {
        return current.get();
    }

    public synchronized boolean isPageShowing() {
        Activity activity = current.get();
        // A finishing page counts as not showing even before detach clears it.
        return activity != null && !activity.isFinishing();
    }

    public synchronized long getLastStopTime() {
        return lastStopTime;
    }
}
