package com.ralverix.haptic.base;

/**
 * The built-in one-shot effects, by id, and how long each vibrates.
 */
public final class PresetEffects {

    public static final int EFFECT_TICK = 0;
    public static final int EFFECT_CLICK = 1;
    public static final int EFFECT_HEAVY_CLICK = 2;
    public static final int EFFECT_DOUBLE_CLICK = 3;
    public static final int EFFECT_THUD = 4;
    public static final int EFFECT_BUZZ = 5;

    /** Milliseconds, indexed by effect id. */
    private static final int[] DURATIONS = {20, 30, 45, 80, 120, 300};

    private PresetEffects() {
    }

    /**
     * The effect's duration in ms; an unknown id plays as a click. The amplitude does not change
     * the length.
     */
    public static int getDuration(int effectId, int amplitude) {
        if (effectId < 0 || effectId >= DURATIONS.length) {
            return DURATIONS[EFFECT_CLICK];
        }
        return DURATIONS[effectId];
    }
}
