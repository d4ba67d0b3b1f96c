package com.ralverix.haptic.base;

/**
 * A version 1 HE pattern to play: loop = number of plays (less than 1 plays once), interval = ms
 * of rest between plays, amplitude = strength 0..255 that the events' intensity scales, freq =
 * frequency 0..100 (kept; the platform vibrator has no frequency control). A task with a null
 * pattern carries new values for the task that plays (see VibrationThread.updateTask).
 */
public class PlayTask {

    final String he;
    final int loop;
    volatile int interval;
    volatile int amplitude;
    volatile int frequency;

    public PlayTask(String he, int loop, int interval, int amplitude, int freq) {
        this.he = he;
        this.loop = loop;
        this.interval = interval;
        this.amplitude = amplitude;
        this.frequency = freq;
    }

    void update(PlayTask values) {
        this.interval = values.interval;
        this.amplitude = values.amplitude;
        this.frequency = values.frequency;
    }
}
