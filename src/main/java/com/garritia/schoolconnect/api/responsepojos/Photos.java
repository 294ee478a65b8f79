/*
 * Serializable, Gson-mapped record of one image: its file type, name, location and size, read from
 * the keys imageName and imageLoc instead of fileName and fileLocation.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Photos implements Serializable {

    @SerializedName("fileType")
    @Expose
    public String fileType;
    @SerializedName("imageName")
    @Expose
    public String imageName;
    @SerializedName("imageLoc")
    @Expose
    public String imageLoc;
    @SerializedName("fileSize")
    @Expose
    public String fileSize;
}
