package com.garritia.schoolconnect.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import org.joda.time.DateTime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PrefUtils {

    private static final String KEY_DEVICE_TOKEN = "deviceToken";
    private static final String KEY_LAST_APP_OPENT_TIME = "lastAppOpentTime";
    private static final String KEY_IS_LOGIN = "isLogin";
    private static final String KEY_LAST_FETCH_DATE = "lastFetchDate";
    private static final String KEY_MOMENT_ID = "MomentId";

    // Same form as the feed's sentDate, which the server compares it with.
    private static final String FETCH_DATE_FORMAT = "dd-MM-yyyy HH:mm:ss";

    // Sent before the first fetch: earlier than any item, so nothing is left out.
    private static final String FIRST_FETCH_DATE = "01-01-2000 00:00:00";

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void setDeviceToken(Context context, String token) {
        getPreferences(context).edit().putString(KEY_DEVICE_TOKEN, token).commit();
    }

    public static String getDeviceToken(Context context) {
        return getPreferences(context).getString(KEY_DEVICE_TOKEN, "");
    }

    /**
     * Stores now as DateTime's string form, which HomeActivity reads back with DateTime.parse.
     */
    public static void setLastAppOpentTime(Context context) {
        getPreferences(context).edit().putString(KEY_LAST_APP_OPENT_TIME, "" + new DateTime()).commit();
    }

    public static String getLastAppOpentTime(Context context) {
        return getPreferences(context).getString(KEY_LAST_APP_OPENT_TIME, "");
    }

    public static void setLogin(Context context, boolean isLogin) {
        getPreferences(context).edit().putBoolean(KEY_IS_LOGIN, isLogin).commit();
    }

    public static boolean isLogin(Context context) {
        return getPreferences(context).getBoolean(KEY_IS_LOGIN, false);
    }

    /**
     * Stores the time of this fetch as "dd-MM-yyyy HH:mm:ss".
     */
    public static void setLastFetchDate(Context context) {
        String now = new SimpleDateFormat(FETCH_DATE_FORMAT, Locale.US).format(new Date());
        getPreferences(context).edit().putString(KEY_LAST_FETCH_DATE, now).commit();
    }

    public static String getLastFetchDate(Context context) {
        return getPreferences(context).getString(KEY_LAST_FETCH_DATE, FIRST_FETCH_DATE);
    }

    /**
     * The album id sent with a sync: the one the database holds for that child (pId in the stored
     * "pId#instDbValue" form, as the MOMENT table keeps it), or the stored "MomentId" ("0") when
     * the database cannot be read.
     */
    public static String getMomentId(Context context, String pId) {
        try {
            DatabaseHandler handler = new DatabaseHandler(context);
            String albumId = handler.getLastAlbumID(pId);
            handler.close();
            return albumId;
        } catch (Exception e) {
            Log.e("EXC getMomentId", e.toString());
            return getPreferences(context).getString(KEY_MOMENT_ID, "0");
        }
    }
}
