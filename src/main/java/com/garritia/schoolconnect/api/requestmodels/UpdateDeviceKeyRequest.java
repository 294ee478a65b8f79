/*
 * Holds a pId, instDbValue, and the device key, device type and app version.
 */
package com.garritia.schoolconnect.api.requestmodels;

public class UpdateDeviceKeyRequest {

    public String pId;
    public String instDbValue;
    public String deviceKey;
    public String deviceType;
    public String appVersion;
}
