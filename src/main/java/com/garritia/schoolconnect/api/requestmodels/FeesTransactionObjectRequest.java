/*
 * Plain holder of pId, fee database, academic year, date, class, division and related strings,
 * plus the nested feesDetails list.
 */
package com.garritia.schoolconnect.api.requestmodels;

import java.util.List;

public class FeesTransactionObjectRequest {

    public String pId;
    public String feesDbName;
    public String academicYear;
    public String feesDate;
    public String className;
    public String divisionName;
    public String admissionType;
    public String configProp;
    public String localhostProp;
    public List<FeesDetailsObjectRequest> feesDetails;
}
