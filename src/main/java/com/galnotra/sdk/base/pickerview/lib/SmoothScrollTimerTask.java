/*
 * Repeatedly moves the WheelView by a tenth of the remaining offset, with a minimum step of one
 * unit in the offset's direction. After each step it sends 1000 to the view's handler. Once at
 * most one unit remains, or in non-loop mode once a step reaches or passes the first or last
 * item's bound, it cancels the scheduled task and sends 3000.
 */
package com.galnotra.sdk.base.pickerview.lib;

import java.util.TimerTask;

final class SmoothScrollTimerTask extends TimerTask {

    int realTotalOffset;
    int realOffset;
    int offset;
    final WheelView loopView;

    SmoothScrollTimerTask(WheelView loopView, int offset) {
        super();
        this.loopView = loopView;
        this.offset = offset;
        // MAX_VALUE marks the first run, when realTotalOffset is loaded from offset.
        realTotalOffset = Integer.MAX_VALUE;
        realOffset = 0;
    }

    @Override
    public final void run() {
        if (realTotalOffset == Integer.MAX_VALUE) {
            realTotalOffset = offset;
        }
        // Example: offset 50 steps 5, then 4 from 45, then 4 from 41, and so on. Remainders under
        // 10 truncate to 0 and become ±1.
        realOffset = (int) ((float) realTotalOffset * 0.1F);
        if (realOffset == 0) {
            if (realTotalOffset < 0) {
                realOffset = -1;
            } else {
                realOffset = 1;
            }
        }
        // Example: offset 3 steps 1, then 1 from 2, and stops at 1, having moved 2 in total.
        if (Math.abs(realTotalOffset) <= 1) {
            loopView.cancelFuture();
            loopView.handler.sendEmptyMessage(3000);
        } else {
            loopView.totalScrollY = loopView.totalScrollY + realOffset;
            // 非循环模式下，越界时撤回本次偏移并结束滚动
            if (!loopView.isLoop) {
                float itemHeight = loopView.itemHeight;
                float topLimitedPositionY = (-loopView.initPosition) * itemHeight;
                float bottomLimitedPositionY = (loopView.getItemsCount() - 1 - loopView.initPosition) * itemHeight;
                if (loopView.totalScrollY <= topLimitedPositionY || loopView.totalScrollY >= bottomLimitedPositionY) {
                    loopView.totalScrollY = loopView.totalScrollY - realOffset;
                    loopView.cancelFuture();
                    loopView.handler.sendEmptyMessage(3000);
                    return;
                }
            }
            loopView.handler.sendEmptyMessage(1000);
            // The remaining offset shrinks only after a step is kept; an undone step ends the task
            // with it unchanged.
            realTotalOffset = realTotalOffset - realOffset;
        }
    }
}
