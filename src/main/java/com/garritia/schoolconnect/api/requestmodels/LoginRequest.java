/*
 * Holds eight public strings: credentials, device key and type, app version, album id, last fetch
 * date and a first-call value.
 */
package com.garritia.schoolconnect.api.requestmodels;

public class LoginRequest {

    public String userName;
    public String password;
    public String deviceKey;
    public String deviceType;
    public String appVersion;
    public String albumId;
    public String lastFetchDate;
    public String firstCall;
}
