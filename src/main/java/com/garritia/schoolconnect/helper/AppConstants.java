/*
 * Holds app-wide constants: database name and version, a default id, merchant payment parameters,
 * the user profile folder name and the server base host, plus two shared string values.
 */
package com.garritia.schoolconnect.helper;

public class AppConstants {

    /**
     * The connectivity receiver also uses this as its notification channel id.
     */
    public static final String DB_NAME = "SchoolConnect";
    public static final int DB_VERSION = 1;
    public static final String DefaultID = "-1";

    public static final String PAYTM_MID = "YOUR_PAYTM_MID";
    public static final String WEBSITE = "APPSTAGING";
    public static final String CHANNEL_ID = "WAP";
    public static final String INDUSTRY_TYPE = "Retail";
    public static final String CALL_BACK_URL = "https://securegw-stage.paytm.in/theia/paytmCallback?ORDER_ID=";
    public static final String MERCHANT_KEY = "YOUR_MERCHANT_KEY";
    public static final String VALUE_DIRECTORY_USER_PROFILE = "userprofile";
    /*
     * //Web Urls
     * */
    private static final String BASE_HOST = String.format("%s", System.getProperty("schoolconnect.baseHost", "http://portal.example/"));


    /**
     * Returns the host read once at class load from the schoolconnect.baseHost system property, or
     * the built-in default when that property is unset.
     */
    public static String getBaseHost() {
        return BASE_HOST;
    }

    public static String SPACE = " ";

    public static String DEFAULT_STRING = "";
}
