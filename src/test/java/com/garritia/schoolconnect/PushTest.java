/*
 * Exercises the app's push, token-refresh, connectivity and notification paths. Each test first
 * edits the fixture data through loadData and logs children in. It then triggers the app and
 * checks what it left behind: alert rows in the local database, the first posted notification, the
 * log file on external storage, device keys recorded by the server and the intents the app starts.
 * The helpers only read that state back, so every test follows the order edit data, log in,
 * trigger, wait, assert. Two tests replace the AsyncTask executor with a direct call so saving
 * runs inline; the others only wait with waitFor.
 */
package com.garritia.schoolconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garritia.schoolconnect.HomeScreens.HomeActivity;
import com.garritia.schoolconnect.firebasepush.SCFirebaseInstanceIDService;
import com.garritia.schoolconnect.firebasepush.SCFirebaseMessagingService;
import com.garritia.schoolconnect.helper.DatabaseHandler;
import com.garritia.schoolconnect.helper.PrefUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/** Push messages, token refresh, the network coming back, opening Home from a notification, and attachments. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestSupport {

    /**
     * Robolectric's application, used as the context for the database, the notification manager,
     * broadcasts and the shadow that records started activities and granted permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Gives the students with these User IDs a new alert sent a minute from now, so a sync finds it new. */
    private void addNewAlert(String message, String... userIds) throws Exception {
        // Locale.US keeps the digits ASCII whatever the default locale is, so the string matches
        // the dd-MM-yyyy HH:mm:ss form of the other sentDate values.
        String sent = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + 60000));
        loadData(data -> {
            for (JsonElement st : data.getAsJsonArray("students")) {
                // Students whose userId is not listed are left unchanged. Called with no ids, it
                // changes nothing.
                if (Arrays.asList(userIds).contains(st.getAsJsonObject().get("userId").getAsString())) {
                    JsonObject alert = new JsonObject();
                    // Every student named gets its own object, each with the id 900, and the
                    // counts asserted later expect exactly one such alert per child.
                    alert.addProperty("alertTransId", "900");
                    alert.addProperty("alertMessage", message);
                    alert.addProperty("sentBy", "Principal");
                    alert.addProperty("sentDate", sent);
                    alert.add("attachments", new JsonArray());
                    st.getAsJsonObject().getAsJsonObject("feed").getAsJsonArray("ALERT").add(alert);
                }
            }
        });
    }

    /**
     * Counts the rows the ALERT query returns for a stored pid of the form "1001#GV_INST", opening
     * a fresh DatabaseHandler each time. The checked SQLException becomes an AssertionError so
     * that waitFor lambdas and assertions can call this without handling it.
     */
    private int alerts(String storedPid) {
        try {
            return new DatabaseHandler(app).getAlert(storedPid).getCount();
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }

    private Notification notification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Gives the first notification posted so far, or null when none was posted; the "nothing
        // new" checks rely on that null.
        return shadowOf(nm).getAllNotifications().isEmpty() ? null : shadowOf(nm).getAllNotifications().get(0);
    }

    private static String text(Notification n, String key) {
        // String.valueOf turns a missing extra into the text "null" instead of throwing, so a
        // missing title fails the equality check with a readable message.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    private static String log() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "SchoolConnect/SchoolConnectLog.txt");
        // Gives an empty string when the log file does not exist, so the contains checks fail
        // instead of throwing.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
    }

    /**
     * Searches depth first and returns the first TextView whose text contains the given string and
     * that isShown, which excludes views that are hidden themselves or sit under a hidden parent.
     * Returns null when nothing matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.isShown()) {
            return v;
        }
        // The instanceof test sits in the loop condition, so a plain View ends the search of its
        // branch at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void pushMessageSyncsEveryChildAndNotifiesOnlyWhenSomethingIsNew() throws Exception {
        // Saving runs at once, so a finished sync that found nothing can be told from one still running
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Appends a copy of the first student's first album with albumId 116, making it the last
        // album stored, which the logged request is checked for below.
        loadData(data -> {
            JsonArray albums = data.getAsJsonArray("students").get(0).getAsJsonObject().getAsJsonObject("feed").getAsJsonArray("MOMENTS");
            JsonObject later = albums.get(0).getAsJsonObject().deepCopy();
            later.addProperty("albumId", "116");
            albums.add(later);
        });
        logIn("GV1001", "aarav@123", "true");
        logIn("GV1002", "diya@123", "false");
        // The service is built by Robolectric so that onMessageReceived can be called directly,
        // without a real push.
        SCFirebaseMessagingService service = Robolectric.buildService(SCFirebaseMessagingService.class).create().get();

        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("Type", "ALERT")));
        // Splitting on "FCM Response" gives 3 pieces when the phrase occurs twice, that is, one
        // response for each of the two logged-in children.
        assertTrue(waitFor(() -> {
            try {
                return log().split("FCM Response").length == 3;
            } catch (Exception e) {
                return false;
            }
        }));
        waitFor(() -> true);
        // Neither child's sync found anything newer than what was stored, so nothing may have been
        // posted.
        assertNull("nothing new, no notification", notification());
        assertTrue(log().contains("FCM RECEIVED") && log().contains("\"firstCall\":\"N\""));
        // The password used at login for GV1002 must not appear anywhere in the log text.
        assertFalse("the log keeps passwords out", log().contains("diya@123"));
        assertTrue("the last album stored is sent", log().contains("\"albumId\":\"116\""));

        // Only GV1002 gets the new alert, so only that child's count may change.
        addNewAlert("Sports day moved to Friday", "GV1002");
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("Type", "ALERT")));
        assertTrue(waitFor(() -> notification() != null));
        // The new alert raises GV1002's count by one to 3, while GV1001's count stays at 2.
        assertEquals(3, alerts("1002#GV_INST"));
        assertEquals(2, alerts("1001#GV_INST"));
        Notification n = notification();
        assertEquals("School Connect", text(n, Notification.EXTRA_TITLE));
        // A push-triggered sync says "from Campus"; the connectivity-triggered sync in
        // networkBackSyncsEveryChildAndNotifies says "from School".
        assertEquals("You have received a new message from Campus", text(n, Notification.EXTRA_TEXT));
        // getSavedIntent returns the intent wrapped in the notification's PendingIntent, that is,
        // the screen a tap would open.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void tokenRefreshSendsTheInstallTokenForEveryChild() throws Exception {
        logIn("GV1001", "aarav@123", "true");
        logIn("RB2001", "meera@123", "false");
        // An editor that changes nothing loads the fixture data as it is.
        loadData(data -> { });
        // Before the refresh, the server holds no device key for child 1001.
        assertNull(server.deviceKey("1001"));

        Robolectric.buildService(SCFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        // The token is read after onTokenRefresh, and the same value must reach the preferences
        // and both children's server records. The two children belong to different institutes, GV
        // and RB.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertTrue(waitFor(() -> server.deviceKey("1001") != null && server.deviceKey("2001") != null));
        assertEquals(token, PrefUtils.getDeviceToken(app));
        assertEquals(token, server.deviceKey("1001"));
        assertEquals(token, server.deviceKey("2001"));
    }

    @Test
    public void networkBackSyncsEveryChildAndNotifies() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        logIn("GV1001", "aarav@123", "true");
        logIn("RB2001", "meera@123", "false");
        loadData(data -> { });
        // The connectivity broadcast alone starts the sync; the test calls no service directly.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A device key recorded for both children shows that the sync ran for each of them.
        assertTrue(waitFor(() -> server.deviceKey("1001") != null && server.deviceKey("2001") != null));
        // The fixed pause gives any work still running after the keys arrive time to post a late
        // notification before the test asserts that there is none.
        Thread.sleep(500);
        waitFor(() -> true);
        assertNull("nothing new, no notification", notification());

        addNewAlert("Fees camp on Saturday", "GV1001", "RB2001");

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Each child's count rises by one, to 3 and 2, and only together with a posted
        // notification is the wait satisfied.
        assertTrue(waitFor(() -> alerts("1001#GV_INST") == 3 && alerts("2001#RB_INST") == 2 && notification() != null));
        Notification n = notification();
        assertEquals("You have received a new update from School", text(n, Notification.EXTRA_TEXT));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        // The notification's intent carries isFromNotification "true", the same extra that
        // homeFromANotificationSyncsEachChildThenShowsTheNewItems starts HomeActivity with.
        assertEquals("true", open.getStringExtra("isFromNotification"));
    }

    @Test
    public void homeFromANotificationSyncsEachChildThenShowsTheNewItems() throws Exception {
        logIn("GV1001", "aarav@123", "true");
        logIn("GV1002", "diya@123", "false");
        // The new alert is added before HomeActivity opens, so only the sync started by
        // isFromNotification "true" can bring it in.
        addNewAlert("Library closed on Monday", "GV1001", "GV1002");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("isFromNotification", "true")).setup().get();
        // Needs two tabs, and exactly two fragments whose shown views contain the new alert text,
        // one for each child.
        assertTrue(waitFor(() -> HomeActivity.tabLayout.getTabCount() == 2 && home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getView() != null && find(f.getView(), "Library closed on Monday") != null).count() == 2));
        assertEquals(3, alerts("1001#GV_INST"));
        assertEquals(3, alerts("1002#GV_INST"));
        // Tab index 1 belongs to the second child logged in, titled with the name in upper case.
        assertEquals("DIYA PATEL", HomeActivity.tabLayout.getTabAt(1).getText().toString());
        // Each child's five stored items and the new alert, counted once however many syncs ran.
        assertEquals("6", HomeTest.badge(0));
        assertEquals("6", HomeTest.badge(1));
    }

    @Test
    public void attachmentsDownloadIntoSchoolConnectAndOpenInAViewer() throws Exception {
        // Adds to the first student an alert with two attachments given as server-relative paths,
        // one PDF and one JPEG.
        loadData(data -> {
            JsonObject alert = new JsonObject();
            alert.addProperty("alertTransId", "901");
            alert.addProperty("alertMessage", "Exams begin next week");
            alert.addProperty("sentBy", "Exam Cell");
            alert.addProperty("sentDate", "20-03-2024 09:00:00");
            JsonArray files = new JsonArray();
            files.add("files/timetable.pdf");
            files.add("files/hall_plan.jpg");
            alert.add("attachments", files);
            data.getAsJsonArray("students").get(0).getAsJsonObject().getAsJsonObject("feed").getAsJsonArray("ALERT").add(alert);
        });
        logIn("GV1001", "aarav@123", "true");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("isFromNotification", "false")).setup().get();
        View root = home.getWindow().getDecorView();
        assertTrue(waitFor(() -> find(root, "Exams begin") != null));
        View row = find(root, "Exams begin");
        // Climbs from the matched TextView to the direct child of the ListView, so the later
        // searches stay inside this alert's row. This relies on the text sitting inside a ListView
        // row.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        // The attachment is found by its name without the extension.
        View pdf = find(row, "timetable");
        File dir = new File(Environment.getExternalStorageDirectory(), "SchoolConnect");
        // Clears earlier starts so the peeks below can only see the viewer intent.
        shadowOf(app).clearNextStartedActivities();

        // WRITE_EXTERNAL_STORAGE has not been granted yet, so the click only shows the toast and
        // writes no file.
        pdf.performClick();
        assertEquals("Storgae Permission Denied", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(dir, "timetable.pdf").exists());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pdf.performClick();
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent viewer = shadowOf(app).getNextStartedActivity();
        // The viewer gets ACTION_VIEW, a MIME type that follows the file extension, and a file URI
        // inside the SchoolConnect folder.
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals(Uri.fromFile(new File(dir, "timetable.pdf")), viewer.getData());
        // A PDF file begins with "%PDF", so the real server bytes were written, not an empty file.
        assertTrue(new String(Files.readAllBytes(new File(dir, "timetable.pdf").toPath()), "US-ASCII").startsWith("%PDF"));
        // Tapping one attachment downloads only that attachment.
        assertFalse(new File(dir, "hall_plan.jpg").exists());

        find(row, "Download All").performClick();
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        viewer = shadowOf(app).getNextStartedActivity();
        // The first viewer started after Download All is for the image, the one file not already
        // on disk.
        assertEquals("image/jpeg", viewer.getType());
        assertEquals(Uri.fromFile(new File(dir, "hall_plan.jpg")), viewer.getData());
        byte[] jpg = Files.readAllBytes(new File(dir, "hall_plan.jpg").toPath());
        // JPEG data begins with the bytes 0xFF 0xD8.
        assertTrue(jpg.length > 2 && jpg[0] == (byte) 0xFF && jpg[1] == (byte) 0xD8);

        long downloaded = new File(dir, "timetable.pdf").lastModified();
        // The file already exists, so the viewer starts without any wait, and the unchanged
        // lastModified shows the file was not downloaded again.
        pdf.performClick();
        viewer = shadowOf(app).getNextStartedActivity();
        assertNotNull("an existing file opens at once", viewer);
        assertEquals("application/pdf", viewer.getType());
        assertEquals(downloaded, new File(dir, "timetable.pdf").lastModified());
    }

    @Test
    public void aNameWithoutADotShowsAndACutDownloadIsNeitherOpenedNorKept() throws Exception {
        // A file server that breaks every reply off after its first bytes
        java.net.ServerSocket cut = new java.net.ServerSocket(0);
        // Serves connections one after another until cut.close() makes accept throw, which ends
        // the thread.
        new Thread(() -> {
            while (true) {
                try (java.net.Socket s = cut.accept()) {
                    // Reads the request once, up to 8192 bytes, before answering.
                    s.getInputStream().read(new byte[8192]);
                    // The chunk header 400 announces 0x400 = 1024 bytes, but only the 12 bytes
                    // "%PDF-1.4 cut" follow before the socket closes, so the body ends early.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n%PDF-1.4 cut".getBytes("US-ASCII"));
                } catch (Exception e) {
                    return;
                }
            }
        }).start();
        loadData(data -> {
            JsonObject alert = new JsonObject();
            alert.addProperty("alertTransId", "902");
            alert.addProperty("alertMessage", "New papers for the exams");
            alert.addProperty("sentBy", "Exam Cell");
            alert.addProperty("sentDate", "21-03-2024 09:00:00");
            JsonArray files = new JsonArray();
            // An attachment name without an extension; the test checks below that it is still
            // listed.
            files.add("files/syllabus");
            // An absolute URL to the local server, on the free port that ServerSocket(0) was
            // given.
            files.add("http://127.0.0.1:" + cut.getLocalPort() + "/answer_key.pdf");
            alert.add("attachments", files);
            data.getAsJsonArray("students").get(0).getAsJsonObject().getAsJsonObject("feed").getAsJsonArray("ALERT").add(alert);
        });
        logIn("GV1001", "aarav@123", "true");
        // The permission is granted first, so the click goes to the download and not to the
        // permission-denied toast.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View root = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("isFromNotification", "false")).setup().get().getWindow().getDecorView();
        assertTrue(waitFor(() -> find(root, "New papers") != null));
        assertNotNull(find(root, "syllabus"));
        shadowOf(app).clearNextStartedActivities();

        find(root, "answer_key").performClick();
        assertTrue(waitFor(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(app).getNextStartedActivity());
        // The partly received file is not left in the SchoolConnect folder.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "SchoolConnect/answer_key.pdf").exists());
        // Closing the socket ends the server thread.
        cut.close();
    }
}
