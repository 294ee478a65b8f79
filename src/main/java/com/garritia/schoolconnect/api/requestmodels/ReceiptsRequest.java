/*
 * Holds a pId, fees database name, academic year, and sso name and password.
 */
package com.garritia.schoolconnect.api.requestmodels;

public class ReceiptsRequest {

    public String pId;
    public String feesDbName;
    public String academicYear;
    public String ssoName;
    public String ssoPass;
}
