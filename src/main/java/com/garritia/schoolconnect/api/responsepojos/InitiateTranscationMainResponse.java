/*
 * Reply to starting a fees transaction: a code and message, a freeze flag with its reason, and the
 * pinnacleTransactionId list returned by the server.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * freezeTransaction is "true" when payments are closed (freezeTransactionMessage says why).
 */
public class InitiateTranscationMainResponse {

    @SerializedName("ResponseCode")
    @Expose
    public String ResponseCode;
    @SerializedName("ResponseMsg")
    @Expose
    public String ResponseMsg;
    /**
     * The flag is a string, so it must be compared as text, not read as a boolean.
     */
    @SerializedName("freezeTransaction")
    @Expose
    public String freezeTransaction;
    @SerializedName("freezeTransactionMessage")
    @Expose
    public String freezeTransactionMessage;
    @SerializedName("pinnacleTransactionId")
    @Expose
    public List<String> pinnacleTransactionId;
}
