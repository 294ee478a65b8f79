/*
 * Academic-year reply: a response code, a list of year labels, and a parallel list of
 * AcademicDataObject entries, where each entry sits at the same index as its year.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Field names keep the callers' "Acedemic" spelling and case.
 */
public class GetAcademicResponse {

    @SerializedName("ResponseCode")
    @Expose
    public String ResponseCode;
    @SerializedName("acedemicYearList")
    @Expose
    public List<String> acedemicYearList;
    @SerializedName("AcedemicDataList")
    @Expose
    public List<AcademicDataObject> AcedemicDataList;
}
