/*
 * Holds the fields of a fees-detail request as plain public strings, with no Gson annotations.
 */
package com.garritia.schoolconnect.api.requestmodels;

public class GetFeesDetailRequest {

    public String pId;
    public String className;
    public String section;
    public String admissionType;
    public String feesDbName;
    public String configProp;
    public String localhostProp;
    public String feesEntryType;
    public String academicYear;
}
