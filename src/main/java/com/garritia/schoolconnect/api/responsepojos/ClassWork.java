/*
 * Gson-mapped class-work item holding its type, date, subject, description, sender, sent date and
 * AttachmentOther list, each bound to the JSON key of the same name, with every date kept as a
 * string.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ClassWork implements Serializable {

    @SerializedName("classWorkTransId")
    @Expose
    public String classWorkTransId;
    @SerializedName("classWorkType")
    @Expose
    public String classWorkType;
    @SerializedName("classWorkDate")
    @Expose
    public String classWorkDate;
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
     * This unannotated int id is 0 until set, while in CommonPojo the field of this name is a
     * String instead.
     */
    public int ClassWorkUniqeId;
}
