/*
 * Runs repeatedly on a timer after a fling to slow the WheelView down. Each tick moves
 * totalScrollY by a step derived from the current velocity, moves the velocity 20 closer to zero,
 * and sends message 1000 to the view's handler. When the velocity's magnitude is 20 or less, it
 * cancels the scheduled task and sends 2000. In non-loop mode it also clamps the scroll at the
 * first and last item.
 */
package com.galnotra.sdk.base.pickerview.lib;

import java.util.TimerTask;

final class InertiaTimerTask extends TimerTask {

    float currentVelocity;
    final float velocityY;
    final WheelView loopView;

    InertiaTimerTask(WheelView loopview, float velocityY) {
        super();
        this.loopView = loopview;
        this.velocityY = velocityY;
        // Integer.MAX_VALUE marks the first tick, when run() replaces it with the capped fling
        // velocity.
        currentVelocity = Integer.MAX_VALUE;
    }

    @Override
    public final void run() {
        if (currentVelocity == Integer.MAX_VALUE) {
            // Caps the starting speed at ±2000; for example, velocityY -3500 starts at -2000.
            if (Math.abs(velocityY) > 2000F) {
                if (velocityY > 0.0F) {
                    currentVelocity = 2000F;
                } else {
                    currentVelocity = -2000F;
                }
            } else {
                currentVelocity = velocityY;
            }
        }
        // Stops once the velocity's magnitude is 20 or less; a start of 2000 therefore moves for
        // 99 ticks (2000 down to 40).
        if (Math.abs(currentVelocity) >= 0.0F && Math.abs(currentVelocity) <= 20F) {
            loopView.cancelFuture();
            loopView.handler.sendEmptyMessage(2000);
            return;
        }
        // Each step is the velocity divided by 100, truncated toward zero: 2000 gives 20, 150
        // gives 1, and anything under 100 gives 0. A positive velocity lowers totalScrollY.
        int velocityFlag = (int) ((currentVelocity * 10F) / 1000F);
        loopView.totalScrollY = loopView.totalScrollY - velocityFlag;
        if (!loopView.isLoop) {
            float itemHeight = loopView.itemHeight;
            // Allowed range relative to initPosition. Example: 10 items, initPosition 3 and
            // itemHeight 50 give -150 to 300.
            float topLimitedPositionY = (-loopView.initPosition) * itemHeight;
            float bottomLimitedPositionY = (loopView.getItemsCount() - 1 - loopView.initPosition) * itemHeight;
            // Within a quarter item of a bound, that bound becomes the position held before this
            // tick, so a step further toward it is undone by the clamp below.
            if (loopView.totalScrollY - itemHeight * 0.25D < topLimitedPositionY) {
                topLimitedPositionY = loopView.totalScrollY + velocityFlag;
            } else if (loopView.totalScrollY + itemHeight * 0.25D > bottomLimitedPositionY) {
                bottomLimitedPositionY = loopView.totalScrollY + velocityFlag;
            }
            if (loopView.totalScrollY <= topLimitedPositionY) {
                // Setting ±40 leaves ±20 after the decay below, so the next tick takes the stop
                // branch and hitting a bound ends the fling.
                currentVelocity = 40F;
                loopView.totalScrollY = (int) topLimitedPositionY;
            } else if (loopView.totalScrollY >= bottomLimitedPositionY) {
                loopView.totalScrollY = (int) bottomLimitedPositionY;
                currentVelocity = -40F;
            }
        }
        // Moves the velocity 20 toward zero whatever its sign.
        if (currentVelocity < 0.0F) {
            currentVelocity = currentVelocity + 20F;
        } else {
            currentVelocity = currentVelocity - 20F;
        }
        loopView.handler.sendEmptyMessage(1000);
    }
}
