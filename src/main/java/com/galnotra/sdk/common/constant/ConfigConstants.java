package com.galnotra.sdk.common.constant;

/**
 * Parent of Constants.ConfigConstants.
 */
public interface ConfigConstants {
}
