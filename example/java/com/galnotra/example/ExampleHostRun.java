package com.galnotra.example;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs the example game once: init, initSDKConfig against the stand-in server, and prints what
 * the game receives. Run: mvn -B test -Pexample -Dtest=ExampleHostRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleHostRun {

    @Test
    public void run() {
        ExampleHost host = ExampleHost.start();
        boolean done = host.waitFor(() -> ExampleActivity.RECEIVED.stream()
                .anyMatch(l -> l.startsWith("initSuccess") || l.startsWith("initFail")), 60000);
        host.run(500);
        host.printRequests();
        for (String line : ExampleActivity.RECEIVED) {
            ExampleHost.host("game received: " + line);
        }
        assertTrue("the game got no init result within 60 s", done);
    }
}
