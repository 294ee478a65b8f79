/*
 * Gson mapping of the gateway parameter set nested in EncryptionResponse. It holds the merchant,
 * order and amount, the customer's contact details, the callback and a CHECKSUMHASH, each as a
 * string under its upper-case JSON key.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckSum {

    @SerializedName("CALLBACK_URL")
    @Expose
    public String CALLBACK_URL;
    @SerializedName("CHANNEL_ID")
    @Expose
    public String CHANNEL_ID;
    /**
     * This is the same key name that PaytmBundleObject reads back in the gateway's answer.
     */
    @SerializedName("CHECKSUMHASH")
    @Expose
    public String CHECKSUMHASH;
    @SerializedName("CUST_ID")
    @Expose
    public String CUST_ID;
    @SerializedName("INDUSTRY_TYPE_ID")
    @Expose
    public String INDUSTRY_TYPE_ID;
    @SerializedName("MID")
    @Expose
    public String MID;
    @SerializedName("ORDER_ID")
    @Expose
    public String ORDER_ID;
    /**
     * The amount stays a string, so its decimal form is kept exactly as sent.
     */
    @SerializedName("TXN_AMOUNT")
    @Expose
    public String TXN_AMOUNT;
    @SerializedName("WEBSITE")
    @Expose
    public String WEBSITE;
    @SerializedName("EMAIL")
    @Expose
    public String EMAIL;
    @SerializedName("MOBILE_NO")
    @Expose
    public String MOBILE_NO;
}
