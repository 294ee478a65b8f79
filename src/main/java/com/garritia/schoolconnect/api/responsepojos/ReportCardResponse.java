/*
 * Report-card reply: a code, a message, and a list of nested ReportCard entries.
 * ReportCardActivity shows each entry's name and date and opens its URL.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReportCardResponse {

    @SerializedName("ResponseCode")
    @Expose
    public String ResponseCode;
    @SerializedName("ResponseMsg")
    @Expose
    public String ResponseMsg;
    @SerializedName("reportCards")
    @Expose
    public List<ReportCard> reportCards;

    /**
     * The class is static, so Gson can build it without an enclosing ReportCardResponse instance.
     */
    public static class ReportCard {

        @SerializedName("reportName")
        @Expose
        public String reportName;
        @SerializedName("reportDate")
        @Expose
        public String reportDate;
        @SerializedName("reportURL")
        @Expose
        public String reportURL;
    }
}
