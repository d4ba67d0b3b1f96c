package com.galnotra.sdk.common.constant;

/**
 * The region that a game is published for.
 */
public enum AreaCodeType {
    TYPE_ABROAD,
    TYPE_VIETNAM
}
