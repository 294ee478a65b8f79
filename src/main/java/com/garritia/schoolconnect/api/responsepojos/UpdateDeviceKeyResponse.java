package com.garritia.schoolconnect.api.responsepojos;

/**
 * Its only caller (SCFirebaseInstanceIDService) reads nothing from the reply, so it has no fields.
 */
public class UpdateDeviceKeyResponse {
}
