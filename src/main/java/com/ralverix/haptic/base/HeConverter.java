package com.ralverix.haptic.base;

/**
 * Repeats a pattern: calls {@link Callback#onPlay()} loop times (at least once), the next one
 * durationMs + interval ms after the previous, on its own thread. Interval and amplitude may
 * change while it runs ({@link #update}); the next repetition uses them.
 */
public class HeConverter {

    public abstract static class Callback {
        protected abstract void onPlay();
    }

    private final Object lock = new Object();
    private volatile int interval;
    private volatile int amplitude = 255;
    private boolean stopped;
    private int runs;
    private Thread thread;

    /**
     * @param interval  ms of rest between repetitions
     * @param amplitude strength 0..255
     * @param freq      frequency 0..100; not kept, the platform vibrator has no frequency control
     */
    public void update(int interval, int amplitude, int freq) {
        this.interval = interval;
        this.amplitude = amplitude;
    }

    public void start(final int loop, int interval, final int durationMs, final Callback callback) {
        stop();
        this.interval = interval;
        final int run;
        synchronized (lock) {
            stopped = false;
            run = ++runs;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int plays = Math.max(1, loop);
                for (int i = 0; i < plays; i++) {
                    synchronized (lock) {
                        if (stopped || run != runs) {
                            return;
                        }
                    }
                    callback.onPlay();
                    if (i + 1 < plays && !await(durationMs + Math.max(0, HeConverter.this.interval))) {
                        return;
                    }
                }
            }
        }, "HeConverter");
        thread.start();
    }

    /** Waits ms; false when stopped meanwhile. */
    private boolean await(long ms) {
        long end = System.nanoTime() / 1000000L + ms;
        synchronized (lock) {
            long left;
            while (!stopped && (left = end - System.nanoTime() / 1000000L) > 0) {
                try {
                    lock.wait(left);
                } catch (InterruptedException e) {
                    return false;
                }
            }
            return !stopped;
        }
    }

    public int getInterval() {
        return interval;
    }

    public int getAmplitude() {
        return amplitude;
    }

    /** No further repetition starts; one already started plays on. */
    public void stop() {
        synchronized (lock) {
            stopped = true;
            lock.notifyAll();
        }
    }
}
