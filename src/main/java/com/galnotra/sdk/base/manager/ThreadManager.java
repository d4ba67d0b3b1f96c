/*
 * Hands out shared background threads and executors for the SDK. Each named HandlerThread and each
 * pool is created on first request under the instance lock and then reused. Tasks that the
 * short-task and long-task pools cannot take fall back to a backup HandlerThread while the manager
 * is not destroyed. Two static holders supply a main-thread Handler and a separate bounded
 * executor whose rejection policy blocks the caller instead of dropping the task.
 */
package com.galnotra.sdk.base.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.galnotra.sdk.base.LifeCycleInterface;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Singleton holding lazily created HandlerThreads and pools. onDestroy quits and shuts them down
 * and clears the references, so a later getter creates a new thread or executor.
 */
public class ThreadManager implements LifeCycleInterface {
    private static final String TAG = "ThreadManager";

    /**
     * Keys into THREAD_MAP, which supplies the thread name given to each HandlerThread.
     */
    private final static int SUB_THREAD = 0;
    private final static int TIMER_THREAD = 1;
    private final static int HTTP_THREAD = 2;
    private final static int PROTO_THREAD = 3;
    private final static int BACKUP_THREAD = 4;

    private ThreadPoolExecutor mShortTaskExecutor;

    private ThreadPoolExecutor mLongTaskExecutor;

    private HandlerThread mSubThread;

    private HandlerThread mTimerThread;

    private HandlerThread mHttpThread;

    private HandlerThread mProtoThread;

    /**
     * Volatile because rejectedExecution reads it on whichever thread submits a task, while
     * onCreate and onDestroy write it from other threads.
     */
    private volatile boolean bDestroyed = false;

    /**
     * Holds only the future of the most recent getScheduleExecutor call.
     */
    private ScheduledFuture<?> mFuture;

    private ScheduledExecutorService scheduledExecutorService;

    private static final Map<Integer, String> THREAD_MAP = new HashMap<Integer, String>();

    /**
     * Static, unlike the other threads, but still created through the singleton and quit in its
     * onDestroy.
     */
    private static HandlerThread mBackUpThread;

    static {
        THREAD_MAP.put(SUB_THREAD, "lilith_sdk_sub");
        THREAD_MAP.put(TIMER_THREAD, "lilith_sdk_timer");
        THREAD_MAP.put(HTTP_THREAD, "lilith_sdk_http");
        THREAD_MAP.put(PROTO_THREAD, "lilith_sdk_proto");
        THREAD_MAP.put(BACKUP_THREAD, "lilith_sdk_backup");
    }

    /**
     * Holder idiom: the instance is built on the first call, and class initialisation guarantees a
     * single instance even with concurrent callers.
     */
    public static ThreadManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private final static ThreadManager instance = new ThreadManager();
    }

    private ThreadManager() {
    }

    /**
     * This executor is independent of the instance lifecycle, and onDestroy does not shut it down.
     */
    public static ThreadPoolExecutor getExecutor() {
        return ExecutorHolder.instance;
    }

    public static Handler getUIHandler() {
        return UIHandlerHolder.instance;
    }

    @Override
    public void onCreate() {
        bDestroyed = false;
    }

    /**
     * bDestroyed is set first so that tasks rejected during shutdown are no longer posted to the
     * backup thread. quit() drops messages not yet delivered, and posts through a Handler obtained
     * earlier fail once its looper has quit. The periodic task is cancelled with interruption
     * before its scheduler is shut down.
     */
    @Override
    public void onDestroy() {
        bDestroyed = true;
        if (mSubThread != null) {
            mSubThread.quit();
            mSubThread = null;
        }
        if (mTimerThread != null) {
            mTimerThread.quit();
            mTimerThread = null;
        }
        if (mHttpThread != null) {
            mHttpThread.quit();
            mHttpThread = null;
        }
        if (mProtoThread != null) {
            mProtoThread.quit();
            mProtoThread = null;
        }
        if (mShortTaskExecutor != null) {
            mShortTaskExecutor.shutdown();
            mShortTaskExecutor = null;
        }
        if (mLongTaskExecutor != null) {
            mLongTaskExecutor.shutdown();
            mLongTaskExecutor = null;
        }
        if (scheduledExecutorService != null) {
            cancelScheduleExecutorService();
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
        }
        if (mBackUpThread != null) {
            mBackUpThread.quit();
            mBackUpThread = null;
        }
    }

    public Handler getSubThreadHandler() {
        synchronized (this) {
            if (mSubThread == null) {
                mSubThread = new HandlerThread(THREAD_MAP.get(SUB_THREAD));
                mSubThread.start();
            }
        }

        // getLooper blocks until the new thread has prepared its looper. Each call makes a new
        // Handler, but all of them share one looper, so tasks from different callers run one at a
        // time.
        return new Handler(mSubThread.getLooper());
    }

    /**
     * Shares mTimerThread with getTimerThreadHandler, so both return the same thread.
     */
    public HandlerThread getTimerHandlerThread() {
        synchronized (this) {
            if (mTimerThread == null) {
                mTimerThread = new HandlerThread(THREAD_MAP.get(TIMER_THREAD));
                mTimerThread.start();
            }
        }

        return mTimerThread;
    }

    public Handler getTimerThreadHandler() {
        synchronized (this) {
            if (mTimerThread == null) {
                mTimerThread = new HandlerThread(THREAD_MAP.get(TIMER_THREAD));
                mTimerThread.start();
            }
        }

        return new Handler(mTimerThread.getLooper());
    }

    public Handler getHttpThreadHandler() {
        synchronized (this) {
            if (mHttpThread == null) {
                mHttpThread = new HandlerThread(THREAD_MAP.get(HTTP_THREAD));
                mHttpThread.start();
            }
        }

        return new Handler(mHttpThread.getLooper());
    }

    public Handler getProtoThreadHandler() {
        synchronized (this) {
            if (mProtoThread == null) {
                mProtoThread = new HandlerThread(THREAD_MAP.get(PROTO_THREAD));
                mProtoThread.start();
            }
        }

        return new Handler(mProtoThread.getLooper());
    }

    private Handler getBackupThreadHandler() {
        synchronized (this) {
            if (mBackUpThread == null) {
                mBackUpThread = new HandlerThread(THREAD_MAP.get(BACKUP_THREAD));
                mBackUpThread.start();
            }
        }

        return new Handler(mBackUpThread.getLooper());
    }

    public ThreadPoolExecutor getShortTaskExecutor() {
        synchronized (this) {
            if (mShortTaskExecutor == null) {
                // Core 2, max 6, with a SynchronousQueue, so no task waits in a queue. A third
                // concurrent task starts a new thread, and a seventh goes to
                // LocalRejectedExecutionHandler. Threads above the core two end after 60 idle
                // seconds.
                mShortTaskExecutor = new ThreadPoolExecutor(2, 6, 60, TimeUnit.SECONDS,
                        new SynchronousQueue<Runnable>(), new LocalRejectedExecutionHandler());
            }
        }
        return mShortTaskExecutor;
    }

    public ThreadPoolExecutor getLongTaskExecutor() {
        synchronized (this) {
            if (mLongTaskExecutor == null) {
                // Core 0 means every thread exits after 60 idle seconds. With at most 2 threads
                // and no queue, a third concurrent task is rejected to the backup thread.
                mLongTaskExecutor = new ThreadPoolExecutor(0, 2, 60, TimeUnit.SECONDS,
                        new SynchronousQueue<Runnable>(), new LocalRejectedExecutionHandler());
            }
        }
        return mLongTaskExecutor;
    }

    /**
     * Each call schedules another fixed-rate task on one shared single-thread scheduler and
     * overwrites mFuture. As a result, cancelScheduleExecutorService reaches only the last task. A
     * slow run delays every other task on this scheduler, and a task that throws stops repeating.
     */
    public ScheduledExecutorService getScheduleExecutor(Runnable command, int initialDelay, int period, TimeUnit unit) {
        synchronized (this) {
            if (scheduledExecutorService == null) {
                scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            }
            mFuture = scheduledExecutorService.scheduleAtFixedRate(command, initialDelay, period, unit);
        }
        return scheduledExecutorService;
    }

    /**
     * cancel(true) interrupts the task if it is running. The null check makes repeated calls
     * harmless.
     */
    public void cancelScheduleExecutorService() {
        if (mFuture != null && !mFuture.isCancelled()) {
            mFuture.cancel(true);
            mFuture = null;
        }
    }

    // Rejected tasks are run on the backup thread unless the manager was destroyed.
    private class LocalRejectedExecutionHandler implements RejectedExecutionHandler {

        /**
         * Runs on the thread that called execute, and after onDestroy the task is dropped without
         * a log. The backup thread runs rejected tasks from both pools one by one, in post order.
         */
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            if (!bDestroyed) {
                Handler handler = getBackupThreadHandler();
                if (handler != null) {
                    handler.post(r);
                }
            }
        }
    }

    private static class UIHandlerHolder {
        private final static Handler instance = new Handler(Looper.getMainLooper());
    }

    private static class ExecutorHolder {
        /**
         * Core 1, max 6, queue of 3. The first task gets the core thread, the next three wait in
         * the queue, and then up to five more threads start. For example, with six tasks running
         * and three queued, the tenth submit blocks in the handler below.
         */
        private final static ThreadPoolExecutor instance;

        static {
            // Rejected tasks wait up to 60 seconds for room in the queue.
            instance = new ThreadPoolExecutor(1, 6, 60, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<Runnable>(3), Executors.defaultThreadFactory(),
                    new RejectedExecutionHandler() {

                        @Override
                        public void rejectedExecution(Runnable r,
                                                      ThreadPoolExecutor executor) {

                            try {
                                // This blocks the submitting thread. On timeout or interrupt the
                                // task is dropped and only logged; an interrupt stays set.
                                boolean accepted = executor.getQueue().offer(r,
                                        60, TimeUnit.SECONDS);
                                if (!accepted) {
                                    LLog.re(TAG, "Timed Out while attempting to enqueue Task");
                                }
                            } catch (InterruptedException e) {
                                LLog.re(TAG, "Interrupted waiting for BrokerService.worker");
                                Thread.currentThread().interrupt();
                            }
                        }
                    });
        }
    }
}
