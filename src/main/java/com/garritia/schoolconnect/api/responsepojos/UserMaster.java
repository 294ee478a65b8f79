/*
 * Plain holder of a user's credentials, student profile, fee settings and school details, with no
 * Gson annotations; every field is a public String and is null until set.
 */
package com.garritia.schoolconnect.api.responsepojos;

public class UserMaster {
    public String UserID;
    public String Pass;
    public String pId;
    public String studentName;
    public String parentName;
    public String gender;
    public String admissionNo;
    public String rollNo;
    public String className;
    public String sectionName;
    public String schoolLogo;
    public String profilePhoto;
    public String admissionType;
    public String feesDbName;
    public String instDbValue;
    public String configProp;
    public String localhostProp;
    public String feesEntryType;
    /**
     * isFeesTC has no counterpart among the LoginResponse fields.
     */
    public String isFeesTC;
    public String ssoName;
    public String ssoPass;
    public String schoolName;
    public String divisionName;
    public String websiteURL;
}
