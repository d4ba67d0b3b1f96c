/*
 * Deletes the files in both temporary video folders that SdcardUtils hands out paths in. Before
 * init sets the context it does nothing.
 */
package sh.lilith.lilithpsp;

import android.content.Context;

import java.io.File;

import sh.lilith.lilithpsp.utils.SdcardUtils;

/**
 * Removes what the page left behind: the compressed and copied video files.
 */
public class ResourceCleaner {

    private static final ResourceCleaner INSTANCE = new ResourceCleaner();

    public static ResourceCleaner getInstance() {
        return INSTANCE;
    }

    public void release() {
        Context context = PspConfig.getInstance().context;
        if (context == null) {
            return;
        }
        for (File dir : SdcardUtils.tmpDirs(context)) {
            File[] files = dir.listFiles();
            // listFiles gives null when a folder doesn't exist or can't be read; that folder is
            // skipped.
            if (files == null) {
                continue;
            }
            // Only direct children are deleted. A non-empty subfolder stays, because delete fails
            // on it.
            for (File file : files) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }
    }
}
