package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of GetAcademicResponse.AcedemicDataList, at the same position as its year in
 * acedemicYearList.
 */
public class AcademicDataObject {

    @SerializedName("session")
    @Expose
    public String session;
    @SerializedName("className")
    @Expose
    public String className;
    @SerializedName("section")
    @Expose
    public String section;
    @SerializedName("divisionId")
    @Expose
    public String divisionId;
    @SerializedName("admissionType")
    @Expose
    public String admissionType;
}
