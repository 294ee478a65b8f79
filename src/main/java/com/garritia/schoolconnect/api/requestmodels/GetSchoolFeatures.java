/*
 * Holds one public string, instDbValue, to be sent as a request body.
 */
package com.garritia.schoolconnect.api.requestmodels;

public class GetSchoolFeatures {

    public String instDbValue;
}
