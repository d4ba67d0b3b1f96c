// Stand-in of the VideoCompress library (served by no registry): copies the video unchanged, on a worker thread, with the library's callbacks.
package com.vincent.videocompressor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoCompress {

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    /** Writes srcPath to destPath (no transcoding here); onFail when the source can't be read. */
    public static void compressVideoLow(final String srcPath, final String destPath, final CompressListener listener) {
        Thread worker = new Thread(() -> {
            listener.onStart();
            File src = srcPath == null ? null : new File(srcPath);
            if (src == null || !src.canRead() || destPath == null) {
                listener.onFail();
                return;
            }
            long total = Math.max(src.length(), 1);
            long done = 0;
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(destPath)) {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    listener.onProgress(done * 100f / total);
                }
            } catch (Exception e) {
                listener.onFail();
                return;
            }
            listener.onSuccess();
        }, "video-compress");
        worker.start();
    }
}
