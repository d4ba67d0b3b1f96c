/*
 * Empty Serializable type; Gson reads any JSON object into it and keeps nothing.
 */
package com.galnotra.sdk.core.bean;

import java.io.Serializable;

public class GoogleAdwordBean implements Serializable {
}
