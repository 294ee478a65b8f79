/*
 * Gson-mapped album item holding the title, description, cover image name and location, sender,
 * sent date and photos list, each bound to the JSON key of the same name.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Moment implements Serializable {

    @SerializedName("albumId")
    @Expose
    public String albumId;
    @SerializedName("albumTitle")
    @Expose
    public String albumTitle;
    @SerializedName("albumDesc")
    @Expose
    public String albumDesc;
    @SerializedName("imageName")
    @Expose
    public String imageName;
    @SerializedName("imageLoc")
    @Expose
    public String imageLoc;
    @SerializedName("photos")
    @Expose
    public List<Photos> photos;
    @SerializedName("sentBy")
    @Expose
    public String sentBy;
    @SerializedName("sentDate")
    @Expose
    public String sentDate;
    /**
     * It has no Gson annotations and holds 0 until assigned in code.
     */
    public int MomentUniqeId;
}
