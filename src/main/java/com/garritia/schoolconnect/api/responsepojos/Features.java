/*
 * Gson-mapped set of per-feature string values, each bound to the upper-case JSON key that matches
 * its field name; a key missing from the reply leaves its field null.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Features {

    @SerializedName("EVENT_CAL")
    @Expose
    public String EVENT_CAL;
    @SerializedName("ATTENDANCE")
    @Expose
    public String ATTENDANCE;
    @SerializedName("TRANSPORT")
    @Expose
    public String TRANSPORT;
    @SerializedName("CONTACT_US")
    @Expose
    public String CONTACT_US;
    @SerializedName("LOGOUT")
    @Expose
    public String LOGOUT;
    @SerializedName("PAY_FEES")
    @Expose
    public String PAY_FEES;
    @SerializedName("PERSONAL_INFO")
    @Expose
    public String PERSONAL_INFO;
    @SerializedName("PROGRESS_REPORT")
    @Expose
    public String PROGRESS_REPORT;
    @SerializedName("ADD_CHILD")
    @Expose
    public String ADD_CHILD;
}
