package com.ralverix.haptic.player;

import com.ralverix.haptic.he.model.HePattern;
import com.ralverix.haptic.sync.SyncCallback;

import java.io.File;

/**
 * What a player holds about its source and playback. Positions are ms of pattern time.
 */
public class PlayState {

    public float speedMultiple = 1f;
    public int loopCount;
    public int status;
    public int currentPosition;
    public int amplitude;
    public int frequency;
    public long startTime;
    public String heString;
    public String originalHe;
    public HePattern heObject;
    public File file;
    public SyncCallback syncCallback;

    public PlayState() {
        reset();
    }

    /** Back to no source, position 0, speed 1, not looping. */
    public void reset() {
        speedMultiple = 1f;
        loopCount = 0;
        status = 0;
        currentPosition = 0;
        amplitude = 0;
        frequency = 0;
        startTime = 0;
        heString = null;
        originalHe = null;
        heObject = null;
        file = null;
        syncCallback = null;
    }

    /** A pattern with at least one event and a positive duration. */
    public static boolean isValidHe(HePattern he) {
        return he != null && he.getEventCount() > 0 && he.getDuration() > 0;
    }
}
