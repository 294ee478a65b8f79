/*
 * One month's attendance reply: a response code and message, the month and year, and one
 * AttendanceObject for each day listed.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * month is an upper-case English abbreviation ("JAN".."DEC").
 */
public class AttendanceResponse {

    @SerializedName("ResponseCode")
    @Expose
    public String ResponseCode;
    @SerializedName("ResponseMsg")
    @Expose
    public String ResponseMsg;
    @SerializedName("month")
    @Expose
    public String month;
    @SerializedName("year")
    @Expose
    public String year;
    /**
     * Each entry carries only a day of the month, so the month and year fields above are needed to
     * complete its date.
     */
    @SerializedName("attendance")
    @Expose
    public ArrayList<AttendanceObject> attendance;
}
