// Stand-in for Play Core's ReviewManagerFactory: a review flow is granted for the app and completes when launched from a live activity, without telling whether the user reviewed (as Play does).
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

public final class ReviewManagerFactory {

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        final String packageName = context.getPackageName();
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return new DoneTask<>(true, new ReviewInfo(packageName, System.currentTimeMillis()));
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                // Play refuses to launch without a review info or from a finished activity.
                return new DoneTask<>(activity != null && !activity.isFinishing() && reviewInfo != null, null);
            }
        };
    }

    private static final class DoneTask<ResultT> extends Task<ResultT> {

        private final boolean successful;
        private final ResultT result;

        DoneTask(boolean successful, ResultT result) {
            this.successful = successful;
            this.result = result;
        }

        @Override
        public boolean isSuccessful() {
            return successful;
        }

        @Override
        public ResultT getResult() {
            return result;
        }

        @Override
        public Task<ResultT> addOnCompleteListener(final OnCompleteListener<ResultT> listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(DoneTask.this);
                }
            });
            return this;
        }
    }
}
