/*
 * One calendar event: its name, note and type, and the date range it spans.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * fromDate and toDate are "yyyy-MM-dd".
 */
public class EventObject {

    @SerializedName("eventName")
    @Expose
    public String eventName;
    @SerializedName("eventNote")
    @Expose
    public String eventNote;
    /**
     * eventType is a plain string, and nothing here limits it to a fixed set of values.
     */
    @SerializedName("eventType")
    @Expose
    public String eventType;
    @SerializedName("fromDate")
    @Expose
    public String fromDate;
    @SerializedName("toDate")
    @Expose
    public String toDate;
}
