package com.galnotra.sdk.logalihelper.logInterface;

/**
 * Listener that AliLogerLocalParmsCenter keeps for the log process.
 */
public interface LogAliProcessListener {
}
