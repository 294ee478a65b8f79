/*
 * Holds the pId and instDbValue that ReportCardActivity sends to ask for report cards.
 */
package com.garritia.schoolconnect.api.requestmodels;

public class ReportCardRequest {

    public String pId;
    public String instDbValue;
}
