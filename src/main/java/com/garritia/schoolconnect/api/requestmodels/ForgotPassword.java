/*
 * Carries a school code and a mobile number as two public string fields.
 */
package com.garritia.schoolconnect.api.requestmodels;

public class ForgotPassword {

    public String schoolCode;
    public String mobileNo;
}
