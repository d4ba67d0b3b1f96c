package com.galnotra.sdk.common.constant;

/**
 * The publisher of a game.
 */
public enum PublisherType {
    TYPE_LILITH,
    TYPE_FARLIGHT
}
