// Stand-in for the Adjust attribution SDK (com.adjust.sdk): attribution listener.
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
