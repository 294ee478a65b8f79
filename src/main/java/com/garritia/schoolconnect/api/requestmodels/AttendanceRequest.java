/*
 * Plain data holder: four public strings set directly by callers, no logic.
 */
package com.garritia.schoolconnect.api.requestmodels;

public class AttendanceRequest {

    public String pId;
    public String instDbValue;
    public String month;
    public String year;
}
