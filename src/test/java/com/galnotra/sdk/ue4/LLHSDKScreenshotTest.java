/*
 * Checks that LLHSDKScreenshot's onScreenshot hook is called with the file path of a new
 * screenshot added to the device's image media store. The media store is faked by the Images
 * provider, which Robolectric registers under the "media" authority, so queries the watcher makes
 * on MediaStore image URIs are answered from a static list of paths. image() writes a real file
 * into a temporary "shared storage" folder, lists its path and calls changed(). changed() sends a
 * change notice and then blocks until the provider has been queried again, so each assertion runs
 * only after the watcher has looked at the current rows.
 */
package com.galnotra.sdk.ue4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.galnotra.example.ExampleApplication;
import com.galnotra.example.ExampleHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** The game's LLHSDKScreenshot is told of new screenshots in the media store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class LLHSDKScreenshotTest {

    /** The device's media store of images: the paths added so far, the newest last. */
    public static class Images extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself and the test has no
         * handle on it; start() clears it so rows from one test do not carry into the next.
         */
        static final List<String> PATHS = new CopyOnWriteArrayList<>();
        /**
         * Counts queries so that changed() can tell when an observer has actually read the store
         * after a notice.
         */
        static final AtomicInteger QUERIES = new AtomicInteger();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has only the DATA column, with one row per listed path in the order
            // added; projection, selection, args and sort order are all ignored, so the newest
            // path is always the last row.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA});
            for (String path : PATHS) {
                cursor.addRow(new Object[]{path});
            }
            QUERIES.incrementAndGet();
            return cursor;
        }

        /**
         * The provider does not support writes or MIME types: these return null or 0 and change
         * nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private ExampleHost host;
    /** The device's shared storage (not the app's dirs: their paths name this test class). */
    private File storage;
    /**
     * Filled by the onScreenshot override in start().
     */
    private final List<String> reported = new CopyOnWriteArrayList<>();

    @Test
    public void newScreenshotIsReported() throws Exception {
        LLHSDKScreenshot watch = start();
        try {
            String shot = image("Pictures/Screenshots/Screenshot_" + System.nanoTime() + ".png", 0);
            assertTrue(host.waitFor(() -> reported.contains(shot), 5000));
        } finally {
            watch.RemoveListeners();
        }
    }

    @Test
    public void onlyNewScreenshotsAreReportedOnce() throws Exception {
        LLHSDKScreenshot watch = start();
        try {
            image("DCIM/Camera/IMG_" + System.nanoTime() + ".jpg", 0);
            // Backdated by 60 s; together with the camera image, it is expected never to appear in
            // reported.
            image("Pictures/Screenshots/Screenshot_old_" + System.nanoTime() + ".png", 60000);
            String shot = image("Pictures/Screenshots/Screen_Shot_" + System.nanoTime() + ".png", 0);
            // A notice with no new row: the exact list check below proves that shot is not
            // reported a second time.
            changed();
            String next = image("Pictures/Screenshots/screenshot-" + System.nanoTime() + ".png", 0);
            assertTrue(host.waitFor(() -> reported.contains(next), 5000));
            assertEquals(Arrays.asList(shot, next), reported);
        } finally {
            watch.RemoveListeners();
        }
    }

    private LLHSDKScreenshot start() throws Exception {
        host = ExampleHost.startInitialized();
        storage = Files.createTempDirectory("storage").toFile();
        Images.PATHS.clear();
        // "media" is the MediaStore authority, so MediaStore.Images content URIs resolve to this
        // provider.
        Robolectric.setupContentProvider(Images.class, "media");
        LLHSDKScreenshot watch = new LLHSDKScreenshot(host.game()) {
            @Override
            protected void onScreenshot(String filename) {
                reported.add(filename);
            }
        };
        // The matching RemoveListeners call sits in each test's finally block, so the observer is
        // removed even when an assertion fails.
        watch.AddListeners();
        return watch;
    }

    /** A new image file (last modified ageMs ago) enters the media store; returns its path. */
    private String image(String name, long ageMs) throws Exception {
        File file = new File(storage, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // An ageMs of 0 leaves the file modified now; 60000 makes it a minute old.
        file.setLastModified(System.currentTimeMillis() - ageMs);
        Images.PATHS.add(file.getAbsolutePath());
        changed();
        return file.getAbsolutePath();
    }

    /** The media store tells its observers of a change, and they have looked. */
    private void changed() {
        int queries = Images.QUERIES.get();
        host.application.getContentResolver().notifyChange(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(Images.PATHS.size())), null);
        // Fails the test if no query follows the notice within 5 s.
        assertTrue(host.waitFor(() -> Images.QUERIES.get() > queries, 5000));
    }
}
