/*
 * Password-recovery reply. Unlike most replies here, its status text arrives as a list of strings
 * instead of a single ResponseMsg.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ForgotPasswordResponse {

    @SerializedName("ResponseCode")
    @Expose
    public String ResponseCode;
    @SerializedName("statusMsg")
    @Expose
    public List<String> statusMsg;
}
