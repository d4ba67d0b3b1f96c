/*
 * Parses a JSON string with org.json and splits five optional top-level objects into holders: one
 * map of string maps, three flat string maps and one raw JSON string. The constructor calls one
 * setter per key; each setter converts its object with Gson and merges the result into a field
 * that starts empty. Errors are printed and swallowed, never thrown, so the constructor and
 * setters never leave a field null.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

public class ReportJsonInfo implements Serializable {
    /**
     * A two-level map: each entry of the section must itself be an object of string values,
     * otherwise Gson throws and the whole section is dropped.
     */
    public HashMap<String, HashMap<String, String>> adjustReportJsonInfoMap = new HashMap<>();
    public HashMap<String, String> fireBaseReportJsonInfoMap = new HashMap<>();
    /**
     * Keeps the section as raw JSON text, not as a map; the empty string means the section was
     * absent.
     */
    public String faceBookReportJson = "";
    public HashMap<String, String> appFlyerReportMap = new HashMap<>();
    public HashMap<String, String> kuaishouReportMap = new HashMap<>();

    /**
     * optJSONObject yields null when a key is missing or is not an object, and every setter
     * ignores null. The setters catch their own parse errors, so this catch handles input text
     * that is malformed or null and leaves every field at its default.
     */
    public ReportJsonInfo(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            setAdjustReportJsonInfoMap(jsonObject.optJSONObject("adjust"));
            setFaceBookReportJson(jsonObject.optJSONObject("facebook"));
            setAppFlyerReportMap(jsonObject.optJSONObject("appsflyer"));
            setFireBaseReportJsonInfoMap(jsonObject.optJSONObject("firebase"));
            setKuaishouReportMap(jsonObject.optJSONObject("kuaishou"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public HashMap<String, HashMap<String, String>> getAdjustReportJsonInfoMap() {
        return adjustReportJsonInfoMap;
    }

    public HashMap<String, String> getAppFlyerReportMap() {
        return appFlyerReportMap;
    }

    public String getFaceBookReportJson() {
        return faceBookReportJson;
    }

    public HashMap<String, String> getFireBaseReportJsonInfoMap() {
        return fireBaseReportJsonInfoMap;
    }

    public HashMap<String, String> getKuaishouReportMap() {
        return kuaishouReportMap;
    }

    /**
     * Merges instead of replacing: a later call adds keys and overwrites duplicates. The object is
     * turned into JSON text with String.valueOf and then parsed by Gson; putAll runs only after
     * parsing succeeds, so a failure leaves the map unchanged.
     */
    public void setAdjustReportJsonInfoMap(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                HashMap<String, HashMap<String, String>> map = new Gson().fromJson(String.valueOf(jsonObject), new TypeToken<HashMap<String, HashMap<String, String>>>() {
                }.getType());
                adjustReportJsonInfoMap.putAll(map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same merge rule for a flat map. Gson reads numeric and boolean values as their text, but a
     * nested object or array makes it throw, which drops the whole section.
     */
    public void setAppFlyerReportMap(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                HashMap<String, String> map = new Gson().fromJson(String.valueOf(jsonObject), new TypeToken<HashMap<String, String>>() {
                }.getType());
                appFlyerReportMap.putAll(map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the stored text, unlike the map setters, which merge; null keeps the previous
     * value.
     */
    public void setFaceBookReportJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        faceBookReportJson = jsonObject.toString();
    }

    public void setFireBaseReportJsonInfoMap(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                HashMap<String, String> map = new Gson().fromJson(String.valueOf(jsonObject), new TypeToken<HashMap<String, String>>() {
                }.getType());
                fireBaseReportJsonInfoMap.putAll(map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setKuaishouReportMap(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                HashMap<String, String> map = new Gson().fromJson(String.valueOf(jsonObject), new TypeToken<HashMap<String, String>>() {
                }.getType());
                kuaishouReportMap.putAll(map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
