/*
 * Receipts reply: a response code and a list of ReceiptObject entries. It has no message field, so
 * an error carries only the code.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ReceiptMainResponse {

    @SerializedName("ResponseCode")
    @Expose
    public String ResponseCode;
    @SerializedName("receiptList")
    @Expose
    public ArrayList<ReceiptObject> receiptList;
}
