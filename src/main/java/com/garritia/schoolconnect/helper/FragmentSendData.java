/*
 * Callback with one method, through which an implementer receives a string id.
 */
package com.garritia.schoolconnect.helper;

public interface FragmentSendData {
    void sendData(String id);
}
