/*
 * Static helpers used across screens: a network check and its warning toast, an append-only text
 * log on external storage, reformatting of feed timestamps, device and app-version strings, and
 * extraction of the pId from a stored id. No method keeps state, so they can be called in any
 * order.
 */
package com.garritia.schoolconnect.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.garritia.schoolconnect.custom.MDToast;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Functions {

    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null test must come
        // first, before isConnected is called on the result.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void NoInternetToast(Context context) {
        // Type 2 selects MDToast's warning colour.
        MDToast.makeText(context, "No Internet Connection! Please check your network and try again.", Toast.LENGTH_SHORT, 2).show();
    }

    /**
     * Appends one timestamped line to SchoolConnect/SchoolConnectLog.txt on external storage.
     * Any failure is only logged, so the caller always carries on.
     */
    public static void WriteFileLog(String text) {
        try {
            File folder = new File(Environment.getExternalStorageDirectory(), "SchoolConnect");
            if (!folder.exists()) {
                // The result of mkdirs is not checked. If the folder still does not exist, the
                // FileWriter below throws and the catch logs the error.
                folder.mkdirs();
            }
            String time = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new Date());
            // The second argument, true, opens the file in append mode, so earlier lines are kept.
            FileWriter writer = new FileWriter(new File(folder, "SchoolConnectLog.txt"), true);
            try {
                writer.write(time + " " + text + "\n");
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            Log.e("EXC WriteFileLog", e.toString());
        }
    }

    /**
     * sentDate "dd-MM-yyyy HH:mm:ss" (e.g. "07-03-2024 14:30:00") becomes "07 Mar 2024, 02:30 PM".
     * A date that does not parse is returned as it came.
     */
    public static String getConvertedDate(String sentDate) {
        try {
            // parse throws ParseException on text that does not match this pattern, and a null
            // sentDate throws as well; both cases end in the catch.
            Date date = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).parse(sentDate);
            return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(date);
        } catch (Exception e) {
            Log.e("EXC getConvertedDate", e.toString());
            return sentDate;
        }
    }

    public static String getDeviceModel(Context context) {
        // The result is the manufacturer and the model joined by one space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Stored ids are "pId#instDbValue"; the server wants the pId part alone.
     */
    public static String getPID(String storedPid) {
        // The id is split on "#" and only the first part is kept: "123#db1" gives "123", and an id
        // with no "#" comes back whole.
        return storedPid.split("#")[0];
    }

    public static String getVersionName(Context context) {
        try {
            // Returns versionName from the installed package; if the package lookup fails, the
            // catch returns an empty string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.e("EXC getVersionName", e.toString());
            return "";
        }
    }
}
