/*
 * Detects screenshots by watching the media store's internal and external image tables, and calls
 * the subclass's onScreenshot with the file path of each new screenshot. The constructor starts a
 * background handler thread on which both content observers run. AddListeners registers the
 * observers with the content resolver, and RemoveListeners unregisters them and quits the thread.
 * On each change an observer reads the last row's file path and drops files modified more than ten
 * seconds ago. It reports the rest only if the path contains a screenshot keyword and differs from
 * the path last reported.
 */
package com.galnotra.sdk.ue4;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;

import com.galnotra.sdk.common.util.LogUtils;

import java.io.File;

public abstract class LLHSDKScreenshot {

    private static final String TAG = "LLHSDKScreenshot";

    // Keywords of screen shot
    private static final String[] KEYWORDS = {
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap"
    };

    // Columns queried from the media provider
    private static final String[] MEDIA_PROJECTIONS = {
            MediaStore.Images.ImageColumns.DATA
    };

    /**
     * Serves as the content resolver source, both for registering observers and for querying on
     * each change.
     */
    private Context mContext;

    private HandlerThread mHandlerThread;
    /**
     * Observers deliver onChange on this handler, so the query and onScreenshot run on the
     * background thread.
     */
    private Handler mHandler;
    private MediaContentObserver mInternalObserver;
    private MediaContentObserver mExternalObserver;

    public LLHSDKScreenshot(Context context) {
        this.mContext = context;
        startObserverThread();
    }

    /**
     * Observers are rebuilt together with the thread because each keeps the handler of the thread
     * it was made with.
     */
    private void startObserverThread() {
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());

        mInternalObserver = newObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        mExternalObserver = newObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    public void AddListeners() {
        // RemoveListeners quits the thread, so listening again starts a new one.
        if (!mHandlerThread.isAlive()) {
            startObserverThread();
        }
        // notifyForDescendants is true, so changes to single image URIs under each table also
        // trigger onChange.
        mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, mInternalObserver);
        mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mExternalObserver);
    }

    public void RemoveListeners() {
        try {
            mContext.getContentResolver().unregisterContentObserver(mInternalObserver);
            mContext.getContentResolver().unregisterContentObserver(mExternalObserver);
        } catch (Exception e) {
            LogUtils.e(TAG, "Remove listeners failed!", e);
        }
        // Quitting the looper discards change events still queued on the thread.
        mHandlerThread.quit();
    }

    private MediaContentObserver newObserver(Uri uri) {
        return new MediaContentObserver(uri, mHandler) {
            @Override
            protected void onScreenshotEvent(String filePath) {
                onScreenshot(filePath);
            }
        };
    }

    /**
     * Called on the observer thread with the full path read from the DATA column.
     */
    protected abstract void onScreenshot(String filename);

    private abstract class MediaContentObserver extends ContentObserver {
        private Uri mContentUri;

        public MediaContentObserver(Uri uri, Handler handler) {
            super(handler);
            this.mContentUri = uri;
        }

        private boolean isScreenshot(String filename) {
            if (filename != null) {
                // Matching is a case-insensitive substring test on the whole path, e.g.
                // /DCIM/Screenshots/Screenshot_1.png matches "screenshot".
                String filenameLowercase = filename.toLowerCase();
                for (String keyword : KEYWORDS) {
                    if (filenameLowercase.contains(keyword)) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Cursor cursor = null;
            try {
                cursor = mContext.getContentResolver().query(mContentUri,MEDIA_PROJECTIONS,null,null,null);
                if (cursor == null) return;
                // No sort order is given, so the row examined is whichever the provider lists
                // last. A notification with no new row rereads it, and the duplicate check below
                // absorbs that.
                if (cursor.moveToLast()) {
                    String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                    File file = new File(fileName);
                    // Files older than ten seconds are ignored, e.g. lastModified 1000 with now
                    // 12000 gives 1000 < 2000, so it is dropped. A missing file reports 0 and is
                    // dropped as well.
                    if (file.lastModified() < (System.currentTimeMillis()-10000)) {
                        return;
                    }
                    // Repeated notifications for one file, from either table, report it once
                    // because the path is compared with prevFilePath first.
                    if (isScreenshot(fileName) && (prevFilePath == null || !prevFilePath.equals(fileName))) {
                        prevFilePath = fileName;
                        onScreenshotEvent(fileName);
                    }
                }
            } catch (Exception e) {
                // Errors from the query or from reading the row are logged, and that change is
                // dropped.
                LogUtils.e(TAG, "Get cursor failed!", e);
            } finally {
                if (cursor !=null && !cursor.isClosed()) cursor.close();
            }
        }

        protected abstract void onScreenshotEvent(String filename);
    }

    /**
     * Static, so the last reported path is shared by both observers and by every instance.
     */
    private static String prevFilePath = null;
}
