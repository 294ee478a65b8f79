/*
 * Checks what happens at startup. A fresh install goes from the splash screen to LoginActivity.
 * Application start leaves a copied database with its tables and version, and stores
 * appVersionCode 1. DatabaseHandler upgrades a version 2 database by adding the columns it lacks.
 * The preference reset runs only when the stored appVersionCode differs from the current one. Each
 * test builds its state directly through SQLite or SharedPreferences and then calls the app code
 * once.
 */
package com.garritia.schoolconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.garritia.schoolconnect.helper.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartupTest extends AppTestSupport {

    @Test
    public void splashSendsAFreshInstallToLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves the clock 1500 ms forward, far enough for the splash screen to start the next
        // screen and finish.
        AppTestSupport.advance(1500);
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("true", next.getStringExtra("firstTime"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void applicationCopiesTheDatabaseAndStoresTheVersion() {
        Application app = RuntimeEnvironment.getApplication();
        // Opens, read-only, the file at the path the app uses, without going through
        // DatabaseHandler.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("SchoolConnect.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        List<String> tables = new ArrayList<>();
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        // The copied database reports version 3.
        assertEquals(3, db.getVersion());
        db.close();
        assertTrue(tables.toString(), tables.containsAll(java.util.Arrays.asList("UserMaster", "ALERT", "Circular", "ClassWork", "MOMENT")));
        // Application start stores version code 1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("appVersionCode", 0));
    }

    @Test
    public void upgradeAddsTheColumnsAnOlderDatabaseLacks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The copied database is removed so that it can be replaced with a table of the older
        // layout.
        app.deleteDatabase("SchoolConnect.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("SchoolConnect.db"), null);
        // The older UserMaster has no isFeesTC column, and version 2 makes DatabaseHandler run its
        // upgrade when it opens the file.
        old.execSQL("CREATE TABLE UserMaster (pId TEXT PRIMARY KEY, UserID TEXT, gender TEXT)");
        old.execSQL("INSERT INTO UserMaster (pId, UserID) VALUES ('1001#GV_INST', 'GV1001')");
        old.setVersion(2);
        old.close();

        DatabaseHandler handler = new DatabaseHandler(app);
        // Writing isFeesTC only succeeds once the upgrade has added the column; reading it back as
        // "true" proves the column is there.
        handler.updateFeesCondition("1001#GV_INST");
        Cursor c = handler.getUserMasterSpecific("1001#GV_INST");
        assertEquals("true", c.getString(c.getColumnIndexOrThrow("isFeesTC")));
        c.close();
        handler.close();
    }

    @Test
    public void preferencesAreResetOnlyOncePerVersion() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The stored appVersionCode already matches, so the reset leaves MomentId at "7".
        prefs.edit().putString("MomentId", "7").commit();
        SchoolConnectApplication.removeSharedPrefrenceData();
        assertEquals("7", prefs.getString("MomentId", ""));

        // A stored version of 0 differs from the current one, so the reset runs: MomentId becomes
        // "0" and version 1 is stored, which stops the next call from resetting again.
        prefs.edit().putInt("appVersionCode", 0).commit();
        SchoolConnectApplication.removeSharedPrefrenceData();
        assertEquals("0", prefs.getString("MomentId", ""));
        assertEquals(1, prefs.getInt("appVersionCode", 0));
    }
}
