/*
 * Checks that PatternPlayer turns HE haptic JSON into vibrations of the right lengths on
 * Robolectric's shadow vibrator. The V1 and V2 strings are built from event(). The first test
 * plays them and moves time forward by hand with elapse(), because the player's later steps wait
 * on Robolectric's clock. The second test checks only what prepare, getDuration, seekTo,
 * playPreset and vibrate report. It expects a transient event to count as 50 ms, a continuous
 * event with no length to be rejected, and version 2 entries to start at their AbsoluteTime.
 */
package com.ralverix.haptic.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;

import com.galnotra.example.ExampleApplication;
import com.galnotra.example.ExampleHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowVibrator;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** HE haptic patterns played on the device's vibrator. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class PatternPlayerTest {

    /** Version 1: 100 ms at 80 %, then a transient (50 ms at full strength) at 150 ms. */
    private static final String V1 = "{\"Metadata\":{\"Version\":1},\"Pattern\":["
            + event("continuous", 0, 100, 80) + "," + event("transient", 150, 500, 100) + "]}";
    /** Version 2: 120 ms at 0 ms, 80 ms at 300 ms. */
    private static final String V2 = "{\"Metadata\":{\"Version\":2},\"PatternList\":["
            + "{\"AbsoluteTime\":0,\"Pattern\":[" + event("continuous", 0, 120, 50) + "]},"
            + "{\"AbsoluteTime\":300,\"Pattern\":[" + event("continuous", 0, 80, 100) + "]}]}";

    @Test
    public void playsVersion1And2PatternsForTheirDurations() {
        ExampleHost host = ExampleHost.startInitialized();
        ShadowVibrator vibrator = shadowOf((Vibrator) host.game().getSystemService(Context.VIBRATOR_SERVICE));
        PatternPlayer player = new PatternPlayer(host.game());
        List<Integer> states = new CopyOnWriteArrayList<>();
        // Collects every state the player reports; the test waits for 9 as the state that marks
        // completion.
        player.registerPlayerEventCallback(states::add);
        try {
            player.playPattern(V1, 1, 0, 255, 50);
            // V1's 200 ms split at its event edges: 100 ms of the continuous event, a 50 ms gap up
            // to the transient at 150 ms, then the transient's 50 ms.
            assertTrue(host.waitFor(() -> Arrays.equals(new long[]{100, 50, 50}, vibrator.getPattern()), 5000));
            assertTrue(vibrator.isVibrating());
            // 200 ms is V1's full length, so nothing should still be vibrating.
            elapse(host, 200);
            assertFalse("done after 200 ms", vibrator.isVibrating());

            player.playPattern(V2, 1, 0, 255, 50);
            // Only the first V2 entry is sent at first; the entry at 300 ms comes as a separate
            // pattern.
            assertTrue(host.waitFor(() -> Arrays.equals(new long[]{120}, vibrator.getPattern()), 5000));
            elapse(host, 300);
            assertTrue("the second entry at 300 ms", host.waitFor(() -> Arrays.equals(new long[]{80}, vibrator.getPattern()), 5000));
            // 300 + 80 = 380 ms, the end of V2.
            elapse(host, 80);
            assertTrue("completed", host.waitFor(() -> states.contains(9), 5000));
            assertFalse(vibrator.isVibrating());
        } finally {
            // Released in finally so a failed assertion does not leave the player running.
            player.release();
        }
    }

    @Test
    public void patternsFollowTheHeRules() {
        ExampleHost host = ExampleHost.startInitialized();
        PatternPlayer player = new PatternPlayer(host.game());
        try {
            player.setDataSource(V1, 255, 50, null);
            assertTrue(player.prepare());
            // 150 ms start + 50 ms transient = 200 ms, even though the transient's Duration is
            // 500.
            assertEquals("a transient lasts 50 ms whatever its Duration", 200, player.getDuration());

            player.setDataSource("{\"Metadata\":{\"Version\":1},\"Pattern\":[" + event("continuous", 0, 0, 80) + "]}", 255, 50, null);
            assertFalse("a continuous event without a length is dropped", player.prepare());
            player.setDataSource(V2.replace("\"Version\":2", "\"Version\":3"), 255, 50, null);
            assertFalse("only versions 1 and 2", player.prepare());

            player.setDataSource(V2, 255, 50, null);
            assertTrue(player.prepare());
            // Second entry starts at 300 and lasts 80, so 380; 381 lies past the end and 310 falls
            // inside it.
            assertEquals("entries count from their AbsoluteTime", 380, player.getDuration());
            assertFalse(player.seekTo(381));
            assertTrue(player.seekTo(310));

            player.playPreset(4, 100);
            assertEquals("a thud", 120, shadowOf((Vibrator) host.game().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
            player.vibrate(300, 50);
            assertEquals("a plain vibration lasts the time asked", 300, shadowOf((Vibrator) host.game().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        } finally {
            player.release();
        }
    }

    /**
     * Every event gets Frequency 50; only the type, relative time, duration and intensity vary.
     */
    private static String event(String type, int time, int duration, int intensity) {
        return "{\"Event\":{\"Type\":\"" + type + "\",\"RelativeTime\":" + time + ",\"Duration\":" + duration
                + ",\"Parameters\":{\"Intensity\":" + intensity + ",\"Frequency\":50}}}";
    }

    /** Pattern time passes: the player's steps are delayed messages on Robolectric's clock. */
    private static void elapse(ExampleHost host, long ms) {
        // The clock moves first, so delayed messages fall due and idle() runs them before
        // host.run(100).
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
        host.run(100);
    }
}
