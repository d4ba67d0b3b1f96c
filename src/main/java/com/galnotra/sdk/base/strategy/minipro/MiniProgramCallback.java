package com.galnotra.sdk.base.strategy.minipro;

/**
 * What the mini program hands back when it returns to the game.
 */
public interface MiniProgramCallback {
    void onResult(String extraData);
}
