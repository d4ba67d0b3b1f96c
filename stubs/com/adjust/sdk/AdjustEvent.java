// Stand-in for the Adjust attribution SDK (com.adjust.sdk): one event with its token, parameters and revenue.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    private final String eventToken;
    private final Map<String, String> callbackParameters = new LinkedHashMap<>();
    private Double revenue;
    private String currency;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void addCallbackParameter(String key, String value) {
        // An empty key or value still goes into the map here, whereas Adjust's AdjustEvent also
        // turns away empty strings and logs an error.
        if (key == null || value == null) {
            return;
        }
        callbackParameters.put(key, value);
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public String getEventToken() {
        return eventToken;
    }

    public Map<String, String> getCallbackParameters() {
        return callbackParameters;
    }

    public Double getRevenue() {
        return revenue;
    }

    public String getCurrency() {
        return currency;
    }

    @Override
    public String toString() {
        return "AdjustEvent{token=" + eventToken + ", callbackParameters=" + callbackParameters
                + (revenue != null ? ", revenue=" + revenue + " " + currency : "") + "}";
    }
}
