package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable because FeesMainObject holds a list of these. "balFeesAmout" is the JSON key's
 * own spelling; dueHead is "Y" for a head that is due now.
 */
public class FeesGroupObject implements Serializable {

    @SerializedName("headName")
    @Expose
    public String headName;
    @SerializedName("installmentName")
    @Expose
    public String installmentName;
    @SerializedName("refundFlag")
    @Expose
    public String refundFlag;
    @SerializedName("feesMinusDeductionAmount")
    @Expose
    public String feesMinusDeductionAmount;
    @SerializedName("dueDate")
    @Expose
    public String dueDate;
    @SerializedName("paidAmount")
    @Expose
    public String paidAmount;
    @SerializedName("balFeesAmout")
    @Expose
    public String balFeesAmout;
    @SerializedName("feesHeadValueId")
    @Expose
    public String feesHeadValueId;
    @SerializedName("ctr")
    @Expose
    public String ctr;
    @SerializedName("dueHead")
    @Expose
    public String dueHead;
    @SerializedName("feesAmount")
    @Expose
    public String feesAmount;
}
