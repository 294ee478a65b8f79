/*
 * Gson-mapped alert item holding the message, transaction id, sender, sent date and attachment
 * list, each bound to the JSON key of the same name.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Alert implements Serializable {

    @SerializedName("alertMessage")
    @Expose
    public String alertMessage;
    @SerializedName("alertTransId")
    @Expose
    public String alertTransId;
    @SerializedName("sentBy")
    @Expose
    public String sentBy;
    @SerializedName("sentDate")
    @Expose
    public String sentDate;
    @SerializedName("attachments")
    @Expose
    public List<Attachment> attachments;
    /**
     * It carries no Gson annotations, unlike the fields above, and as an int it holds 0 until
     * assigned.
     */
    public int alertUniqeId;
}
