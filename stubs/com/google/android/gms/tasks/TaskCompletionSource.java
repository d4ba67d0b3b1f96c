// Stand-in for Google Play services' TaskCompletionSource: completes a Task once, with a result or an exception.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TaskCompletionSource<TResult> {

    private final TaskImpl<TResult> task = new TaskImpl<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.complete(result, null);
    }

    public void setException(Exception e) {
        task.complete(null, e);
    }

    private static final class TaskImpl<TResult> extends Task<TResult> {

        private final Handler main = new Handler(Looper.getMainLooper());
        private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
        private boolean complete;
        private TResult result;
        private Exception exception;

        synchronized void complete(TResult result, Exception exception) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            this.complete = true;
            this.result = result;
            this.exception = exception;
            for (OnCompleteListener<TResult> listener : listeners) {
                dispatch(listener);
            }
            listeners.clear();
        }

        private void dispatch(final OnCompleteListener<TResult> listener) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(TaskImpl.this);
                }
            });
        }

        @Override
        public synchronized boolean isSuccessful() {
            return complete && exception == null;
        }

        private synchronized TResult getResult() {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (exception != null) {
                throw new RuntimeExecutionException(exception);
            }
            return result;
        }

        @Override
        public synchronized <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
            if (complete && exceptionType.isInstance(exception)) {
                throw exceptionType.cast(exception);
            }
            return getResult();
        }

        @Override
        public synchronized Exception getException() {
            return exception;
        }

        private synchronized Task<TResult> addListener(OnCompleteListener<TResult> listener) {
            if (complete) {
                dispatch(listener);
            } else {
                listeners.add(listener);
            }
            return this;
        }

        @Override
        public Task<TResult> addOnCompleteListener(final Activity activity, final OnCompleteListener<TResult> listener) {
            // Like the real task, a listener bound to an activity is dropped once the activity is gone.
            return addListener(new OnCompleteListener<TResult>() {
                @Override
                public void onComplete(Task<TResult> task) {
                    if (activity == null || !activity.isFinishing()) {
                        listener.onComplete(task);
                    }
                }
            });
        }

        @Override
        public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
            return addListener(new OnCompleteListener<TResult>() {
                @Override
                public void onComplete(Task<TResult> task) {
                    if (task.isSuccessful()) {
                        listener.onSuccess(getResult());
                    }
                }
            });
        }

        @Override
        public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
            return addListener(new OnCompleteListener<TResult>() {
                @Override
                public void onComplete(Task<TResult> task) {
                    if (!task.isSuccessful()) {
                        listener.onFailure(task.getException());
                    }
                }
            });
        }
    }
}
