/*
 * The four item kinds: ALERT, CIRCULAR, CLASSWORK and MOMENT.
 */
package com.garritia.schoolconnect.enums;

public enum DATA_TYPE {
    ALERT, CIRCULAR, CLASSWORK, MOMENT
}
