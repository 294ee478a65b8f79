package com.garritia.schoolconnect;

/**
 * Robolectric builds this in place of SchoolConnectApplication (it picks a class named
 * Test&lt;Application&gt; in the application's package). Retrofit calls back on the main thread only
 * when it finds itself on Dalvik, as on a device, and it decides that once, when its Platform
 * class is loaded; SchoolConnectApplication.onCreate is the first to load it, so it is loaded
 * here first, with the VM named as on a device.
 */
public class TestSchoolConnectApplication extends SchoolConnectApplication {

    static {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
