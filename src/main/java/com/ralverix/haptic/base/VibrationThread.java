package com.ralverix.haptic.base;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import com.ralverix.haptic.he.model.HePattern;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Plays {@link PlayTask}s on the device vibrator, one at a time: each play of the pattern is one
 * platform waveform, and the thread waits out its duration (and the interval between plays). A
 * new task, {@link #stopPlay()} or {@link #release()} ends the task that plays.
 */
public class VibrationThread extends Thread {

    private static final String TAG = "VibrationThread";

    private final Vibrator vibrator;
    private final Object lock = new Object();

    private PlayTask pending;
    private PlayTask current;
    private boolean stopRequested;
    private boolean updated;
    private boolean released;

    public VibrationThread(Context context) {
        super("VibrationThread");
        setDaemon(true);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /** Plays task once the one that plays has ended (it ends now). */
    public void playTask(PlayTask task) {
        synchronized (lock) {
            pending = task;
            lock.notifyAll();
        }
    }

    /** New interval, amplitude and frequency for the task that plays, from the rest of it on. */
    public void updateTask(PlayTask values) {
        synchronized (lock) {
            if (current != null && values != null) {
                current.update(values);
                updated = true;
                lock.notifyAll();
            }
        }
    }

    /** Ends the task that plays and drops one not yet started. */
    public void stopPlay() {
        synchronized (lock) {
            pending = null;
            stopRequested = true;
            lock.notifyAll();
        }
        cancelVibrator();
    }

    /** Ends the thread; no task plays after this. */
    public void release() {
        synchronized (lock) {
            released = true;
            pending = null;
            lock.notifyAll();
        }
        cancelVibrator();
    }

    @Override
    public void run() {
        while (true) {
            PlayTask task;
            synchronized (lock) {
                while (!released && pending == null) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (released) {
                    return;
                }
                task = pending;
                pending = null;
                current = task;
                stopRequested = false;
                updated = false;
            }
            try {
                play(task);
            } finally {
                synchronized (lock) {
                    current = null;
                }
            }
        }
    }

    private void play(PlayTask task) {
        HePattern pattern = HeUtils.parseHe(task.he);
        int duration = pattern == null ? 0 : pattern.getDuration();
        if (duration <= 0) {
            Log.w(TAG, "nothing to play");
            cancelVibrator();
            return;
        }
        int plays = Math.max(1, task.loop);
        for (int i = 0; i < plays; i++) {
            synchronized (lock) {
                if (isEnded()) {
                    return;
                }
                long start = now();
                vibrate(pattern, 0, task.amplitude);
                while (true) {
                    if (isEnded()) {
                        return;
                    }
                    long elapsed = now() - start;
                    if (elapsed >= duration) {
                        break;
                    }
                    if (updated) {
                        updated = false;
                        vibrate(pattern, (int) elapsed, task.amplitude);
                    }
                    if (!waitLocked(duration - elapsed)) {
                        return;
                    }
                }
                if (i + 1 < plays) {
                    long restEnd = now() + Math.max(0, task.interval);
                    long left;
                    while ((left = restEnd - now()) > 0) {
                        if (isEnded() || !waitLocked(left)) {
                            return;
                        }
                    }
                }
            }
        }
    }

    /** Held lock: whether the task that plays must end. */
    private boolean isEnded() {
        return released || stopRequested || pending != null;
    }

    private boolean waitLocked(long ms) {
        try {
            lock.wait(ms);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    /**
     * One platform waveform of the pattern from offsetMs on: each event vibrates at
     * amplitude x intensity / 100 (amplitude clamped to 1..255, an intensity of 0 is a pause); a
     * later event cuts short one that still runs.
     */
    private void vibrate(HePattern pattern, int offsetMs, int amplitude) {
        if (vibrator == null) {
            return;
        }
        List<long[]> events = new ArrayList<>();
        for (HePattern.Entry entry : pattern.getEntries()) {
            for (HePattern.Event e : entry.events) {
                long start = entry.absoluteTime + e.relativeTime;
                events.add(new long[]{start, start + e.duration, e.intensity});
            }
        }
        Collections.sort(events, new Comparator<long[]>() {
            @Override
            public int compare(long[] a, long[] b) {
                return Long.compare(a[0], b[0]);
            }
        });
        int strength = HeUtils.clamp(amplitude, 1, 255);
        List<Long> timings = new ArrayList<>();
        List<Integer> amplitudes = new ArrayList<>();
        long cursor = offsetMs;
        for (int i = 0; i < events.size(); i++) {
            long[] e = events.get(i);
            long end = i + 1 < events.size() ? Math.min(e[1], events.get(i + 1)[0]) : e[1];
            long start = Math.max(e[0], cursor);
            if (end <= start) {
                continue;
            }
            if (start > cursor) {
                timings.add(start - cursor);
                amplitudes.add(0);
            }
            timings.add(end - start);
            amplitudes.add(e[2] == 0 ? 0 : Math.max(1, (int) (strength * e[2] / 100)));
            cursor = end;
        }
        if (timings.isEmpty()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            long[] t = new long[timings.size()];
            int[] a = new int[amplitudes.size()];
            for (int i = 0; i < t.length; i++) {
                t[i] = timings.get(i);
                a[i] = amplitudes.get(i);
            }
            vibrator.vibrate(VibrationEffect.createWaveform(t, a, -1));
        } else {
            // off/on pairs starting with "off"; any non-zero amplitude is "on"
            List<Long> offOn = new ArrayList<>();
            boolean on = false;
            for (int i = 0; i < timings.size(); i++) {
                boolean segmentOn = amplitudes.get(i) > 0;
                if (segmentOn == on && !offOn.isEmpty()) {
                    offOn.set(offOn.size() - 1, offOn.get(offOn.size() - 1) + timings.get(i));
                } else {
                    if (offOn.isEmpty() && segmentOn) {
                        offOn.add(0L);
                    }
                    offOn.add(timings.get(i));
                    on = segmentOn;
                }
            }
            long[] p = new long[offOn.size()];
            for (int i = 0; i < p.length; i++) {
                p[i] = offOn.get(i);
            }
            vibrator.vibrate(p, -1);
        }
    }

    /** Monotonic time in ms. */
    private static long now() {
        return System.nanoTime() / 1000000L;
    }

    private void cancelVibrator() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
