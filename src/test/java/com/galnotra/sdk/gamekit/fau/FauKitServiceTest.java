/*
 * Uploads files through the FauKitService registered in ServiceManager after a login, and checks
 * what the callback reports. upload() turns each onProgress and onResult call into a line of text,
 * such as "progress 0.5" or "result true 0 <url>", in the order they arrive, and returns once a
 * result line appears. The first test takes the key from the returned CDN URL and checks the
 * server stored the same bytes under the same file name. The second test covers a missing file, a
 * uid the server does not know, and a player who has logged out.
 */
package com.galnotra.sdk.gamekit.fau;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galnotra.example.ExampleApplication;
import com.galnotra.example.ExampleHost;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.standin.GameKitRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** File upload through the module's FauKitService. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class FauKitServiceTest {

    @Test
    public void fileUploadsWithProgressAndIsServedFromTheCdn() throws Exception {
        ExampleHost host = ExampleHost.startInitialized();
        assertTrue(host.login());
        // new char[20000] holds only '\0', and each one becomes 'x', giving 20000 bytes in UTF-8.
        byte[] content = new String(new char[20000]).replace('\0', 'x').getBytes(StandardCharsets.UTF_8);
        File file = new File(host.application.getFilesDir(), "replay.txt");
        Files.write(file.toPath(), content);

        List<String> answers = upload(host, file.getAbsolutePath(), uid());
        assertTrue(answers.toString(), answers.get(0).startsWith("progress "));
        // The line just before the result must be progress 1.0, so the upload reports completion
        // before its result.
        assertEquals("progress 1.0", answers.get(answers.size() - 2));
        String result = answers.get(answers.size() - 1);
        assertTrue(result, result.startsWith("result true 0 " + host.server.getBaseUrl() + GameKitRoutes.FAU_CDN));
        // The key is whatever follows FAU_CDN in the URL; for example, base + FAU_CDN + "abc"
        // gives "abc". The server's store of uploads is looked up by this key.
        String key = result.substring(result.indexOf(GameKitRoutes.FAU_CDN) + GameKitRoutes.FAU_CDN.length());
        assertArrayEquals(content, GameKitRoutes.uploads(host.server).get(key).content);
        assertEquals("replay.txt", GameKitRoutes.uploads(host.server).get(key).fileName);
    }

    @Test
    public void uploadNeedsAFileAKnownUserAndALogin() throws Exception {
        ExampleHost host = ExampleHost.startInitialized();
        assertTrue(host.login());
        File file = new File(host.application.getFilesDir(), "note.txt");
        Files.write(file.toPath(), "note".getBytes(StandardCharsets.UTF_8));

        // A path with ".missing" added does not exist. The message is empty or null, so the
        // expected line ends with a space.
        assertEquals("result false 70000001 ", last(upload(host, file.getAbsolutePath() + ".missing", uid())));
        assertEquals("the server knows no such user", "result false " + GameKitRoutes.ERR_PARAMS + " ",
                last(upload(host, file.getAbsolutePath(), 424242L)));
        LilithSDK.getInstance().logout();
        // The same unknown uid now gives 70000006 instead of ERR_PARAMS, because the player has
        // logged out.
        assertEquals("result false 70000006 ", last(upload(host, file.getAbsolutePath(), 424242L)));
    }

    private static long uid() {
        return LilithSDK.getInstance().queryCurrentUser().getAppUid();
    }

    /** Uploads through the service the program registers; every progress and the result, in order. */
    private static List<String> upload(ExampleHost host, String path, long uid) {
        // Callbacks may add lines from another thread while the wait reads the list, so it is a
        // CopyOnWriteArrayList.
        List<String> answers = new CopyOnWriteArrayList<>();
        ServiceManager.getInstance().get(FauKitService.class, null).uploadFile(path, uid, new FauResultCallback() {
            @Override
            public void onResult(boolean success, int code, String message) {
                // A null message prints as nothing, so callers' expected strings end at the space
                // after the code.
                answers.add("result " + success + " " + code + " " + (message == null ? "" : message));
            }

            @Override
            public void onProgress(float progress) {
                answers.add("progress " + progress);
            }
        });
        // The wait ends on the first result line; any progress lines before it stay in the
        // returned list.
        assertTrue(host.waitFor(() -> answers.stream().anyMatch(a -> a.startsWith("result")), 15000));
        return answers;
    }

    private static String last(List<String> answers) {
        return answers.get(answers.size() - 1);
    }
}
