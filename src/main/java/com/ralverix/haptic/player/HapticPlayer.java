/*
 * Declares the contract of a player that drives HE haptic patterns. A pattern arrives as HE text
 * or as a File, and playback may follow a SyncCallback that reports the media's position and
 * length in ms. State changes go to one registered PlayerEventCallback. As an interface, it holds
 * no state and no behaviour of its own.
 */
package com.ralverix.haptic.player;

import com.ralverix.haptic.sync.SyncCallback;

import java.io.File;

/**
 * A haptic player of HE patterns (see HeUtils for the format). One-shot calls: vibrate,
 * playPreset, playWaveform, playPattern[File|WithSync]. Media-like calls: setDataSource, prepare,
 * start, pause, seekTo, stop, release.
 */
public interface HapticPlayer {

    float getSpeedMultiple();

    void setSpeedMultiple(float speedMultiple);

    void vibrate(int time, int gain);

    void updateRealtime(int delay, int intensity, int sharpness);

    void playPatternFile(File file, int loop, int sharpness, int amplitude, int freq);

    void playPattern(String strHe, int loop, int sharpness, int amplitude, int freq);

    void playPatternWithSync(String strHe, int amplitude, int freq, SyncCallback syncCallback);

    void playWaveform(int[] amplitudes, int[] peakFreqs, int[] period, boolean isLooping, int gain);

    void stop();

    void playPreset(int effectId, int amplitude);

    int getCurrentPosition();

    int getDuration();

    boolean isPlaying();

    void pause();

    boolean prepare();

    /**
     * unregisterPlayerEventCallback takes no argument, so removing a callback never names which
     * one.
     */
    void registerPlayerEventCallback(PlayerEventCallback eventCallback);

    void unregisterPlayerEventCallback();

    void release();

    boolean seekTo(int position);

    /**
     * Two overloads take the same amplitude, freq and callback, and differ only in whether the
     * pattern comes from a File or from HE text.
     */
    void setDataSource(File file, int amplitude, int freq, SyncCallback callback);

    void setDataSource(String he, int amplitude, int freq, SyncCallback callback);

    void setLooping(boolean repeat);

    boolean start();
}
