/*
 * Gson fills reportTrac from the JSON key report_trac; a missing key leaves it 0.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReportBean implements Serializable {
    @SerializedName("report_trac")
    public int reportTrac;

    public int getReportTrac() {
        return reportTrac;
    }
}
