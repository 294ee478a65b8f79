/*
 * Gson-mapped record of one attachment's type, name, location and size, all kept as strings. It
 * implements Serializable, so instances can go through Java serialization.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Alert attachments name their location fileLocation; AttachmentOther calls it filePath.
 */
public class Attachment implements Serializable {

    @SerializedName("fileType")
    @Expose
    public String fileType;
    @SerializedName("fileName")
    @Expose
    public String fileName;
    @SerializedName("fileLocation")
    @Expose
    public String fileLocation;
    /**
     * fileSize stays the raw string from the JSON and must be parsed before any arithmetic.
     */
    @SerializedName("fileSize")
    @Expose
    public String fileSize;
}
