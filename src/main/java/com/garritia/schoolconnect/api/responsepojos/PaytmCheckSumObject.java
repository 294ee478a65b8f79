/*
 * Gateway settings kept as strings: merchant id, industry type, channel, website, callback URL and
 * merchantKey.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable because FeesMainObject holds a list of these.
 */
public class PaytmCheckSumObject implements Serializable {

    @SerializedName("mid")
    @Expose
    public String mid;
    /**
     * These keys are lower-case with underscores, unlike the upper-case names in CheckSum.
     */
    @SerializedName("industry_type_id")
    @Expose
    public String industry_type_id;
    @SerializedName("channel_id")
    @Expose
    public String channel_id;
    @SerializedName("website")
    @Expose
    public String website;
    @SerializedName("callback_url")
    @Expose
    public String callback_url;
    @SerializedName("merchantKey")
    @Expose
    public String merchantKey;
}
