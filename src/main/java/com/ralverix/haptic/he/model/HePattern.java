package com.ralverix.haptic.he.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A parsed HE pattern: its entries (a version 1 pattern is one entry at time 0), each holding
 * events timed from the entry's start. Times are in milliseconds.
 */
public class HePattern {

    public static final String TYPE_CONTINUOUS = "continuous";
    public static final String TYPE_TRANSIENT = "transient";

    /** One vibration: intensity and frequency 0..100. */
    public static class Event {
        public final String type;
        public final int relativeTime;
        public final int duration;
        public final int intensity;
        public final int frequency;

        public Event(String type, int relativeTime, int duration, int intensity, int frequency) {
            this.type = type;
            this.relativeTime = relativeTime;
            this.duration = duration;
            this.intensity = intensity;
            this.frequency = frequency;
        }

        /** End time within its entry. */
        public int getEnd() {
            return relativeTime + duration;
        }
    }

    /** Events that start together at absoluteTime. */
    public static class Entry {
        public final int absoluteTime;
        public final List<Event> events;

        public Entry(int absoluteTime, List<Event> events) {
            this.absoluteTime = absoluteTime;
            this.events = Collections.unmodifiableList(new ArrayList<>(events));
        }

        /** Time from the entry's start to the end of its last event. */
        public int getDuration() {
            int end = 0;
            for (Event e : events) {
                end = Math.max(end, e.getEnd());
            }
            return end;
        }

        public int getEnd() {
            return absoluteTime + getDuration();
        }
    }

    private final int version;
    private final List<Entry> entries;

    public HePattern(int version, List<Entry> entries) {
        this.version = version;
        this.entries = Collections.unmodifiableList(new ArrayList<>(entries));
    }

    public int getVersion() {
        return version;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public int getEventCount() {
        int count = 0;
        for (Entry entry : entries) {
            count += entry.events.size();
        }
        return count;
    }

    /** Time from 0 to the end of the last event. */
    public int getDuration() {
        int end = 0;
        for (Entry entry : entries) {
            if (!entry.events.isEmpty()) {
                end = Math.max(end, entry.getEnd());
            }
        }
        return end;
    }
}
