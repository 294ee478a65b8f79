/*
 * Gson-mapped, Serializable attachment record laid out like Attachment, except that its location
 * arrives under the JSON key filePath.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AttachmentOther implements Serializable {

    @SerializedName("fileType")
    @Expose
    public String fileType;
    @SerializedName("fileName")
    @Expose
    public String fileName;
    @SerializedName("filePath")
    @Expose
    public String filePath;
    /**
     * Size stays the raw string sent in the JSON.
     */
    @SerializedName("fileSize")
    @Expose
    public String fileSize;
}
