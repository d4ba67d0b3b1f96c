package sh.lilith.lilithpsp.utils;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Paths for temporary video files (compression output, copies of picked videos).
 */
public final class SdcardUtils {

    private static final String DIR = "psp_video";

    private SdcardUtils() {
    }

    /** A new file path in the app's files dir. */
    public static String createTmpFilePathVideoFilesDir(Context context) {
        return newFile(new File(context.getFilesDir(), DIR));
    }

    /** A new file path in the app's (external, else internal) cache dir. */
    public static String createTmpFilePathVideo(Context context) {
        return newFile(new File(cacheRoot(context), DIR));
    }

    /** The folders that these paths lie in. */
    public static List<File> tmpDirs(Context context) {
        List<File> dirs = new ArrayList<>();
        dirs.add(new File(context.getFilesDir(), DIR));
        dirs.add(new File(cacheRoot(context), DIR));
        return dirs;
    }

    private static File cacheRoot(Context context) {
        File external = context.getExternalCacheDir();
        return external != null ? external : context.getCacheDir();
    }

    private static synchronized String newFile(File dir) {
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        File file;
        long time = System.currentTimeMillis();
        do {
            file = new File(dir, "VID_" + time++ + ".mp4");
        } while (file.exists());
        return file.getAbsolutePath();
    }
}
