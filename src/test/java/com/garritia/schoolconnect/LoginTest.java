/*
 * Robolectric tests of the login and forgot-password screens, checking toasts, dialogs, started
 * screens, saved preferences and the rows saved in SchoolConnect.db. The helpers count a child's
 * rows by pId, type into fields, open the screen an activity started, find the last alert that is
 * not a progress dialog, and press dialog buttons. HomeTest imports rows, lastAlert and press from
 * here.
 */
package com.garritia.schoolconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.garritia.schoolconnect.HomeScreens.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 3: logging in and the forgotten password, against the school-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    static long rows(String table, String pId) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("SchoolConnect.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // The pId value is bound as a selection argument, and the method opens and closes a
        // read-only connection on each call.
        long n = android.database.DatabaseUtils.queryNumEntries(db, table, "pId=?", new String[]{pId});
        db.close();
        return n;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Opens the screen the given activity started, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Fails unless the next started screen is of the expected class, then builds it with the
        // same intent and runs it through setup.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The last dialog shown other than the progress dialog. */
    static AlertDialog lastAlert() {
        AlertDialog last = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            // ProgressDialog is itself an AlertDialog, so it is excluded explicitly. The method
            // returns null when no other alert has been shown.
            if (d instanceof AlertDialog && !(d instanceof android.app.ProgressDialog)) {
                last = (AlertDialog) d;
            }
        }
        return last;
    }

    /** Presses a dialog's button and lets its handler run. */
    static void press(AlertDialog dialog, int which) {
        // getButton gives null for a button the dialog lacks, so pressing one it does not have
        // throws.
        dialog.getButton(which).performClick();
        waitFor(() -> true);
    }

    @Test
    public void loginFromAFreshInstallSavesTheChildAndOpensHome() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // After 1500 ms, the splash has started the login screen, which next() checks.
        advance(1500);
        LoginActivity login = next(splash, LoginActivity.class);

        type(login, R.id.etUserID, "GV1001");
        login.findViewById(R.id.txtLogin).performClick();
        // The sleep and wait give a request time to start; the checks below then show that none
        // was made.
        Thread.sleep(500);
        waitFor(() -> true);
        assertEquals("Please enter UserID & Password", ShadowToast.getTextOfLatestToast());
        assertNull("no request is made", ShadowDialog.getLatestDialog());
        assertEquals(0, rows("UserMaster", "1001#GV_INST"));

        type(login, R.id.etPassword, "aarav@123");
        login.findViewById(R.id.txtLogin).performClick();
        assertTrue(waitFor(login::isFinishing));

        // The child plus its five feed items: two alerts and one each of circular, classwork and
        // moment.
        assertEquals(1, rows("UserMaster", "1001#GV_INST"));
        assertEquals(2, rows("ALERT", "1001#GV_INST"));
        assertEquals(1, rows("Circular", "1001#GV_INST"));
        assertEquals(1, rows("ClassWork", "1001#GV_INST"));
        assertEquals(1, rows("MOMENT", "1001#GV_INST"));
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(login);
        assertTrue(prefs.getBoolean("isLogin", false));
        // lastFetchDate is saved in the same dd-MM-yyyy HH:mm:ss form the feed uses.
        assertTrue(prefs.getString("lastFetchDate", "").matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        // The device token saved on the phone must match the one the server recorded for this
        // child.
        assertEquals(prefs.getString("deviceToken", null), server.deviceKey("1001"));
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("false", home.getStringExtra("isFromNotification"));
        assertNull(lastAlert());
    }

    @Test
    public void aForcedUpdateKeepsTheLoginScreenUnderItsDialog() throws Exception {
        loadData(d -> {
            // A forced update to a newer version.
            d.getAsJsonObject("app").addProperty("forceUpdate", "Y");
            d.getAsJsonObject("app").addProperty("playStoreAppVersion", "1.1");
        });
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("firstTime", "true")).setup().get();
        type(login, R.id.etUserID, "GV1001");
        type(login, R.id.etPassword, "aarav@123");
        login.findViewById(R.id.txtLogin).performClick();
        assertTrue(waitFor(() -> lastAlert() != null));
        AlertDialog update = lastAlert();
        assertEquals("New Update Available!", shadowOf(update).getTitle().toString());
        assertTrue(update.isShowing());
        assertFalse(login.isFinishing());
        assertNull("Home stays closed", shadowOf(login).getNextStartedActivity());
        // The child is still saved and marked as logged in; only opening Home is held back by the
        // update dialog.
        assertEquals(1, rows("UserMaster", "1001#GV_INST"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(login).getBoolean("isLogin", false));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("firstTime", "true")).setup().get();
        type(login, R.id.etUserID, "GV1001");
        type(login, R.id.etPassword, "wrong");
        login.findViewById(R.id.txtLogin).performClick();
        // The server's message is shown as a toast, and nothing is saved.
        assertTrue(waitFor(() -> "Invalid Password for User ID GV1001".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(login.isFinishing());
        assertEquals(0, rows("UserMaster", "1001#GV_INST"));
    }

    @Test
    public void aChildAlreadyLoggedInIsRefusedWithoutARequest() {
        assertEquals(HomeActivity.class.getName(), shadowOf(logIn("GV1001", "aarav@123", "true")).getNextStartedActivity().getComponent().getClassName());
        LoginActivity add = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("firstTime", "false")).setup().get();
        // The id in lower case is still matched against the child already saved, so the check
        // ignores case.
        type(add, R.id.etUserID, "gv1001");
        type(add, R.id.etPassword, "aarav@123");
        int dialogs = ShadowDialog.getShownDialogs().size();
        add.findViewById(R.id.txtLogin).performClick();
        assertEquals("User already logged-in", ShadowToast.getTextOfLatestToast().replaceAll("\\s+", " "));
        // No new dialog means the progress dialog never appeared, so no request was sent.
        assertEquals("no request is made", dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void forgotPasswordSendsThePasswordToARegisteredNumber() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("firstTime", "true")).setup().get();
        login.findViewById(R.id.txtForgotPassword).performClick();
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);

        type(forgot, R.id.etSchoolCode, "GV");
        forgot.findViewById(R.id.txtLogin).performClick();
        // A campus code without a mobile number is refused with a toast, before any dialog.
        assertEquals("Please Enter Registered mobile number with Campus", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        forgot.findViewById(R.id.txtSchoolCode).performClick();
        AlertDialog help = lastAlert();
        assertTrue(shadowOf(help).getMessage().toString().startsWith("Campus Code is the starting 2 characters of your User ID"));
        press(help, AlertDialog.BUTTON_POSITIVE);
        // Closing the help dialog leaves the forgot-password screen open.
        assertFalse(help.isShowing() || forgot.isFinishing());

        type(forgot, R.id.etMobile, "9800000002");
        forgot.findViewById(R.id.txtLogin).performClick();
        assertTrue(waitFor(() -> lastAlert() != help));
        AlertDialog sent = lastAlert();
        // The reply names only the last four digits of 9800000002.
        assertEquals("Your password has been sent by SMS to your registered mobile number ending in 0002.", shadowOf(sent).getMessage().toString());
        press(sent, AlertDialog.BUTTON_POSITIVE);
        // Confirming the sent message closes the screen.
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void anUnregisteredNumberKeepsTheScreen() {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(forgot, R.id.etSchoolCode, "RB");
        type(forgot, R.id.etMobile, "9800000001");
        forgot.findViewById(R.id.txtLogin).performClick();
        assertTrue(waitFor(() -> lastAlert() != null));
        AlertDialog refused = lastAlert();
        // A number that the named school has not registered is refused with the school's name, and
        // confirming keeps the screen open.
        assertEquals("Mobile number 9800000001 is not registered with Riverbank Academy.", shadowOf(refused).getMessage().toString());
        press(refused, AlertDialog.BUTTON_POSITIVE);
        assertFalse(refused.isShowing() || forgot.isFinishing());
    }
}
