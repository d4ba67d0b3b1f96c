/*
 * Adds a custom drawable state, state_content_valid, to a DrawableEditText so that selector
 * drawables can change their look when the content is marked valid. setContentValid stores the
 * flag and refreshes the drawable state, which calls onCreateDrawableState to merge the extra
 * state in.
 */
package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.galnotra.sdk.R;

public class ContentStateDrawableEditText extends DrawableEditText {
    private static final int[] STATE_CONTENT_VALID = new int[] {R.attr.state_content_valid};

    private boolean mContentValid;

    public ContentStateDrawableEditText(Context context) {
        super(context);
        init(context);
    }

    public ContentStateDrawableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ContentStateDrawableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContentValid = false;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        if (mContentValid) {
            // One extra slot is requested so that mergeDrawableStates has room for the added
            // state.
            final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, STATE_CONTENT_VALID);
            return drawableState;
        } else {
            return super.onCreateDrawableState(extraSpace);
        }
    }

    public void setContentValid(boolean valid) {
        // An unchanged value returns early, so no refresh runs.
        if (mContentValid != valid) {
            mContentValid = valid;
            refreshDrawableState();
        }
    }
}
