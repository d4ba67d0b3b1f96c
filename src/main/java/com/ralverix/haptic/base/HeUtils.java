package com.ralverix.haptic.base;

import android.util.Log;

import com.ralverix.haptic.he.model.HePattern;
import com.ralverix.haptic.he.model.HePattern.Entry;
import com.ralverix.haptic.he.model.HePattern.Event;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The HE haptic format and its transformations. Times are milliseconds.
 * <pre>
 * version 1: {"Metadata":{"Version":1},"Pattern":[EVENT, ...]}
 * version 2: {"Metadata":{"Version":2},"PatternList":[{"AbsoluteTime":t,"Pattern":[EVENT, ...]}, ...]}
 * EVENT:     {"Event":{"Type":"continuous"|"transient","RelativeTime":t,"Duration":d,
 *                      "Parameters":{"Intensity":0..100,"Frequency":0..100}}}
 * </pre>
 * Event times count from the start of their pattern (version 1) or entry (version 2). A transient
 * event lasts {@link #TRANSIENT_DURATION} ms whatever its Duration; a continuous event without a
 * positive Duration is dropped. Missing values: RelativeTime 0, Intensity 100, Frequency 50;
 * values out of range are clamped. Input that is not an object of version 1 or 2 is invalid: the
 * transformations return it unchanged, the readers give null, -1 or 0.
 */
public final class HeUtils {

    public static boolean DEBUG = false;

    private static final String TAG = "HeUtils";

    public static final int TRANSIENT_DURATION = 50;

    private HeUtils() {
    }

    /** Metadata.Version, or -1 when the text is not such an object. */
    public static int getVersion(String he) {
        if (he == null) {
            return -1;
        }
        try {
            return new JSONObject(he).getJSONObject("Metadata").getInt("Version");
        } catch (JSONException e) {
            return -1;
        }
    }

    /** The pattern, or null for invalid input. */
    public static HePattern parseHe(String he) {
        int version = getVersion(he);
        if (version != 1 && version != 2) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(he);
            List<Entry> entries = new ArrayList<>();
            if (version == 1) {
                entries.add(new Entry(0, readEvents(root.optJSONArray("Pattern"))));
            } else {
                JSONArray list = root.optJSONArray("PatternList");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    if (item != null) {
                        entries.add(new Entry(Math.max(0, item.optInt("AbsoluteTime", 0)),
                                readEvents(item.optJSONArray("Pattern"))));
                    }
                }
            }
            return new HePattern(version, entries);
        } catch (JSONException e) {
            Log.w(TAG, "parseHe: " + e);
            return null;
        }
    }

    /** Same as {@link #parseHe(String)}. */
    public static HePattern loadHe(String he) {
        return parseHe(he);
    }

    /** Time from 0 to the end of the last event; 0 for invalid input. */
    public static int calculateDuration(String he) {
        HePattern pattern = parseHe(he);
        return pattern == null ? 0 : pattern.getDuration();
    }

    /** Same as {@link #calculateDuration(String)}. */
    public static int getDuration(String he) {
        return calculateDuration(he);
    }

    /** A version 1 pattern as version 2 (one entry at time 0); other input unchanged. */
    public static String convertHe1ToHe2(String he) {
        HePattern pattern = parseHe(he);
        if (pattern == null || pattern.getVersion() != 1) {
            return he;
        }
        return write(2, pattern.getEntries());
    }

    /**
     * The same version with every value written out: entries in time order, events in time order
     * within them, entries without events dropped.
     */
    public static String normalize(String he) {
        HePattern pattern = parseHe(he);
        if (pattern == null) {
            return he;
        }
        List<Entry> entries = new ArrayList<>();
        for (Entry entry : pattern.getEntries()) {
            if (!entry.events.isEmpty()) {
                entries.add(new Entry(entry.absoluteTime, sortedEvents(entry.events)));
            }
        }
        return write(pattern.getVersion(), sortedEntries(entries));
    }

    /**
     * The pattern list that the player plays entry by entry: version 2, each entry starting at its
     * first event (so that event has RelativeTime 0), entries in time order.
     */
    public static String toPatternList(String he) {
        HePattern pattern = parseHe(he);
        if (pattern == null) {
            return he;
        }
        List<Entry> entries = new ArrayList<>();
        for (Entry entry : pattern.getEntries()) {
            if (entry.events.isEmpty()) {
                continue;
            }
            int first = Integer.MAX_VALUE;
            for (Event e : entry.events) {
                first = Math.min(first, e.relativeTime);
            }
            List<Event> events = new ArrayList<>();
            for (Event e : entry.events) {
                events.add(new Event(e.type, e.relativeTime - first, e.duration, e.intensity, e.frequency));
            }
            entries.add(new Entry(entry.absoluteTime + first, sortedEvents(events)));
        }
        return write(2, sortedEntries(entries));
    }

    /**
     * Keeps at least interval ms between the end of an entry and the start of the next: a later
     * entry that would start sooner is moved back (and everything after it with it). A negative
     * interval leaves the list unchanged.
     */
    public static String applyInterval(String patternList, int interval) {
        HePattern pattern = parseHe(patternList);
        if (interval < 0 || pattern == null) {
            return patternList;
        }
        List<Entry> entries = new ArrayList<>();
        int shift = 0;
        int previousEnd = -1;
        for (Entry entry : sortedEntries(pattern.getEntries())) {
            int start = entry.absoluteTime + shift;
            if (previousEnd >= 0 && start < previousEnd + interval) {
                shift += previousEnd + interval - start;
                start = previousEnd + interval;
            }
            entries.add(new Entry(start, entry.events));
            previousEnd = start + entry.getDuration();
        }
        return write(pattern.getVersion(), entries);
    }

    /**
     * Every time divided by speedMultiple (2 plays twice as fast); transient events keep their
     * length. A speed that is not positive leaves the pattern unchanged.
     */
    public static String applySpeedMultiple(String he, float speedMultiple) {
        HePattern pattern = parseHe(he);
        if (pattern == null || speedMultiple <= 0) {
            return he;
        }
        return scale(pattern, 1.0 / speedMultiple);
    }

    /**
     * Every time stretched or shrunk by durationMs / duration, so the pattern lasts durationMs
     * (less the change a transient event at the end would have had: transients keep their length).
     */
    public static String fitToDuration(String he, int durationMs) {
        HePattern pattern = parseHe(he);
        if (pattern == null || durationMs <= 0 || pattern.getDuration() <= 0) {
            return he;
        }
        return scale(pattern, durationMs / (double) pattern.getDuration());
    }

    /**
     * What is left to play from positionMs, as a version 2 list whose time 0 is positionMs: events
     * that ended are dropped, a continuous event under way is cut to its remaining part, a
     * transient event under way is dropped. "" when nothing is left, null for invalid input.
     */
    public static String getHeFromPosition(String patternList, int positionMs) {
        HePattern pattern = parseHe(patternList);
        if (pattern == null) {
            return null;
        }
        int position = Math.max(0, positionMs);
        List<Entry> entries = new ArrayList<>();
        for (Entry entry : pattern.getEntries()) {
            int newAbsolute = Math.max(0, entry.absoluteTime - position);
            List<Event> events = new ArrayList<>();
            for (Event e : entry.events) {
                int start = entry.absoluteTime + e.relativeTime;
                int end = start + e.duration;
                if (end <= position || (start < position && HePattern.TYPE_TRANSIENT.equals(e.type))) {
                    continue;
                }
                int newStart = Math.max(start, position);
                events.add(new Event(e.type, newStart - position - newAbsolute, end - newStart,
                        e.intensity, e.frequency));
            }
            if (!events.isEmpty()) {
                entries.add(new Entry(newAbsolute, sortedEvents(events)));
            }
        }
        if (entries.isEmpty()) {
            return "";
        }
        return write(2, sortedEntries(entries));
    }

    /** The file's text (UTF-8), or null when it can't be read. */
    public static String readHeFile(File file) {
        if (file == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.w(TAG, "readHeFile: " + e);
            return null;
        }
    }

    /** Writes content to path (debug dumps); failures are only logged. */
    public static void writeToFile(String path, String content) {
        if (path == null || content == null) {
            return;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.w(TAG, "writeToFile: " + e);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static List<Event> readEvents(JSONArray pattern) {
        List<Event> events = new ArrayList<>();
        for (int i = 0; pattern != null && i < pattern.length(); i++) {
            JSONObject item = pattern.optJSONObject(i);
            JSONObject event = item == null ? null : item.optJSONObject("Event");
            if (event == null) {
                continue;
            }
            String type = HePattern.TYPE_TRANSIENT.equalsIgnoreCase(event.optString("Type"))
                    ? HePattern.TYPE_TRANSIENT : HePattern.TYPE_CONTINUOUS;
            int duration = HePattern.TYPE_TRANSIENT.equals(type)
                    ? TRANSIENT_DURATION : event.optInt("Duration", 0);
            if (duration <= 0) {
                continue;
            }
            JSONObject parameters = event.optJSONObject("Parameters");
            int intensity = parameters == null ? 100 : parameters.optInt("Intensity", 100);
            int frequency = parameters == null ? 50 : parameters.optInt("Frequency", 50);
            events.add(new Event(type, Math.max(0, event.optInt("RelativeTime", 0)), duration,
                    clamp(intensity, 0, 100), clamp(frequency, 0, 100)));
        }
        return events;
    }

    private static String scale(HePattern pattern, double factor) {
        List<Entry> entries = new ArrayList<>();
        for (Entry entry : pattern.getEntries()) {
            List<Event> events = new ArrayList<>();
            for (Event e : entry.events) {
                int duration = HePattern.TYPE_TRANSIENT.equals(e.type)
                        ? e.duration : Math.max(1, (int) Math.round(e.duration * factor));
                events.add(new Event(e.type, (int) Math.round(e.relativeTime * factor), duration,
                        e.intensity, e.frequency));
            }
            entries.add(new Entry((int) Math.round(entry.absoluteTime * factor), events));
        }
        return write(pattern.getVersion(), entries);
    }

    private static List<Event> sortedEvents(List<Event> events) {
        List<Event> sorted = new ArrayList<>(events);
        Collections.sort(sorted, new Comparator<Event>() {
            @Override
            public int compare(Event a, Event b) {
                return Integer.compare(a.relativeTime, b.relativeTime);
            }
        });
        return sorted;
    }

    private static List<Entry> sortedEntries(List<Entry> entries) {
        List<Entry> sorted = new ArrayList<>(entries);
        Collections.sort(sorted, new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                return Integer.compare(a.absoluteTime, b.absoluteTime);
            }
        });
        return sorted;
    }

    /**
     * Writes entries as the given version; version 1 puts every event in one pattern, timed from
     * 0.
     */
    private static String write(int version, List<Entry> entries) {
        try {
            JSONObject root = new JSONObject();
            root.put("Metadata", new JSONObject().put("Version", version));
            if (version == 1) {
                List<Event> events = new ArrayList<>();
                for (Entry entry : entries) {
                    for (Event e : entry.events) {
                        events.add(new Event(e.type, entry.absoluteTime + e.relativeTime, e.duration,
                                e.intensity, e.frequency));
                    }
                }
                root.put("Pattern", eventsJson(sortedEvents(events)));
            } else {
                JSONArray list = new JSONArray();
                for (Entry entry : entries) {
                    list.put(new JSONObject()
                            .put("AbsoluteTime", entry.absoluteTime)
                            .put("Pattern", eventsJson(entry.events)));
                }
                root.put("PatternList", list);
            }
            return root.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The "Pattern" array of a list of events. */
    public static JSONArray eventsJson(List<Event> events) throws JSONException {
        JSONArray pattern = new JSONArray();
        for (Event e : events) {
            pattern.put(new JSONObject().put("Event", new JSONObject()
                    .put("Type", e.type)
                    .put("RelativeTime", e.relativeTime)
                    .put("Duration", e.duration)
                    .put("Parameters", new JSONObject()
                            .put("Intensity", e.intensity)
                            .put("Frequency", e.frequency))));
        }
        return pattern;
    }

    static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
