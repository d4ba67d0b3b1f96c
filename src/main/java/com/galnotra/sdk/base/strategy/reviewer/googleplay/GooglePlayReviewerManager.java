/*
 * Starts the Google Play in-app review when invoke is called with the method name "appReviewer"
 * and an Activity. The work runs on the ThreadManager executor. There, a ReviewManager is created
 * and stored in the field, and a review flow is requested. On success, the returned ReviewInfo
 * goes to launchReviewFlow, which reads the same field. A failed request, a finished launch and a
 * failure to submit the work each end in one broadcast on the SDK's required action with type 34.
 */
package com.galnotra.sdk.base.strategy.reviewer.googleplay;

import android.app.Activity;
import android.content.Intent;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.galnotra.sdk.base.manager.BaseManager;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.LLog;

/**
 * @Description: Google Play內部評分管理類
 * <p>
 */
public class GooglePlayReviewerManager extends BaseManager {

    /**
     * Set on the executor thread in appReviewer and read by launchReviewFlow. It is replaced on
     * every call, so it only holds a usable manager after a review flow request has started.
     */
    private ReviewManager reviewManager;

    @Override
    public Object invoke(String methodName, Object... args) {
        // Only "appReviewer" with at least one argument is handled here. An empty argument list or
        // any other name goes to the base class. args[0] must be an Activity, or the cast throws.
        if ("appReviewer".equals(methodName)) {
            if (args.length > 0) {
                Activity activity = (Activity) args[0];
                if (activity != null) {
                    appReviewer(activity);
                } else {
                    // A null Activity is only logged. No review starts, no close broadcast is
                    // sent, and null is still returned.
                    LLog.d("GooglePlayReviewerManager", "activity is null");
                }
                return null;
            }
        }
        return super.invoke(methodName, args);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * <p>評分入口</p>
     *
     */
    private void appReviewer(final Activity activity) {

        // The catch covers handing the Runnable to the executor. The code inside run executes
        // later on another thread, outside this try.
        try{
            // 使用線程
            ThreadManager.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // 創建 ReviewManager 實例
                    reviewManager = ReviewManagerFactory.create(activity);
                    // 請求評論流程
                    Task<ReviewInfo> task = reviewManager.requestReviewFlow();
                    task.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                        @Override
                        public void onComplete(Task<ReviewInfo> task) {
                            // A failed request sends the close broadcast at once, so the receiver
                            // gets the same end signal as after a finished review.
                            if (task.isSuccessful()) {
                                // 獲取ReviewInfo對象
                                ReviewInfo reviewInfo = task.getResult();
                                LLog.d("GooglePlayReviewerHelper", "task >>> " + reviewInfo.toString());
                                // 發起評論流程
                                launchReviewFlow(activity, reviewInfo);
                            } else {
                                // There was some problem, notify that the review is closed.
                                sendCloseCallback(activity);
                            }
                        }
                    });

                }

            });
        }catch (Exception e){
            sendCloseCallback(activity);
            LLog.e("GooglePlayReviewerHelper", " >>> " + e.toString());
        }

    }

    /**
     * <p>發起評論流程</p>
     *
     */
    private void launchReviewFlow(final Activity activity, ReviewInfo reviewInfo){
        // 發起評論流程
        Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
        // launchReviewFlow needs the ReviewInfo from a successful requestReviewFlow on the same
        // reviewManager, so it is only reached from the success branch in appReviewer.
        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // The flow has finished. The API does not indicate whether the user
                // reviewed or not, or even whether the review dialog was shown. Thus, no
                // matter the result, we continue our app flow.
                sendCloseCallback(activity);
                LLog.d("GooglePlayReviewerHelper", "launchReviewFlow >>> onComplete");
            }
        });
    }

    /**
     * <p>評分結束，通過廣播通知客戶端</p>
     *
     */
    private void sendCloseCallback(Activity activity){
        // The action is the same one VipRedPointManager registers for. Its receiver acts only on
        // types 5 and 38, so it skips this type 34 broadcast.
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(activity.getApplicationContext()));
        intent.putExtra("type", 34);
        activity.sendBroadcast(intent);
    }

}
