/*
 * The scroll state is totalScrollY, counted in pixels from initPosition. getCurrentItem and onDraw
 * both turn it into an item index by rounding to whole itemHeight rows, then wrap modulo the item
 * count when isLoop is set, or clamp otherwise. Touch moves change totalScrollY directly. Flings
 * and settling run as repeating tasks on a single-thread scheduler. The single future field holds
 * at most one of them, and each new task cancels the previous one first. Detaching shuts the
 * scheduler down, and getExecutor builds a fresh one if the view scrolls again.
 */
package com.galnotra.sdk.base.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A vertical wheel of text items: drag or fling it, and it settles on the item nearest the
 * centre. The scroll and fling steps run in SmoothScrollTimerTask and InertiaTimerTask, which
 * post 1000 (redraw), 2000 (fling ended) and 3000 (settled) to {@link #handler}.
 */
public class WheelView extends View {

    /**
     * onMeasure sizes the view to this many rows. onDraw paints one extra row beyond each edge (i
     * runs from -3 to 3, seven rows), so partly scrolled rows fill the gaps.
     */
    private static final int VISIBLE_ITEMS = 5;

    /**
     * Bound to the main looper so that tasks running on the scheduler thread can request redraws
     * and snapping; 2000 calls smoothScroll to settle on the nearest row.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    invalidate();
                    break;
                case 2000:
                    smoothScroll();
                    break;
                case 3000:
                    invalidate();
                    break;
            }
        }
    };

    /**
     * Positive values move toward later items. setItems and setCurrentItem reset it to 0.
     */
    int totalScrollY;
    boolean isLoop;
    float itemHeight;
    int initPosition;

    private final List<String> items = new ArrayList<>();
    /**
     * getExecutor replaces it once it is shut down, so a view attached again after
     * onDetachedFromWindow can still scroll.
     */
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> future;
    private final GestureDetector gestureDetector;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(16 * density);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setTextSize(18 * density);
        centerPaint.setColor(Color.BLACK);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        // Rows are 36 dp. With density 2 that is 72 px per row and a preferred height of 360 px
        // for five rows.
        itemHeight = 36 * density;
        gestureDetector = new GestureDetector(context, new LoopViewGestureListener(this));
    }

    public void setItems(List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // initPosition is kept. getCurrentItem wraps or clamps it to the new count, and onDraw
        // skips indices outside the list when the wheel is not cyclic.
        totalScrollY = 0;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        isLoop = cyclic;
    }

    public void setCurrentItem(int position) {
        initPosition = position;
        totalScrollY = 0;
        invalidate();
    }

    /**
     * The item at the centre.
     */
    public int getCurrentItem() {
        int count = getItemsCount();
        if (count == 0) {
            return -1;
        }
        // Rounds to whole rows. With itemHeight 72 and totalScrollY 100, 100/72 ≈ 1.39 rounds to
        // 1, so initPosition 2 gives 3.
        int position = initPosition + Math.round(totalScrollY / itemHeight);
        if (isLoop) {
            // Java's % keeps the sign of the dividend, so the second + count is needed: with count
            // 5 and position -2, (-2 % 5 + 5) % 5 = 3.
            return ((position % count) + count) % count;
        }
        return Math.max(0, Math.min(count - 1, position));
    }

    int getItemsCount() {
        return items.size();
    }

    private ScheduledExecutorService getExecutor() {
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        return executor;
    }

    void cancelFuture() {
        // cancel(true) also interrupts a task that is running. future is cleared only when it was
        // not already cancelled.
        if (future != null && !future.isCancelled()) {
            future.cancel(true);
            future = null;
        }
    }

    /**
     * Starts a fling with the given vertical velocity.
     */
    void scrollBy(float velocityY) {
        cancelFuture();
        // Steps every 5 ms with no initial delay. Each step runs on the scheduler thread, not the
        // UI thread.
        future = getExecutor().scheduleWithFixedDelay(new InertiaTimerTask(this, velocityY), 0, 5, TimeUnit.MILLISECONDS);
    }

    /**
     * Moves to the nearest item.
     */
    private void smoothScroll() {
        cancelFuture();
        // Gives the distance to the nearest row boundary. With itemHeight 72 and totalScrollY 100:
        // round(1.39) = 1, and 72 − 100 = −28, so the wheel moves back 28 px. With totalScrollY
        // 130: round(1.81) = 2, and 144 − 130 = 14.
        int offset = Math.round(Math.round(totalScrollY / itemHeight) * itemHeight) - totalScrollY;
        // When the wheel is already aligned, nothing is scheduled and future stays null.
        if (offset == 0) {
            return;
        }
        future = getExecutor().scheduleWithFixedDelay(new SmoothScrollTimerTask(this, offset), 0, 10, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (itemHeight * VISIBLE_ITEMS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        // Gives the leftover offset within the current row, about −itemHeight/2 to itemHeight/2.
        // For 100 px at 72 px per row, shift is 28, and every row is drawn 28 px above its slot.
        float shift = totalScrollY - Math.round(totalScrollY / itemHeight) * itemHeight;
        int center = initPosition + Math.round(totalScrollY / itemHeight);
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int position = center + i;
            if (isLoop) {
                position = ((position % count) + count) % count;
            } else if (position < 0 || position >= count) {
                continue;
            }
            Paint paint = i == 0 ? centerPaint : textPaint;
            // ascent is negative, so subtracting half of descent + ascent centres each glyph box
            // on its row's midline.
            float y = centerY + i * itemHeight - shift - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(items.get(position), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events that the detector reports as handled skip the manual drag handling below.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cancelFuture();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up gives a positive dy, which moves toward later items. The int
                // cast drops each move's fraction.
                float dy = lastY - event.getRawY();
                lastY = event.getRawY();
                totalScrollY += (int) dy;
                if (!isLoop) {
                    // The bounds centre item 0 (top) or the last item (bottom). With initPosition
                    // 2, count 5 and itemHeight 72, the range is −144 to 144.
                    float top = -initPosition * itemHeight;
                    float bottom = (getItemsCount() - 1 - initPosition) * itemHeight;
                    totalScrollY = (int) Math.max(top, Math.min(bottom, totalScrollY));
                }
                invalidate();
                break;
            default:
                // Up, cancel and any other action snap to the nearest row.
                smoothScroll();
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelFuture();
        // getExecutor recreates the scheduler if scrolling starts again later.
        executor.shutdownNow();
    }
}
