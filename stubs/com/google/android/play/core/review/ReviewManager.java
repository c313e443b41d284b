/*
 * Stand-in for the Play Store's in-app review service: the review dialog is not drawn; launching
 * the flow logs that it was shown and completes.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.i("Review", "Review dialog shown over " + activity.getClass().getSimpleName());
        return Tasks.forResult(null);
    }
}
