/*
 * Owns the SDK's background threads: an upload pool, a worker pool and a fallback HandlerThread,
 * each created lazily under the instance lock. Both pools use a SynchronousQueue, so a task runs
 * only if a thread can take it at once; otherwise the reject handler posts it to the handler
 * thread. release shuts all three down and sets released, and from then on rejected tasks are
 * dropped until resume clears the flag.
 */
package com.galnotra.sdk.logalihelper;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * @description 线程池工具类
 *
 */
public class LogThreadManager {

    /**
     * @description 日志线程池key
     */
    public static final int LOGGER_THREAD_KEY = 0;

    /**
     * @description 线程名
     */
    public static final Map<Integer, String> threadNames = new HashMap<>();
    private static volatile LogThreadManager instance;
    private HandlerThread handlerThread;
    private ThreadPoolExecutor uploadExecutor;
    private ThreadPoolExecutor workerExecutor;
    /**
     * The flag is volatile so that the reject handler, running on submitting threads, sees release
     * and resume at once.
     */
    private volatile boolean released = false;

    static {
        threadNames.put(LOGGER_THREAD_KEY, "logger_backup");
    }

    /**
     * @return LogThreadManager
     * @description 创建LogThreadManager 实例
     */
    public static LogThreadManager getInstance() {
        if (null == instance) {
            synchronized (LogThreadManager.class) {
                if (null == instance) {
                    instance = new LogThreadManager();
                }
            }
        }
        return instance;
    }

    /**
     * @return Handler
     * @description 获取工作线程Handler
     */
    private Handler obtainHandler() {
        synchronized (this) {
            if (handlerThread == null) {
                handlerThread = new HandlerThread(threadNames.get(LOGGER_THREAD_KEY));
                handlerThread.start();
            }
            // Each call returns a new Handler, but all of them share the single handler thread's
            // looper.
            return new Handler(handlerThread.getLooper());
        }
    }

    /**
     * 设置运行状态
     */
    public void resume() {
        this.released = false;
    }

    /**
     * @description 设置释放状态并关闭线程池及工作线程
     */
    public synchronized void release() {
        released = true;
        if (null != workerExecutor) {
            // shutdown lets tasks already submitted finish; nulling the field makes the getter
            // build a fresh pool next time.
            workerExecutor.shutdown();
            workerExecutor = null;
        }

        if (null != uploadExecutor) {
            uploadExecutor.shutdown();
            uploadExecutor = null;
        }

        if (null != handlerThread) {
            handlerThread.quit();
            handlerThread = null;
        }

    }

    /**
     * @return ThreadPoolExecutor实例
     * @description 获取线程池 ThreadPoolExecutor实例
     */
    public ThreadPoolExecutor getUploadExecutor() {
        synchronized (this) {
            if (uploadExecutor == null) {
                // With core 0 and max 2, threads are created on demand and end after 60 s idle; a
                // third task arriving while two are busy is rejected to the handler thread.
                uploadExecutor = new ThreadPoolExecutor(0, 2, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
                        new HandlerFallbackRejectHandler());
            }
            return uploadExecutor;
        }
    }

    /**
     * @return ThreadPoolExecutor实例
     * @description 获取工作线程池 ThreadPoolExecutor实例
     */
    public ThreadPoolExecutor getWorkerExecutor() {
        synchronized (this) {
            if (workerExecutor == null) {
                // This pool is capped at three threads; a fourth task arriving while all three are
                // busy is rejected to the handler thread.
                workerExecutor = new ThreadPoolExecutor(3, 3, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
                        new HandlerFallbackRejectHandler());
            }
            return workerExecutor;
        }
    }

    /**
     * 线程拒绝服务，未释放时转交到工作线程Handler执行
     */
    private class HandlerFallbackRejectHandler implements RejectedExecutionHandler {

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // After release, rejected tasks, including any submitted to a pool that has been shut
            // down, are dropped without running.
            if (!released) {
                Handler handler = obtainHandler();
                if (null != handler) {
                    handler.post(r);
                }
            }
        }
    }
}
