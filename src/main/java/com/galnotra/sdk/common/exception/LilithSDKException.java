/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.galnotra.sdk.common.exception;

public class LilithSDKException extends RuntimeException {
    public LilithSDKException(String message) {
        super(message);
    }
}
