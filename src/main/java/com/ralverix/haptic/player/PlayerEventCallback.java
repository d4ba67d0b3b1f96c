package com.ralverix.haptic.player;

/**
 * Player state changes: 5 prepared, 6 started, 7 paused, 9 completed.
 */
public interface PlayerEventCallback {
    void onPlayerStateChanged(int state);
}
