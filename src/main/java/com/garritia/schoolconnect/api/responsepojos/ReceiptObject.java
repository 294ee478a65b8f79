/*
 * Gson-mapped fee receipt holding ids, dates, the amount paid and a receipt URL, all kept as
 * strings exactly as sent.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReceiptObject {

    @SerializedName("receiptId")
    @Expose
    public String receiptId;
    @SerializedName("receiptNo")
    @Expose
    public String receiptNo;
    @SerializedName("feesDate")
    @Expose
    public String feesDate;
    @SerializedName("createdDate")
    @Expose
    public String createdDate;
    /**
     * amountPaid is text, so parse it before any arithmetic.
     */
    @SerializedName("amountPaid")
    @Expose
    public String amountPaid;
    @SerializedName("receiptURL")
    @Expose
    public String receiptURL;
}
