/*
 * Holds one custom cloud-to-device messaging permission name as a string constant.
 */
package com.garritia.schoolconnect;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.garritia.campus.connect.permission.C2D_MESSAGE";
    }
}
