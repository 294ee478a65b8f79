/*
 * Declares an interface with no methods; nothing here needs implementing.
 */
package com.garritia.schoolconnect.HomeScreens;

public interface FilterInterface {
}
