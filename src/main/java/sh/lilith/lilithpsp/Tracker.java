package sh.lilith.lilithpsp;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the page's trace events (with their time) for the debug panel and the log.
 */
public class Tracker {

    private static final String TAG = "LilithPSP";
    private static final Tracker INSTANCE = new Tracker();

    private final List<String> events = new ArrayList<>();

    public static Tracker getInstance() {
        return INSTANCE;
    }

    public synchronized void track(String event) {
        events.add(System.currentTimeMillis() + " " + event);
        Log.d(TAG, "track: " + event);
    }

    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }
}
