package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.galnotra.sdk.common.util.Reflection;
import com.galnotra.sdk.common.util.UiThreadKt;

/**
 * Deferred toast: the factory methods only store context, text or view and duration. Nothing is
 * built until show, and the build and show run on the UI thread.
 */
public class CommonToast {

    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;

    public static final int LENGTH_LONG = Toast.LENGTH_LONG;

    private int mDuration;

    private CharSequence mText;

    private View mContent;

    private Context mContext;
    
    private CommonToast(Context context, CharSequence text, int duration) {
        mContext = context;
        mText = text;
        mContent = null;
        mDuration = duration;
    }

    private CommonToast(Context context, View content, int duration) {
        mContext = context;
        mText = null;
        mContent = content;
        mDuration = duration;
    }

    /**
     * Show the view or text notification for a timeout duration.
     */
    public void show() {
        showAtCenter();
    }

    /**
     * Show the view or text notification for a timeout duration, posted to the UI thread.
     */
    public void showAtCenter() {
        // Creation and display are posted to the UI thread, so show may be called from any thread.
        UiThreadKt.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doShow();
            }
        });
    }

    private void doShow() {
        try {
            // A context implementing ISpecialToast shows the text itself for a fixed 3000 ms, and
            // mDuration is not used.
            if (mContext instanceof ISpecialToast && mText != null) {
                ((ISpecialToast)mContext).showToast(mText.toString(), 3000);
                return;
            }

            final Toast toast = createToast(0, 0);
            if (toast != null) {
                // On API level 25 the toast first goes through workaround, so exceptions raised in
                // the toast's internal handler do not propagate. Other levels show it directly.
                if (Build.VERSION.SDK_INT != 25) {
                    toast.show();
                } else {
                    if (workaround(toast) != null) {
                        workaround(toast).show();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while building or showing is logged, and the toast is dropped.
            e.printStackTrace();
        }
    }

    /**
     * Make a standard Toast that just contains a text view.
     *
     * @param context  The context to use.  Usually your {@link android.app.Application}
     *                 or {@link android.app.Activity} object.
     * @param text     The text to show.  Can be formatted text.
     * @param duration How long to display the message.
     *                 Either {@link #LENGTH_SHORT} or {@link #LENGTH_LONG}
     */
    public static CommonToast makeCommonText(Context context, CharSequence text, int duration) {
        return new CommonToast(context, text, duration);
    }

    /**
     * Make a standard Toast that just contains a text view with the text from a resource.
     *
     * @param context  The context to use.  Usually your {@link android.app.Application}
     *                 or {@link android.app.Activity} object.
     * @param resId    The resource id of the string resource to use.  Can be formatted text.
     * @param duration How long to display the message.
     *                 Either {@link #LENGTH_SHORT} or {@link #LENGTH_LONG}
     * @throws Resources.NotFoundException if the resource can't be found.
     */

    public static CommonToast makeCommonText(Context context, int resId, int duration) throws Resources.NotFoundException {
        // The string is resolved here, at creation time, so a missing resource throws before
        // anything is queued.
        return makeCommonText(context, context.getResources().getText(resId), duration);
    }

    /**
     * Make a Toast that can be formatted in a view layout.
     *
     * @param context  The context to use.  Usually your {@link android.app.Application}
     *                 or {@link android.app.Activity} object.
     * @param content  View to be used as content of the notification.
     * @param duration How long to display the message.
     *                 Either {@link #LENGTH_SHORT} or {@link #LENGTH_LONG}
     */
    public static CommonToast makeView(Context context, View content, int duration) {
        return new CommonToast(context, content, duration);
    }

    private Toast createToast(int gravity, int xOffset, int yOffset) {
        Toast toast = null;
        if (mContext == null) {
            return null;
        }
        // A content view takes precedence over text; with neither set, no toast is made.
        if (mContent != null) {
            toast = new Toast(mContext);
            toast.setView(mContent);
            toast.setDuration(mDuration);
        } else if (mText != null) {
            toast = Toast.makeText(mContext, mText, mDuration);
        }
        if (toast != null) {
            toast.setGravity(gravity, xOffset, yOffset);
        }
        return toast;
    }

    private Toast createToast(int gravity, int yOffset) {
        Toast toast = null;
        if (mContext == null) {
            return null;
        }
        if (mContent != null) {
            toast = new Toast(mContext);
            toast.setView(mContent);
            toast.setDuration(mDuration);
        } else if (mText != null) {
            toast = Toast.makeText(mContext, mText, mDuration);
        }
        return toast;
    }

    /**
     * Reads the platform's private Toast fields by name. Returns the toast unchanged when a field
     * is missing or has an unexpected type. Returns null only if reflection throws.
     */
    private Toast workaround(Toast toast) {
        try {
            Object mTN = Reflection.getFieldValue(toast, "mTN");
            if (mTN == null) {
                return toast;
            }
            Object mHandler = Reflection.getFieldValue(mTN, "mHandler");
            if (mHandler instanceof Handler) {
                // Handler.dispatchMessage runs mCallback first and skips handleMessage when it
                // returns true, so the wrapper becomes the single guarded path for every message.
                boolean isSuccess = Reflection.setFieldValue(mHandler, "mCallback", new CaughtCallback((Handler) mHandler));
                if (isSuccess) {
                    return toast;
                }
            }

            // Used when the callback could not be installed: the show runnable is wrapped instead.
            Object mShow = Reflection.getFieldValue(mTN, "mShow");
            if (mShow instanceof Runnable) {
                Reflection.setFieldValue(mTN, "mShow", new CaughtRunnable((Runnable) mShow));
            }
            return toast;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Calls the handler's own handleMessage inside a try and always reports the message as
     * handled. The message is not processed twice, and its exceptions are discarded.
     */
    public class CaughtCallback implements Handler.Callback {

        private final Handler mHandler;

        public CaughtCallback(Handler handler) {
            mHandler = handler;
        }

        @Override
        public boolean handleMessage(Message msg) {
            try {
                mHandler.handleMessage(msg);
            } catch (Exception e) {}
            return true;
        }
    }

    /**
     * Runs the wrapped runnable and discards any exception it throws.
     */
    public class CaughtRunnable implements Runnable {

        private final Runnable mRunnable;

        public CaughtRunnable(Runnable mRunnable) {
            this.mRunnable = mRunnable;
        }

        @Override
        public void run() {
            try {
                mRunnable.run();
            } catch (Exception e){}
        }
    }
}
