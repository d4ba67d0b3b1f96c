/*
 * Gson fills appId from app_id and gameId from game_id; a missing key leaves the field null.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppInfoBean implements Serializable {
    @SerializedName("app_id")
    public String appId;
    @SerializedName("game_id")
    public String gameId;

    public String getAppId() {
        return appId;
    }

    public String getGameId() {
        return gameId;
    }
}
