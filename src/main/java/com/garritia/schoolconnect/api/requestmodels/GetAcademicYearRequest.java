/*
 * Holds a pId and a fees database name as public string fields.
 */
package com.garritia.schoolconnect.api.requestmodels;

public class GetAcademicYearRequest {

    public String pId;
    public String feesDbName;
}
