// Stand-in for the Facebook SDK's ShareContent: the common type of link, photo and video shares.
package com.facebook.share.model;

public abstract class ShareContent {

    /** A stable text of what is shared, from which the stand-in derives the post id. */
    public abstract String describe();
}
