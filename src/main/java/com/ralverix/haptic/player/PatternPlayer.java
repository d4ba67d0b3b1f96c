package com.ralverix.haptic.player;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import com.ralverix.haptic.base.HeConverter;
import com.ralverix.haptic.base.HeUtils;
import com.ralverix.haptic.he.model.HePattern;
import com.ralverix.haptic.sync.SyncCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.json.JSONObject;

public class PatternPlayer implements HapticPlayer {

    private static final String TAG = "GooglePlayer";

    private static final int TIMED_NOTICE = 100;
    private static final int TIMED_VIBRATION = 101;
    private static final int TIMED_STOP = 102;

    private static final int STATUS_PREPARED = 5;
    private static final int STATUS_STARTED = 6;
    private static final int STATUS_PAUSED = 7;
    private static final int STATUS_COMPLETED = 9;

    private com.ralverix.haptic.base.VibrationThread patternPlayer;

    private Context context;

    private HeConverter heConverter;
    private PlayState playState = new PlayState();
    private PlayerEventCallback eventCallback;
    private Vibrator vibrator;

    private Handler syncHandler;
    private HandlerThread syncThread;
    private SyncCallback syncCallback;
    private com.ralverix.haptic.sync.SyncController syncController;

    public PatternPlayer(Context context) {
        if (HeUtils.DEBUG) {
            Log.i(TAG, "GooglePlayer initialized!");
        }
        this.context = context;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        patternPlayer = new com.ralverix.haptic.base.VibrationThread(this.context);
        patternPlayer.start();

    }

    /**
     * Plays an HE 1.0 pattern, stopping the current vibration first.
     *
     * @param he        haptic file in JSON string
     * @param loop      repeat count
     * @param sharpness sharpness
     * @param amplitude amplitude
     * @param freq      frequency
     */
    private void playPatternInner(String he, int loop, int sharpness, int amplitude, int freq) {
        try {
            JSONObject eventObject = new JSONObject(he);
            if (eventObject.getJSONObject("Metadata").getInt("Version") == 1) {
                if (HeUtils.DEBUG) {
                    Log.d(TAG, "playPatternInner, will play new pattern");
                }
                stopVibration();
                com.ralverix.haptic.base.PlayTask playTask = new com.ralverix.haptic.base.PlayTask(he, loop, sharpness, amplitude, freq);
                patternPlayer.playTask(playTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startPatternList(final String patternList, final int amplitude, final int freq, SyncCallback syncCallback) {
        if (HeUtils.DEBUG) {
            Log.d(TAG, "playPatternList, amplitude:" + amplitude + ",freq:" + freq);
        }
        this.syncCallback = syncCallback;

        // Every call quits any previous thread and creates a new one. Only releaseSyncThread
        // clears the handler and controller.
        if (syncThread != null) {
            syncThread.quit();
        }
        syncThread = new HandlerThread("Richtap-Sync");
        syncThread.start();

        // handles the timed sync messages on the sync thread
        syncHandler = new Handler(syncThread.getLooper()) {

            int lastPosition = 0;

            @Override
            public void handleMessage(Message msg) {
                try {
                    if (syncHandler == null || syncThread == null || syncController == null) {
                        Log.d(TAG, "after stopPatternListIfNeeded ...");
                        return;
                    }
                    switch (msg.what) {
                        case TIMED_NOTICE:
                            long nextUpdate = (long) msg.obj;
                            if (PatternPlayer.this.syncCallback != null) {
                                // The media position is divided by the speed to get pattern time.
                                // For example, media at 2000 ms with speed 2.0 gives pos 1000.
                                int pos = (int) (PatternPlayer.this.syncCallback.getCurrentPosition() / playState.speedMultiple);
                                if (HeUtils.DEBUG) {
                                    Log.d(TAG, "TIMED_NOTICE: " + nextUpdate + ", pos:" + pos + ", last pos:" + lastPosition);
                                }

                                // Only a forward move advances the controller. A backward jump
                                // while looping means the media wrapped around, so playback is
                                // re-seeked to that position.
                                if (pos > 0 && pos > lastPosition) {
                                    syncController.updatePosition(pos);
                                    syncController.scheduleNext(pos, nextUpdate);
                                } else if (pos >= 0 && pos < lastPosition && playState.loopCount > 0) {
                                    if (HeUtils.DEBUG) {
                                        Log.d(TAG, "TIMED_NOTICE next loop, onSeek:" + pos);
                                    }
                                    seekTo(pos);
                                } else {
                                    // Message.obtain(msg) makes a copy because the original is
                                    // recycled once handleMessage returns. It is re-sent with no
                                    // delay, so the same notice is polled until the media position
                                    // moves forward.
                                    syncHandler.sendMessage(Message.obtain(msg));
                                }
                                // Updated on every path, so the next notice compares against the
                                // position just read.
                                lastPosition = pos;
                            } else {
                                // Without a media callback, the scheduled time itself is treated
                                // as the current position.
                                syncController.updatePosition(nextUpdate);
                                syncController.scheduleNext(nextUpdate, nextUpdate);
                            }
                            break;

                        case TIMED_VIBRATION:
                            if (msg.obj instanceof Parcel) {
                                Parcel mDataFmt = (Parcel) msg.obj;
                                if (PatternPlayer.this.syncCallback != null) {
                                    int pos = (int) (PatternPlayer.this.syncCallback.getCurrentPosition() / playState.speedMultiple);
                                    if (HeUtils.DEBUG) {
                                        Log.d(TAG, "TIMED_VIBRATION with mp.pos: " + pos);
                                    }
                                } else {
                                    if (HeUtils.DEBUG) {
                                        Log.d(TAG, "null mSyncCallback!");
                                    }
                                }

                                com.ralverix.haptic.sync.PatternData mData = new com.ralverix.haptic.sync.PatternData(mDataFmt);
                                // Wraps the content in a Version 1 envelope because
                                // playPatternInner plays only JSON whose Metadata.Version is 1.
                                String strHe = "{\"Metadata\": {\"Version\": 1}," + mData.content + "}";

                                playPatternInner(strHe, 1, 0,
                                        heConverter != null ? heConverter.getAmplitude() : amplitude,
                                        freq);

                                if (HeUtils.DEBUG) {
                                    Log.d(TAG, "TIMED_VIBRATION strHe: " + strHe);
                                }
                                // Recycled only after PatternData has been built from it. The
                                // Parcel must not be read after this.
                                mDataFmt.recycle();
                            }
                            break;

                        case TIMED_STOP:
                            if (playState.loopCount > 0) {
                                // While looping, restart from 0 once the media position is not
                                // past the HE duration. Otherwise check again every 10 ms.
                                if (PatternPlayer.this.syncCallback == null || PatternPlayer.this.syncCallback.getCurrentPosition() <= HeUtils.getDuration(playState.originalHe)) {
                                    seekTo(0);
                                } else {
                                    syncHandler.sendEmptyMessageDelayed(TIMED_STOP, 10);
                                }
                            } else {
                                playState.status = STATUS_COMPLETED;
                                if (eventCallback != null) {
                                    eventCallback.onPlayerStateChanged(STATUS_COMPLETED);
                                }
                            }

                            break;
                    }
                } catch (Exception ex) {
                    Log.w(TAG, "ex in handleMessage:" + ex.toString());
                }

            }
        };
        syncController = new com.ralverix.haptic.sync.SyncController(syncHandler, patternList, playState);
        // Branch order matters. playState.syncCallback (set by setDataSource) wins over the
        // parameter. The parameter alone is used only when playState has none, as in
        // playPatternWithSync.
        if (playState.syncCallback != null && (playState.syncCallback.getCurrentPosition() / playState.speedMultiple) > 0) {
            syncController.updatePosition((int) (playState.syncCallback.getCurrentPosition() / playState.speedMultiple));
            syncController.scheduleNext((int) (playState.syncCallback.getCurrentPosition() / playState.speedMultiple), playState.currentPosition);
        } else if (playState.syncCallback != null) {
            syncController.updatePosition(playState.currentPosition);
            syncController.scheduleNext(playState.currentPosition, playState.currentPosition);
        } else if (syncCallback != null) {
            syncController.updatePosition((int) (syncCallback.getCurrentPosition() / playState.speedMultiple));
            syncController.scheduleNext((int) (syncCallback.getCurrentPosition() / playState.speedMultiple), 0);
        } else {
            // With no media callback at all, the list is timed from 0.
            syncController.start(0);
        }
    }

    /**
     * Also stops the converter, so a pending onPlay callback sees a null heConverter.
     */
    private void releaseSyncThread() {
        if (syncThread != null) {
            syncThread.quit();
            syncThread = null;
            syncHandler = null;
            syncController = null;
        }

        if (heConverter != null) {
            heConverter.stop();
            heConverter = null;
        }
    }

    /**
     * 停止震动
     */
    private void stopVibration() {
        // Both the pattern thread and the system vibrator are stopped. Either one alone can leave
        // a vibration running.
        if (patternPlayer != null) {
            patternPlayer.stopPlay();
        }
        vibrator.cancel();
    }

    /**
     * @return The speed multiple. current vibration speed
     */
    @Override
    public float getSpeedMultiple() {
        return playState.speedMultiple;
    }

    /**
     * @param speedMultiple The speed multiple. current vibration speed
     */
    @Override
    public void setSpeedMultiple(float speedMultiple) {
        int status = playState.status;
        // Only valid after prepare(). Before that, originalHe is not set and the duration below
        // cannot be computed.
        if (STATUS_PREPARED != status && STATUS_PAUSED != status && STATUS_STARTED != status && STATUS_COMPLETED != status) {
            Log.e(TAG, "failed to setSpeedMultiple, status:" + playState.status);
            return;
        }

        if (speedMultiple == playState.speedMultiple) {
            return;
        }

        int positionOfOriginal = getCurrentPosition();
        int durationOfOriugnal = HeUtils.calculateDuration(playState.originalHe);
        // Progress is kept as a ratio so the same point is resumed after rescaling. For example,
        // 1500 of 3000 gives 0.5, and a sped-up duration of 1500 then gives currentPosition 750.
        double progress = (positionOfOriginal * 1.0) / durationOfOriugnal;

        if (HeUtils.DEBUG) {
            Log.d(TAG, "setSpeedMultiple, positionOfOriginal:"
                    + positionOfOriginal + ",durationOfOriginal:" + durationOfOriugnal + ",progress：" + progress);
        }

        if (STATUS_STARTED == status) {
            // Paused first so that pause() records the position under the old speed. start() then
            // replays the rescaled string.
            pause();
        }

        playState.speedMultiple = speedMultiple;
        // Always derived from originalHe, so repeated speed changes do not compound.
        playState.heString = HeUtils.applySpeedMultiple(playState.originalHe, speedMultiple);

        if (HeUtils.DEBUG) {
            HeUtils.writeToFile("/sdcard/aac/speed_up_" + speedMultiple, playState.heString);
        }

        playState.heObject = HeUtils.parseHe(playState.heString);
        int speedUpDuration = HeUtils.calculateDuration(playState.heString);
        playState.currentPosition = (int) (progress * speedUpDuration);

        if (HeUtils.DEBUG) {
            Log.d(TAG, "setSpeedUpMultiple, speedUpDuration:" + speedUpDuration
                    + ",mStartPosition:" + playState.currentPosition);
        }

        if (STATUS_STARTED == status) {
            start();
        }
    }

    /**
     * @param	gain vibrate amp
     */
    @Override
    public void vibrate(int time, int gain) {
        // Gain is a percentage mapped to 0–255. For example, 50 gives 127.
        int amp = (int) (gain * 255 / 100);
        playState.reset();
        if (vibrator == null) {
            Log.e(TAG, "Please call the init method");
            return;
        }
        stop();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // createOneShot accepts amplitudes 1–255 (or the default constant), so 0 is raised to
            // 1. VibrationEffect needs API 26; older devices get duration only.
            vibrator.vibrate(VibrationEffect.createOneShot(time, Math.max(1, Math.min(amp, 255))));
        } else {
            vibrator.vibrate(time);
        }
    }

    @Override
    public void updateRealtime(int delay, int intensity, int sharpness) {
        if(null != heConverter){
            heConverter.update(delay, intensity, sharpness);
        }
        com.ralverix.haptic.base.PlayTask task = new com.ralverix.haptic.base.PlayTask(null, -1, delay, intensity, sharpness);
        if (null != patternPlayer) {
            patternPlayer.updateTask(task);
        }
    }

    /**
     * @param file      he file to play
     * @param loop      repeat count
     * @param sharpness sharpness
     * @param amplitude amplitude
     * @param freq      frequency
     */
    @Override
    public void playPatternFile(File file, int loop, int sharpness, int amplitude, int freq) {
        StringBuilder he = new StringBuilder();

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line;
            // readLine drops line breaks, so the lines are joined directly. On a read error,
            // whatever was read so far is still passed on, and a parse failure is caught in
            // playPattern.
            while ((line = reader.readLine()) != null) {
                he.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        playPattern(he.toString(), loop, sharpness, amplitude, freq);
    }

    /**
     * @param strHe     he string to play
     * @param loop      repeat count
     * @param sharpness sharpness
     * @param amplitude amplitude
     * @param freq      frequency
     */
    @Override
    public void playPattern(String strHe, int loop, int sharpness, int amplitude, int freq) {
        try {
            // Stops the current playback and resets state before anything is parsed. A malformed
            // string therefore still stops playback.
            stop();

            // HE 1.0 input is converted to HE 2.0 before the version is read again below.
            if (1 == HeUtils.getVersion(strHe)) { //HE1.0
                if (HeUtils.DEBUG) {
                    Log.i(TAG, "convert He1.0 to He2.0 in play Pattern()");
                }
                strHe = HeUtils.convertHe1ToHe2(strHe);
            }

            JSONObject eventObject = new JSONObject(strHe);
            int version = eventObject.getJSONObject("Metadata").getInt("Version");
            if (version == 1) {
                com.ralverix.haptic.base.PlayTask playTask = new com.ralverix.haptic.base.PlayTask(strHe, loop, sharpness, amplitude, freq);
                patternPlayer.playTask(playTask);
            } else if (version == 2) {
                // HE 2.0 is normalized into a pattern list, and the converter's onPlay callback
                // starts playing it.
                final String patternList = HeUtils.toPatternList(HeUtils.normalize(strHe));
                heConverter = new HeConverter();
                heConverter.update(sharpness, amplitude, freq);
                heConverter.start(loop, sharpness, HeUtils.calculateDuration(patternList), new HeConverter.Callback() {
                    @Override
                    protected void onPlay() {
                        // heConverter may have been cleared by stop() before this callback runs.
                        // In that case the interval is -1 and the amplitude passed in is used.
                        startPatternList(HeUtils.applyInterval(patternList, heConverter != null ? heConverter.getInterval() : -1), heConverter != null ? heConverter.getAmplitude() : amplitude, freq, null);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * HE2.0 sync
     *
     * @param strHe        HE content
     * @param amplitude    amplitude
     * @param freq         frequency
     * @param syncCallback to sync with media
     */
    @Override
    public void playPatternWithSync(String strHe, int amplitude, int freq, SyncCallback syncCallback) {
        // Any previous sync thread is quit before a new one is created. Only HE 2.0 is converted
        // to a list; other input is passed as given.
        releaseSyncThread();
        if (2 == HeUtils.getVersion(strHe)) {
            strHe = HeUtils.toPatternList(HeUtils.normalize(strHe)); //HE2.0 to list
        }
        startPatternList(strHe, amplitude, freq, syncCallback);
    }

    /**
     * @param amplitudes  element 3 is used as the vibration time
     * @param gain        overall gain, scaled against 255
     */
    @Override
    public void playWaveform(int[] amplitudes, int[] peak_freqs, int[] period, boolean isLooping, int gain) {
        // copyOfRange pads with zeros, so an amplitudes array shorter than 4 gives a time of 0.
        // peak_freqs needs at least 3 elements.
        int time = Arrays.copyOfRange(amplitudes, 0, 4)[3];
        playState.reset();
        if (vibrator == null) {
            Log.e(TAG, "Please call the init method");
            return;
        }
        stop();
        int peakAmplitude = Math.max(peak_freqs[1], peak_freqs[2]);
        // For example, peak 80 with gain 255 gives 0.8 × 1.0 × 255 = 204.
        int amplitude = (int) ((peakAmplitude / 100f) * (gain / 255f) * 255);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(time, Math.max(1, Math.min(amplitude, 255))));
        } else {
            vibrator.vibrate(time);
        }
    }

    @Override
    public void stop() {
        playState.reset();

        releaseSyncThread();

        stopVibration();
    }

    @Override
    public void playPreset(int effectId, int amplitude) {
        int time = com.ralverix.haptic.base.PresetEffects.getDuration(effectId, amplitude);
        int amp = (int) (amplitude * 255 / 100);
        playState.reset();
        if (vibrator == null) {
            Log.e(TAG, "Please call the init method");
            return;
        }
        stop();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(time, Math.max(1, Math.min(amp, 255))));
        } else {
            vibrator.vibrate(time);
        }
    }

    @Override
    public int getCurrentPosition() {
        if (playState.syncCallback != null) {
            // With media sync, the media position is returned as is, already in caller time.
            return playState.syncCallback.getCurrentPosition();
        }

        int status = playState.status;
        switch (status) {
            case STATUS_STARTED:
                long timeNow = SystemClock.elapsedRealtime();
                // Pattern time is scaled back by the speed. For example, a resume point of 500
                // plus 1000 ms elapsed at speed 2.0 gives 3000.
                return (int) ((timeNow - playState.startTime + playState.currentPosition)
                        * playState.speedMultiple);
            case STATUS_PAUSED:
                return (int) (playState.currentPosition * playState.speedMultiple);
            case STATUS_COMPLETED:
                return getDuration();
            default:
                return 0;
        }
    }

    @Override
    public int getDuration() {
        // Uses originalHe, so the duration does not change with the speed.
        return playState.originalHe == null ? 0 : HeUtils.getDuration(playState.originalHe);
    }

    /**
     * @return True is player is playing otherwise false;
     */
    @Override
    public boolean isPlaying() {
        return STATUS_STARTED == playState.status;
    }

    /**
     * pause player
     */
    @Override
    public void pause() {
        if (HeUtils.DEBUG) {
            Log.d(TAG, "pause_start_seek pause() in, mCurrentPosition:" + playState.currentPosition);
        }

        if (STATUS_STARTED != playState.status) {
            if (HeUtils.DEBUG) {
                Log.d(TAG, "pause_start_seek pause() return, not STARTED");
            }
            return;
        }

        // Sync and vibration are stopped before the position is captured, so no further notices
        // move it.
        releaseSyncThread();
        stopVibration();

        playState.status = STATUS_PAUSED;

        // Status is already PAUSED here, so an invalid HE leaves a paused player at position 0.
        if (!PlayState.isValidHe(playState.heObject)) {
            Log.e(TAG, "pause_start_seek pause() return - HE invalid or prepare() not be called");
            playState.currentPosition = 0;
            return;
        }

        if (null != playState.syncCallback) {
            // Stored in pattern time, the same units seekTo and start use.
            playState.currentPosition = (int) (playState.syncCallback.getCurrentPosition() / playState.speedMultiple);
            if (HeUtils.DEBUG) {
                Log.d(TAG, "pause_start_seek pause() return, position from sync callback:"
                        + playState.currentPosition);
            }
            return;
        }

        long curTime = SystemClock.elapsedRealtime();
        int deltaTime = (int) (curTime - playState.startTime);
        // A negative delta means startTime lies ahead of the clock. The position is then reset to
        // 0.
        if (deltaTime >= 0) {
            playState.currentPosition += deltaTime;
            if (HeUtils.DEBUG) {
                Log.d(TAG, "pause_start_seek pause() return, position from delta:" + playState.currentPosition);
            }
            return;
        }

        if (HeUtils.DEBUG) {
            Log.d(TAG, "pause_start_seek pause() return, delta invalid, delta:" + deltaTime);
        }

        playState.currentPosition = 0;
    }

    @Override
    public boolean prepare() {
        // A file source takes precedence over a string source.
        if (playState.file != null) {
            playState.heString = HeUtils.readHeFile(playState.file);
        }
        if (1 == HeUtils.getVersion(playState.heString)) { //HE1.0
            playState.heString = HeUtils.convertHe1ToHe2(playState.heString);
        }

        if (playState.heString != null && playState.syncCallback != null) {
            int heDuration = HeUtils.getDuration(playState.heString);
            int mediaDuration = playState.syncCallback.getDuration();

            if (HeUtils.DEBUG) {
                Log.d(TAG, "prepare() heDuration:" + heDuration + ",mediaDuration:" + mediaDuration);
            }

            if (mediaDuration <= 0) {
                Log.e(TAG, "prepare() , SyncCallback getDuration <= 0, invalid value and may not work!");
            }

            int deltaDuration = mediaDuration - heDuration;
            // The HE is stretched only when the media is longer by more than 500 ms. HE 3000 with
            // media 3600 becomes 3600; media 3400 leaves it unchanged.
            if (deltaDuration > 500) {
                playState.heString = HeUtils.fitToDuration(playState.heString, mediaDuration);
            }
        }

        playState.heString = HeUtils.normalize(playState.heString);

        playState.heString = HeUtils.toPatternList(playState.heString);

        if (HeUtils.DEBUG) {
            HeUtils.writeToFile(context.getCacheDir() + "/prepared_" + SystemClock.elapsedRealtime() + ".he", playState.heString);
        }

        // originalHe is the speed-1.0 baseline that setSpeedMultiple and getDuration rely on.
        playState.originalHe = playState.heString;

        HePattern heObject = HeUtils.loadHe(playState.heString);
        if (!PlayState.isValidHe(heObject)) {
            Log.e(TAG, "prepare error, invalid HE");
            // On failure all state is cleared, so start() and seekTo() refuse until a new source
            // is prepared.
            playState.reset();
            return false;
        }

        playState.heObject = heObject;
        playState.status = STATUS_PREPARED;
        return true;
    }

    @Override
    public void registerPlayerEventCallback(PlayerEventCallback eventCallback) {
        this.eventCallback = eventCallback;
    }

    @Override
    public void release() {
        playState.reset();

        releaseSyncThread();

        if (null != patternPlayer) {
            patternPlayer.release();
            // After this, the play methods that use patternPlayer directly cannot be used.
            patternPlayer = null;
        }

    }

    /**
     * seek to given position, from that position to play
     *
     * @return true is seek success otherwise false
     */
    @Override
    public boolean seekTo(int position) {

        if (HeUtils.DEBUG) {
            Log.d(TAG, "pause_start_seek seekTo() in,  to position:" + position
                    + ",speed：" + playState.speedMultiple);
        }

        if (!PlayState.isValidHe(playState.heObject)) {
            Log.e(TAG, "pause_start_seek seekTo() return - HE invalid or prepare() not be called.");
            return false;
        }

        // The position is given in caller time and converted to pattern time before the range
        // check.
        int seekToPosition = (int) (position / playState.speedMultiple);
        if (seekToPosition < 0 || seekToPosition > playState.heObject.getDuration()) {
            if (HeUtils.DEBUG) {
                Log.d(TAG, "pause_start_seek seekTo() return, position invalid, position:" + seekToPosition);
            }
            return false;
        }

        releaseSyncThread();

        stopVibration();

        playState.currentPosition = seekToPosition;

        String tmpHe = HeUtils.getHeFromPosition(playState.heString, seekToPosition);
        if (null == tmpHe || "".equals(tmpHe)) {
            if (HeUtils.DEBUG) {
                Log.d(TAG, "pause_start_seek seekTo() return, tmpHe invalid, abort to play");
            }
            // With looping on and nothing left after the position, the whole pattern is replayed
            // from 0.
            if (playState.loopCount > 0) {
                if (HeUtils.DEBUG) {
                    Log.d(TAG, "seekTo() next loop");
                }
                tmpHe = playState.heString;
                playState.currentPosition = 0;
            } else {
                playState.status = STATUS_COMPLETED;
                if (eventCallback != null) {
                    eventCallback.onPlayerStateChanged(STATUS_COMPLETED);
                }
                return false;
            }
        }

        // When not started, only the position is stored. start() plays from it later.
        if (STATUS_STARTED != playState.status) {
            if (HeUtils.DEBUG) {
                Log.d(TAG, "pause_start_seek seekTo() return, not STARTED, need not to play.");
            }
            return true;
        }

        if (HeUtils.DEBUG) {
            HeUtils.writeToFile(context.getCacheDir().getAbsolutePath()
                    + "/tmpHe_" + playState.currentPosition + ".HE", tmpHe);
        }

        playState.startTime = SystemClock.elapsedRealtime();
        if (null != playState.syncCallback) {
            // With media sync, the full list is passed because the controller follows the media
            // position. Otherwise only the remainder from the seek point is played.
            startPatternList(playState.heString, playState.amplitude, playState.frequency, playState.syncCallback);
        } else {
            startPatternList(tmpHe, playState.amplitude, playState.frequency, null);
        }

        return true;
    }

    @Override
    public void setDataSource(File file, int amplitude, int freq, SyncCallback callback) {
        // Reset first so no state from the previous source survives. The same applies to the
        // string overload.
        playState.reset();
        playState.file = file;
        playState.amplitude = amplitude;
        playState.frequency = freq;
        playState.syncCallback = callback;
    }

    @Override
    public void setDataSource(String he, int amplitude, int freq, SyncCallback callback) {
        playState.reset();
        playState.heString = he;
        playState.amplitude = amplitude;
        playState.frequency = freq;
        playState.syncCallback = callback;
    }

    @Override
    public void setLooping(boolean repeat) {
        // Only loopCount > 0 is tested anywhere, so MAX_VALUE stands for looping without end.
        playState.loopCount = repeat ? Integer.MAX_VALUE : 0;
    }

    @Override
    public boolean start() {
        if (HeUtils.DEBUG) {
            Log.d(TAG, "pause_start_seek start() in, mCurrentHePausePosition:" + playState.currentPosition);
        }
        if (STATUS_STARTED == playState.status) {
            if (HeUtils.DEBUG) {
                Log.d(TAG, "pause_start_seek start() return, already STATUS_PLAYING");
            }
            return false;
        }

        if (!PlayState.isValidHe(playState.heObject)) {
            Log.e(TAG, "pause_start_seek start() return - HE invalid or prepare() not called.");
            return false;
        }

        if (playState.currentPosition < 0) {
            if (HeUtils.DEBUG) {
                Log.d(TAG, "pause_start_seek start() return, mCurrentPosition invalid,"
                        + " mCurrentPosition:" + playState.currentPosition);
            }
            return false;
        }

        // A completed player restarts from 0 rather than from the end.
        if (STATUS_COMPLETED == playState.status) {
            if (HeUtils.DEBUG) {
                Log.d(TAG, "pause_start_seek start() return, already COMPLETED, start from 0");
            }
            playState.currentPosition = 0;
        }

        String tmpHe = HeUtils.getHeFromPosition(playState.heString, playState.currentPosition);
        if (null == tmpHe || "".equals(tmpHe)) {
            if (HeUtils.DEBUG) {
                Log.d(TAG, "pause_start_seek start() return, tmpHe invalid, seems no remainder pattern.");
            }
            playState.status = STATUS_COMPLETED;
            if (eventCallback != null) {
                eventCallback.onPlayerStateChanged(STATUS_COMPLETED);
            }
            return false;
        }

        if (HeUtils.DEBUG) {
            HeUtils.writeToFile(context.getCacheDir().getAbsolutePath() + "/tmpHe_" + playState.currentPosition + ".HE", tmpHe);
        }

        playState.startTime = SystemClock.elapsedRealtime();
        // Status is set before the list starts, because the sync handler and seekTo check for
        // STARTED.
        playState.status = STATUS_STARTED;

        if (null != playState.syncCallback) {
            startPatternList(playState.heString, playState.amplitude, playState.frequency, playState.syncCallback);
        } else {
            startPatternList(tmpHe, playState.amplitude, playState.frequency, null);
        }

        return true;
    }

    @Override
    public void unregisterPlayerEventCallback() {
        eventCallback = null;
    }

}
