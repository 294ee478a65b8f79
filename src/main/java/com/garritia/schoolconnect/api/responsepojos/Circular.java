/*
 * Gson-mapped circular item holding the subject, description, sender, sent date and a list of
 * AttachmentOther, each field bound to the JSON key of the same name.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Circular implements Serializable {

    @SerializedName("circularTransId")
    @Expose
    public String circularTransId;
    @SerializedName("subject")
    @Expose
    public String subject;
    @SerializedName("description")
    @Expose
    public String description;
    @SerializedName("senderName")
    @Expose
    public String senderName;
    @SerializedName("sentDate")
    @Expose
    public String sentDate;
    @SerializedName("attachments")
    @Expose
    public List<AttachmentOther> attachments;
    /**
     * It carries no Gson annotations, unlike the fields above, and defaults to 0.
     */
    public int CircularUniqeId;
}
