package com.galnotra.sdk.base.model;

import java.io.Serializable;

/**
 * A store product in a price list. Prices reach the game as GoogleOrder entries of the
 * "google_orders" result; this type only names the element type of that query's return value.
 */
public class SkuItem implements Serializable {
}
