/*
 * Gives a readable path for a picked Uri. A file Uri returns its own path, and a content Uri
 * returns its MediaStore _data path when that file can be read. Otherwise the stream is copied
 * into a new cache file from SdcardUtils and that path is returned. Copies stay until
 * ResourceCleaner.release empties the temporary folders. A null Uri gives null.
 */
package sh.lilith.lilithpsp.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file path for a picked Uri: the file itself for file:// and MediaStore entries, else a copy
 * in the cache (the video compressor reads paths).
 */
public final class FilePathUtil {

    private FilePathUtil() {
    }

    public static String getFilePath(Context context, Uri uri) throws IOException {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // A file Uri's path is returned without checking that the file exists.
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String data = queryData(context, uri);
            // The _data path may be empty or not readable by the app; in that case the content is
            // copied instead.
            if (!TextUtils.isEmpty(data) && new File(data).canRead()) {
                return data;
            }
        }
        // The copy gets a fresh "VID_<time>.mp4" path in the cache folder that ResourceCleaner
        // clears.
        String target = SdcardUtils.createTmpFilePathVideo(context);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            // The output file is already opened here, so an unopenable Uri leaves an empty file
            // behind.
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return target;
    }

    @SuppressWarnings("deprecation")
    private static String queryData(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // A provider without the _data column gives -1 and so null, which leads to the
                // copy.
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (Exception e) {
            // no _data column: copied instead
        }
        return null;
    }
}
