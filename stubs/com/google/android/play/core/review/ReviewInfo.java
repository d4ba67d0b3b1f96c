// Stand-in for Play Core's ReviewInfo: the permission to show one review flow for this app.
package com.google.android.play.core.review;

public final class ReviewInfo {

    private final String packageName;
    private final long requestTime;

    ReviewInfo(String packageName, long requestTime) {
        this.packageName = packageName;
        this.requestTime = requestTime;
    }

    @Override
    public String toString() {
        return "ReviewInfo{packageName=" + packageName + ", requestTime=" + requestTime + "}";
    }
}
