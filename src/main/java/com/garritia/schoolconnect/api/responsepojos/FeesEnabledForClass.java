package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * enabled "N" blocks payment and message says why.
 */
public class FeesEnabledForClass {

    @SerializedName("enabled")
    @Expose
    public String enabled;
    @SerializedName("message")
    @Expose
    public String message;
}
