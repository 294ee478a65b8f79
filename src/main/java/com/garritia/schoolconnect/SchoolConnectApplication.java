/*
 * Sets up process-wide state before any screen runs. attachBaseContext installs MultiDex and
 * records the instance. onCreate keeps the context in a static field, sets Glide's view tag id,
 * replaces the StrictMode VM policy, sets up the REST client and creates the local database. It
 * then resets a few stored preferences when the installed version code is newer than the one saved
 * last time. The static reset methods read the static context, so they work only once onCreate has
 * set it.
 */
package com.garritia.schoolconnect;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.bumptech.glide.request.target.ViewTarget;
import com.garritia.schoolconnect.api.RestClient;
import com.garritia.schoolconnect.helper.DatabaseHandler;

import org.joda.time.DateTime;

public class SchoolConnectApplication extends MultiDexApplication {

    /**
     * Set in attachBaseContext, the earliest hook, so getInstance returns it from then on and null
     * before.
     */
    static SchoolConnectApplication mInstance;
    static Context ctx;

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed first, so classes from secondary dex files can be loaded by everything that
        // follows.
        MultiDex.install(this);
        mInstance = this;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        try {
            // Must be assigned before removeSharedPrefrenceData below, which reads ctx.
            ctx = this;

            // Glide stores its request under this id, leaving the view's plain tag free for other
            // code.
            ViewTarget.setTagId(R.id.glide_tag);

            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // On API 18 and later the process VM policy is replaced with one built from an
                // empty builder, dropping any VM checks set before.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                builder.detectFileUriExposure();
            }

            RestClient.setupRestClient();

            // A failure in RestClient setup skips this database creation, since both sit in the
            // same try.
            DatabaseHandler db = new DatabaseHandler(getApplicationContext());
            db.createDataBase();
        }catch (Exception e){
            Log.e("Exc ", e.toString());
        }

        // Kept in its own try so a failure in the setup steps above does not skip the reset.
        try {
            //calling this method for resetting the prefrences....
            removeSharedPrefrenceData();
        } catch (Exception e) {
            Log.e("Exc ", e.toString());
        }
    }


    /**
     * Writes fresh values for appVersionCode, MomentId, fees_tc and lastAppOpentTime, but only on
     * first run or after an upgrade; other stored keys are left alone.
     */
    public static void removeSharedPrefrenceData() {
        try {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = settings.edit();
            int versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
            // For example, a stored 0 (never saved) or a stored 5 with installed 6 triggers the
            // reset. A stored 6 with installed 6, or a stored 7 with installed 6, leaves
            // everything as it is.
            if (settings.getInt("appVersionCode", 0) == 0 || versionCode > settings.getInt("appVersionCode", 0)) {

                editor.putInt("appVersionCode", versionCode);
                editor.putString("MomentId", "0");
                editor.putString("fees_tc", "false");
                // Stores DateTime's string form of the current moment.
                editor.putString("lastAppOpentTime", "" + new DateTime());

                // commit writes synchronously, so the values are in place before any screen reads
                // them.
                editor.commit();
            }
        } catch (Exception e) {
            Log.i("", "Exception : " + e.toString());
        }
    }

    /**
     * Same version check, but it also marks the user as logged out and deletes all database data;
     * it does not set lastAppOpentTime.
     */
    public static void removeSharedPrefrenceDataOld() {
        try {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = settings.edit();
            int versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
            if (settings.getInt("appVersionCode", 0) == 0 || versionCode > settings.getInt("appVersionCode", 0)) {

                editor.putBoolean("isLogin", false);
                editor.putInt("appVersionCode", versionCode);
                editor.putString("MomentId", "0");
                editor.putString("fees_tc", "false");

                editor.commit();

                // The preferences are already committed at this point, so a database failure only
                // gets logged and the logout and new version stay saved.
                try{
                    DatabaseHandler dbHand = new DatabaseHandler(ctx);
                    dbHand.deleteALLData();
                    dbHand.close();
                }catch (Exception e1){
                    Log.i("", "New Exception : " + e1.toString());
                }
            }
        } catch (Exception e) {
            Log.i("", "Exception : " + e.toString());
        }
    }

    public static synchronized SchoolConnectApplication getInstance() {
        return mInstance;
    }
}
