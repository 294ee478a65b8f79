/*
 * Gson-mapped login reply carrying the status and response fields, app update and school details,
 * the student's profile and fee settings, and four lists of alerts, circulars, class work and
 * moments. Each field is bound to the JSON key named in its @SerializedName, which mostly matches
 * the field name but not always.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, so Alert, Circular, ClassWork and Moment (and their attachments and photos) must
 * also be serializable, or Java serialization of a filled list fails.
 */
public class LoginResponse implements Serializable {

    @SerializedName("lastLogin")
    @Expose
    public String lastLogin;
    @SerializedName("loginStatus")
    @Expose
    public String loginStatus;
    /**
     * ResponseCode and ResponseMsg use capitalised keys, unlike most of the reply.
     */
    @SerializedName("ResponseCode")
    @Expose
    public String ResponseCode;
    @SerializedName("ResponseMsg")
    @Expose
    public String ResponseMsg;
    @SerializedName("resultMsg")
    @Expose
    public String resultMsg;
    /**
     * forceUpdate and playStoreAppVersion are strings as sent, so any version comparison must
     * parse them first.
     */
    @SerializedName("forceUpdate")
    @Expose
    public String forceUpdate;
    @SerializedName("playStoreAppVersion")
    @Expose
    public String playStoreAppVersion;
    @SerializedName("websiteURL")
    @Expose
    public String websiteURL;
    @SerializedName("schoolLogo")
    @Expose
    public String schoolLogo;
    @SerializedName("schoolName")
    @Expose
    public String schoolName;
    @SerializedName("divisionName")
    @Expose
    public String divisionName;
    @SerializedName("pId")
    @Expose
    public String pId;
    @SerializedName("studentName")
    @Expose
    public String studentName;
    @SerializedName("parentName")
    @Expose
    public String parentName;
    @SerializedName("gender")
    @Expose
    public String gender;
    @SerializedName("admissionNo")
    @Expose
    public String admissionNo;
    @SerializedName("rollNo")
    @Expose
    public String rollNo;
    @SerializedName("className")
    @Expose
    public String className;
    /**
     * The JSON key "section" fills sectionName, so renaming either side breaks the mapping.
     */
    @SerializedName("section")
    @Expose
    public String sectionName;
    @SerializedName("profilePhoto")
    @Expose
    public String profilePhoto;
    @SerializedName("admissionType")
    @Expose
    public String admissionType;
    @SerializedName("feesDbName")
    @Expose
    public String feesDbName;
    @SerializedName("instDbValue")
    @Expose
    public String instDbValue;
    @SerializedName("configProp")
    @Expose
    public String configProp;
    @SerializedName("localhostProp")
    @Expose
    public String localhostProp;
    @SerializedName("feesEntryType")
    @Expose
    public String feesEntryType;
    @SerializedName("ssoName")
    @Expose
    public String ssoName;
    @SerializedName("ssoPass")
    @Expose
    public String ssoPass;
    /**
     * The four lists start as null and stay null when the reply omits their key, so check for null
     * before iterating; an empty JSON array gives an empty list instead.
     */
    @SerializedName("ALERT")
    @Expose
    public List<Alert> ALERT = null;
    @SerializedName("CIRCULAR")
    @Expose
    public List<Circular> CIRCULAR = null;
    @SerializedName("CLASSWORK")
    @Expose
    public List<ClassWork> CLASSWORK = null;
    @SerializedName("MOMENTS")
    @Expose
    public List<Moment> MOMENTS = null;
}
