package com.galnotra.sdk.base.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The data of a pulled page of game requests (/v2/api/sdk/relation/get_requests), kept as its
 * JSON text so it can travel in a Bundle.
 */
public class GameRequestResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String json;

    private GameRequestResponse(String json) {
        this.json = json;
    }

    /**
     * A null data object gives an empty response ("{}").
     */
    public static GameRequestResponse parse(JSONObject data) {
        return new GameRequestResponse(data != null ? data.toString() : "{}");
    }

    public String getJson() {
        return json;
    }

    @Override
    public String toString() {
        return "GameRequestResponse" + json;
    }
}
