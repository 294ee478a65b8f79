/*
 * Gson-mapped fees summary holding the balance, current-due and discount amounts as strings, group
 * and bank details, the groupDetails list and the paytmChecksum list. It is Serializable, so
 * FeesGroupObject and PaytmCheckSumObject must be serializable too for Java serialization of
 * filled lists to succeed.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FeesMainObject implements Serializable {

    /**
     * The amount fields are strings as sent, so parse them before doing arithmetic.
     */
    @SerializedName("totalBalaceAmount")
    @Expose
    public String totalBalaceAmount;
    @SerializedName("currDueBal")
    @Expose
    public String currDueBal;
    @SerializedName("totalDiscount")
    @Expose
    public String totalDiscount;
    @SerializedName("groupName")
    @Expose
    public String groupName;
    @SerializedName("groupConfigId")
    @Expose
    public String groupConfigId;
    @SerializedName("getway")
    @Expose
    public String getway;
    @SerializedName("bankAccNo")
    @Expose
    public String bankAccNo;
    @SerializedName("bankAccName")
    @Expose
    public String bankAccName;
    @SerializedName("bankName")
    @Expose
    public String bankName;
    @SerializedName("bankId")
    @Expose
    public String bankId;
    @SerializedName("groupDetails")
    @Expose
    public ArrayList<FeesGroupObject> groupDetails;
    @SerializedName("paytmChecksum")
    @Expose
    public ArrayList<PaytmCheckSumObject> paytmChecksum;
}
