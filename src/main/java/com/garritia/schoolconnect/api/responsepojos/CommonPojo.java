/*
 * Flat holder that can carry an alert, a circular, a class work or a moment, with DataType telling
 * which; every String starts as "" and every int as 0, so unset fields are not null.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.garritia.schoolconnect.enums.DATA_TYPE;

public class CommonPojo {

    public DATA_TYPE DataType;

    public int alertUniqeId = 0;
    public String alertTransId = "";
    public String alertMessage = "";
    public String sentDate = "";
    public String sentBy = "";
    public String attachmentCount = "";
    /**
     * Attachments and photos are held as strings here, not as lists.
     */
    public String attachments = "";

    public int CircularUniqeId = 0;
    public String circularTransId = "";
    public String subject = "";
    public String description = "";
    public String senderName = "";

    /**
     * ClassWorkUniqeId is a String and classWorkTransId an int here, the reverse of their types in
     * ClassWork, so copying between the two needs a conversion.
     */
    public String ClassWorkUniqeId = "";
    public int classWorkTransId = 0;
    public String classWorkType = "";
    public String classWorkDate = "";

    public int MomentUniqeId = 0;
    public String albumId = "";
    public String albumTitle = "";
    public String albumDesc = "";
    public String imageName = "";
    public String imageLoc = "";
    public String photos = "";
    public String photosCount = "";

    public String isNew = "";
}
