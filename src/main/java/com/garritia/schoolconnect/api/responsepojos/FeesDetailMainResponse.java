/*
 * Fees reply: a response code, a list of FeesMainObject entries, and FeesEnabledForClass entries
 * saying whether payment is allowed and, if not, why.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FeesDetailMainResponse {

    @SerializedName("ResponseCode")
    @Expose
    public String ResponseCode;
    @SerializedName("feesDetails")
    @Expose
    public ArrayList<FeesMainObject> feesDetails;
    @SerializedName("feesEnabledForClass")
    @Expose
    public ArrayList<FeesEnabledForClass> feesEnabledForClass;
}
