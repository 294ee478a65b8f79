/*
 * Plain holder of four strings: pId, instDbValue and a fromDate to toDate range.
 */
package com.garritia.schoolconnect.api.requestmodels;

public class EventRequest {

    public String pId;
    public String instDbValue;
    public String fromDate;
    public String toDate;
}
