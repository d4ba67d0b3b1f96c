/*
 * A Dialog that shows or dismisses only while its context is still a live, non-finishing Activity,
 * and that dismisses itself five seconds after show(). The dialog is also its own show, cancel,
 * key and dismiss listener. Each public listener setter wraps the caller's listener so that the
 * dialog's own handler runs first. With the fits-immerse flag set, the window is made
 * non-focusable before showing. Once shown, it copies the host activity's system UI visibility and
 * then becomes focusable again. A cancel can also forward a back press to the host activity.
 */
package com.galnotra.sdk.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.galnotra.sdk.common.util.LLog;

import java.lang.ref.SoftReference;

public class BaseDialog extends Dialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener,
        DialogInterface.OnKeyListener, DialogInterface.OnShowListener {
    private static final String TAG = "BaseDialog";
    /**
     * Soft reference, so the context can be reclaimed; once it is cleared, getActivity() returns
     * null and both show() and dismiss() do nothing.
     */
    protected SoftReference<Context> mContextRef;
    protected boolean bCallActivityBackOnCancel = false;
    protected boolean bFitsImmerseFlag = false;
    /**
     * Created lazily on the first show() and then reused, so the pending auto-dismiss can be
     * cancelled when the dialog is shown again.
     */
    private Handler mHandler;

    public BaseDialog(Context context) {
        super(context);
        init(context);

    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        init(context);

    }

    protected BaseDialog(Context context, boolean cancelable,
                         OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }


    /**
     * Runs from every constructor. Passing null listeners installs the wrappers, so the dialog's
     * own onShow, onCancel, onKey and onDismiss run even if a caller never sets a listener.
     */
    protected void init(Context context) {
        mContextRef = new SoftReference<>(context);
        setOnCancelListener(null);
        setOnShowListener(null);
        setOnKeyListener(null);
        setOnDismissListener(null);
        invalidateFitsImmerseFlagBeforeShow();
    }

    public void setCallActivityBackOnCancel(boolean toCallActivityBack) {
        bCallActivityBackOnCancel = toCallActivityBack;
    }

    public void setFitsImmerseFlag(boolean flag) {
        bFitsImmerseFlag = flag;
    }

    /**
     * Call before show(). The FLAG_NOT_FOCUSABLE added here is cleared in onShow, after the
     * activity's system UI visibility has been copied. Does nothing unless
     * setFitsImmerseFlag(true) was called first and the device runs KitKat or later.
     */
    public void invalidateFitsImmerseFlagBeforeShow() {
        if (bFitsImmerseFlag && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }
    }

    /**
     * Each call replaces the previous wrapper, so only the latest caller listener is kept; with
     * null, only the dialog's own handler runs. The other three setters follow the same rule.
     */
    public void setOnShowListener(final DialogInterface.OnShowListener listener) {
        super.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BaseDialog.this.onShow(dialog);
                if (listener != null) {
                    listener.onShow(dialog);
                }
            }
        });
    }

    public void setOnCancelListener(final OnCancelListener listener) {
        super.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                BaseDialog.this.onCancel(dialog);
                if (listener != null) {
                    listener.onCancel(dialog);
                }
            }
        });
    }

    public void setOnDismissListener(final OnDismissListener listener) {
        super.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BaseDialog.this.onDismiss(dialog);
                if (listener != null) {
                    listener.onDismiss(dialog);
                }
            }
        });
    }

    /**
     * The dialog's own onKey result is ignored. Only the caller's listener decides whether the key
     * is consumed, and with no listener the event is never consumed.
     */
    public void setOnKeyListener(final OnKeyListener onKeyListener) {
        super.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                BaseDialog.this.onKey(dialog, keyCode, event);
                if (onKeyListener != null) {
                    return onKeyListener.onKey(dialog, keyCode, event);
                } else {
                    return false;
                }
            }
        });
    }

    public void show() {
        // Already visible: returns without touching the timer, so the running five-second
        // countdown is not restarted.
        if (isShowing()) return;
        Activity activity = getActivity();
        // With a non-Activity context, or an activity that is finishing, the dialog is not shown.
        // Exceptions from super.show() are only logged.
        if (activity != null && !activity.isFinishing()) {
            try {
                super.show();
            } catch (Exception e) {
                LLog.w(TAG, "show:", e);
            }
        }
        // Dismiss automatically after five seconds
        try {
            // This is scheduled even when the dialog was not shown, and dismiss() returns early in
            // that case. new Handler() needs a Looper on the calling thread and throws without
            // one. A timer left from an earlier showing is dropped, so it cannot cut this one short.
            if (mHandler == null) {
                mHandler = new Handler();
            }
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // Mirrors the checks in show(): nothing happens when the dialog is hidden, the context is
        // no longer an Activity, or that activity is finishing. This makes the timer's call after
        // a normal dismiss a no-op.
        if (!isShowing()) return;
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            super.dismiss();
        } catch (Exception e) {
            LLog.w(TAG, "dismiss:", e);
        }
    }

    /**
     * Returns null when the reference was never set, has been cleared, or holds a context that is
     * not an Activity.
     */
    public Activity getActivity() {
        if (mContextRef == null) {
            return null;
        }
        Context context = mContextRef.get();
        if (context instanceof Activity) {
            return (Activity) context;
        } else {
            return null;
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Reached on every show through the wrapper installed by setOnShowListener, before any
        // caller show listener runs.
        if (bFitsImmerseFlag && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            if (window != null) {
                if (getActivity() != null) {
                    try {
                        // Gives the dialog's decor the same system UI visibility as the host
                        // activity's decor; a null window or decor on the activity side lands in
                        // the catch.
                        window.getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                // Runs even when no activity is available, undoing the flag from
                // invalidateFitsImmerseFlagBeforeShow so the dialog can take input.
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Activity activity = getActivity();
        // Only after setCallActivityBackOnCancel(true): a cancel, but not a plain dismiss, also
        // sends a back press to the host activity.
        if (bCallActivityBackOnCancel && activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * Empty hook for subclasses; it runs before any caller dismiss listener.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

    }
}
