package com.galnotra.sdk.base.strategy.minipro;

/**
 * Base of the mini-program module that MiniProgramManager loads by class name (absent from this
 * build).
 */
public abstract class MiniProgramBaseProxy {

    public abstract void startMiniProgram(MiniProReq req, MiniProgramCallback callback);
}
