/*
 * Gives an ImageView an extra drawable state, state_content_valid, that a selector image can react
 * to. setContentValid toggles the flag and triggers refreshDrawableState. That refresh calls
 * onCreateDrawableState, which appends the state only while the flag is true.
 */
package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galnotra.sdk.R;

public class ContentStateImageView extends ImageView {
    private static final int[] STATE_CONTENT_VALID = new int[] {R.attr.state_content_valid};

    private boolean mContentValid;

    public ContentStateImageView(Context context) {
        super(context);
        init(context);
    }

    public ContentStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ContentStateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContentValid = false;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        if (mContentValid) {
            // The size is raised by one so that the merged state fits in the returned array.
            final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, STATE_CONTENT_VALID);
            return drawableState;
        } else {
            return super.onCreateDrawableState(extraSpace);
        }
    }

    public void setContentValid(boolean valid) {
        // Setting the same value again does nothing and causes no redraw.
        if (mContentValid != valid) {
            mContentValid = valid;
            refreshDrawableState();
        }
    }
}
