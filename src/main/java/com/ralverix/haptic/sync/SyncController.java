package com.ralverix.haptic.sync;

import android.os.Handler;
import android.os.Message;

import com.ralverix.haptic.base.HeUtils;
import com.ralverix.haptic.he.model.HePattern;
import com.ralverix.haptic.player.PlayState;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * Times the entries of a pattern list (HeUtils.toPatternList) on the player's handler. Each
 * {@link #scheduleNext} posts the next entry due at or after the position: message 101 (obj a
 * Parcel of {@link PatternData}) when it is due, and message 100 (obj the entry's time as a Long)
 * at the same moment, to ask for the one after. After the last entry, message 102 comes when the
 * list ends. Positions are ms of pattern time.
 */
public class SyncController {

    public static final int TIMED_NOTICE = 100;
    public static final int TIMED_VIBRATION = 101;
    public static final int TIMED_STOP = 102;

    private final Handler handler;
    private final List<HePattern.Entry> entries;
    private final int end;
    private int nextIndex;
    private boolean stopPosted;

    /**
     * @param state the player's state; the list already carries its speed, so it is not read here
     */
    public SyncController(Handler handler, String patternList, PlayState state) {
        this.handler = handler;
        HePattern pattern = HeUtils.parseHe(patternList);
        this.entries = pattern == null ? Collections.<HePattern.Entry>emptyList() : pattern.getEntries();
        this.end = pattern == null ? 0 : pattern.getDuration();
    }

    /** Plays from position: the first entry that starts there or later comes next. */
    public void start(int position) {
        updatePosition(position);
        scheduleNext(position, position);
    }

    /** Skips the entries that start before position (a position behind the next one changes nothing). */
    public void updatePosition(long position) {
        while (nextIndex < entries.size() && entries.get(nextIndex).absoluteTime < position) {
            nextIndex++;
        }
    }

    /**
     * Posts the next entry, delayed by its time minus position, or the end of the list.
     *
     * @param nextUpdate the time of the notice that asks (entries before it have been posted)
     */
    public void scheduleNext(long position, long nextUpdate) {
        if (nextIndex >= entries.size()) {
            if (!stopPosted) {
                stopPosted = true;
                handler.sendEmptyMessageDelayed(TIMED_STOP, Math.max(0, end - position));
            }
            return;
        }
        HePattern.Entry entry = entries.get(nextIndex++);
        long delay = Math.max(0, entry.absoluteTime - position);
        String content;
        try {
            content = "\"Pattern\":" + HeUtils.eventsJson(entry.events);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        handler.sendMessageDelayed(handler.obtainMessage(TIMED_VIBRATION, PatternData.toParcel(content)), delay);
        handler.sendMessageDelayed(handler.obtainMessage(TIMED_NOTICE, (long) entry.absoluteTime), delay);
    }
}
