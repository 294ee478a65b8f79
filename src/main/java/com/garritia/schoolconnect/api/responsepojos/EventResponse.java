/*
 * Reply with a response code, a message and a list of EventObject entries. If the JSON omits
 * eventList, Gson leaves it null.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EventResponse {

    @SerializedName("ResponseCode")
    @Expose
    public String ResponseCode;
    @SerializedName("ResponseMsg")
    @Expose
    public String ResponseMsg;
    @SerializedName("eventList")
    @Expose
    public ArrayList<EventObject> eventList;
}
