/*
 * Base for event subscribers. update receives the packed Object[] from BaseObservable and either
 * unpacks it immediately or posts the unpacking to the stored Handler's thread. Unpacking takes
 * element 0 as an Integer event id and passes the remaining elements to the subclass's onUpdate.
 * BaseObservable replaces the Handler at registration through setType or setHandler.
 */
package com.galnotra.sdk.base.observer;

import android.os.Handler;
import android.os.Looper;

import com.galnotra.sdk.base.manager.ThreadManager;

public abstract class BaseObserver {

    public static final int TYPE_MAIN_THREAD_ASYNC = 0;
    public static final int TYPE_CURRENT_THREAD_SYNC = 1;
    public static final int TYPE_CURRENT_THREAD_ASYNC = 2;
    public static final int TYPE_SUB_THREAD_ASYNC = 3;

    /**
     * The default matches TYPE_MAIN_THREAD_ASYNC, so an observer never passed through setType
     * still posts to the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public void setType(int type) {
        // Unknown type values match no case and leave the current handler in place.
        switch (type) {
            case TYPE_CURRENT_THREAD_SYNC:
                mHandler = null;
                break;
            case TYPE_CURRENT_THREAD_ASYNC:
                // Binds to the looper of the thread calling setType, which is the thread
                // registering the observer.
                mHandler = new Handler(Looper.myLooper());
                break;
            case TYPE_MAIN_THREAD_ASYNC:
                mHandler = new Handler(Looper.getMainLooper());
                break;
            case TYPE_SUB_THREAD_ASYNC:
                mHandler = ThreadManager.getInstance().getSubThreadHandler();
                break;
        }
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    public final void update(final BaseObservable o, final Object data) {
        try {
            // A null handler means synchronous delivery on the notifying thread.
            if (mHandler == null) {
                updateInternal(o, data);
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateInternal(o, data);
                    }
                });
            }
        } catch (Exception e) {
            // The catch covers the synchronous call and the post itself; an exception inside a
            // posted runnable is raised on the handler's thread instead.
            e.printStackTrace();
        }
    }

    private void updateInternal(BaseObservable o, final Object data) {
        if (o == null) {
            return;
        }
        // Data that is not an Object[], is empty, or lacks an Integer first element is ignored.
        // Example: {45, true} calls onUpdate(45, {true}).
        if (data instanceof Object[]) {
            Object[] objs = (Object[]) data;
            if (objs.length <= 0) {
                return;
            }
            Object obj = objs[0];
            if (!(obj instanceof Integer)) {
                return;
            }
            int id = (Integer) obj;
            Object[] realData = new Object[objs.length - 1];
            System.arraycopy(objs, 1, realData, 0, objs.length - 1);
            onUpdate(id, realData);
        }
    }

    public abstract void onUpdate(int id, Object[] data);

}
