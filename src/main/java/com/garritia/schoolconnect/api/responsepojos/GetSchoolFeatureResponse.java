/*
 * Reply holding a response code, a message and a list of Features entries. That list stays null
 * when the JSON leaves it out.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetSchoolFeatureResponse {

    @SerializedName("ResponseCode")
    @Expose
    public String ResponseCode;
    @SerializedName("ResponseMsg")
    @Expose
    public String ResponseMsg;
    @SerializedName("features")
    @Expose
    public List<Features> features;
}
