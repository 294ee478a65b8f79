/*
 * Robolectric tests that log one to three children in through the login screen, open Home with the
 * intent the first login started, and check its tabs, feed lists, badges, filter, refreshes, read
 * marking, logout, adding a child and the session timeout. The helpers find each tab's fragment by
 * its class simple name in FRAGMENTS, read adapter items or freshly built rows, and read tab
 * headers through the static HomeActivity.tabLayout, which always belongs to the latest Home
 * built. Tests edit the server data with loadData, using item() and feedOf(), before the step that
 * should see the change. home() or open() must run before any tab helper is used.
 */
package com.garritia.schoolconnect;

import static com.garritia.schoolconnect.LoginTest.lastAlert;
import static com.garritia.schoolconnect.LoginTest.press;
import static com.garritia.schoolconnect.LoginTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garritia.schoolconnect.HomeScreens.HomeActivity;
import com.garritia.schoolconnect.api.responsepojos.CommonPojo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Issue 4: Home's tabs and feeds, logged in against the school-server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends AppTestSupport {

    /**
     * Each login is "userId/password", which home() splits on the slash. The first three children
     * share one school and the fourth is at another, as the school names asserted in the first
     * test show.
     */
    static final String AARAV = "GV1001/aarav@123", DIYA = "GV1002/diya@123", KABIR = "GV1003/kabir@123", MEERA = "RB2001/meera@123";
    static final String[] FRAGMENTS = {"HomeFragment", "HomeFragmentTwo", "HomeFragmentThree"};

    /** Logs these children in ("userId/password") and opens Home as the login screen does. */
    static ActivityController<HomeActivity> home(String... logins) {
        // intent stays null until the first login, so only that login passes firstTime "true" and
        // later ones log in as added children. Only the first started intent is kept, but every
        // login's started intent is still taken off the queue.
        Intent intent = null;
        for (String login : logins) {
            LoginActivity screen = logIn(login.split("/")[0], login.split("/")[1], intent == null ? "true" : "false");
            Intent started = shadowOf(screen).getNextStartedActivity();
            intent = intent == null ? started : intent;
        }
        return open(intent, logins.length);
    }

    static ActivityController<HomeActivity> open(Intent intent, int tabs) {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        // Waits for tab 0 with one child and for tab 1 with two or three, since Math.min(tabs, 2)
        // - 1 gives 0 or 1. The third tab is not awaited here, so a test that needs it waits for
        // shown(home, 2) itself.
        assertTrue(waitFor(() -> shown(home.get(), Math.min(tabs, 2) - 1)));
        // Draining the started activities here means later getNextStartedActivity checks see only
        // what the test itself triggers.
        while (shadowOf(home.get()).getNextStartedActivity() != null) {
            // the storage permission request
        }
        return home;
    }

    /** The feed list of the tab at this position, or null while it is not built. */
    static ListView list(HomeActivity home, int tab) {
        // Only fragments that have a view count, and the first one whose class name matches the
        // tab's entry wins.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getClass().getSimpleName().equals(FRAGMENTS[tab])) {
                return f.getView().findViewById(R.id.mainListView);
            }
        }
        return null;
    }

    /**
     * A list with an adapter is taken to mean the tab's feed has been loaded.
     */
    static boolean shown(HomeActivity home, int tab) {
        return list(home, tab) != null && list(home, tab).getAdapter() != null;
    }

    /**
     * Unlike list(), this finds the fragment even before its view exists; tests cast it to
     * OnRefreshListener to refresh as a swipe would.
     */
    static Fragment fragment(HomeActivity home, int tab) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.getClass().getSimpleName().equals(FRAGMENTS[tab])) {
                return f;
            }
        }
        return null;
    }

    static List<CommonPojo> items(HomeActivity home, int tab) {
        List<CommonPojo> out = new ArrayList<>();
        // list() is looked up again on each pass, and it throws a NullPointerException if the tab
        // is not built yet, so callers must wait for shown() first.
        for (int i = 0; i < list(home, tab).getAdapter().getCount(); i++) {
            out.add((CommonPojo) list(home, tab).getAdapter().getItem(i));
        }
        return out;
    }

    static View row(HomeActivity home, int tab, int position) {
        // Passing a null convertView makes the adapter build a new row, so the result reflects the
        // item's current state rather than a view on screen.
        return list(home, tab).getAdapter().getView(position, null, list(home, tab));
    }

    /** The text a view shows, or null when it is not shown. */
    static String text(View parent, int id) {
        TextView t = parent.findViewById(id);
        // Both INVISIBLE and GONE give null, which lets tests assert that a label is hidden with
        // assertNull.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString().trim() : null;
    }

    static String tabTitle(int tab) {
        return text(HomeActivity.tabLayout.getTabAt(tab).getCustomView(), R.id.tab_title);
    }

    static String badge(int tab) {
        return text(HomeActivity.tabLayout.getTabAt(tab).getCustomView(), R.id.isNew);
    }

    static void filter(HomeActivity home, String choice) {
        home.findViewById(R.id.txtFilter).performClick();
        AlertDialog dialog = lastAlert();
        List<String> choices = new ArrayList<>();
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            choices.add(dialog.getListView().getItemAtPosition(i).toString());
        }
        // The choices must be exactly these five, in this order, before one is picked; the chosen
        // position is then clicked and confirmed with the positive button.
        assertEquals(Arrays.asList("All", "Alerts", "Circulars", "Classwork", "Photo Gallery"), choices);
        dialog.getListView().performItemClick(null, choices.indexOf(choice), choices.indexOf(choice));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    static long unread() {
        // Opened read-only and closed on every call, so the count is taken from what the app has
        // committed to the database.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("SchoolConnect.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        long n = 0;
        for (String table : new String[]{"ALERT", "Circular", "ClassWork", "MOMENT"}) {
            // Counts every child's rows, not one child's; three children with five new items each
            // give 15.
            n += DatabaseUtils.queryNumEntries(db, table, "isNew='true'");
        }
        db.close();
        return n;
    }

    /** A feed item of this kind for the data file; the files are attachments (photos for MOMENTS). */
    static JsonObject item(String kind, String id, String sentDate, String... files) {
        JsonObject o = new JsonObject();
        // Only the id, text, sender and attachment keys differ by kind. For example, item("ALERT",
        // "901", d, "notice.pdf") sets alertTransId 901, alertMessage "ALERT 901", sentBy
        // "Teacher" and attachments ["files/notice.pdf"].
        String[] keys = kind.equals("ALERT") ? new String[]{"alertTransId", "alertMessage", "sentBy", "attachments"}
                : kind.equals("MOMENTS") ? new String[]{"albumId", "albumDesc", "sentBy", "photos"}
                : new String[]{kind.equals("CIRCULAR") ? "circularTransId" : "classWorkTransId", "description", "senderName", "attachments"};
        o.addProperty(keys[0], id);
        o.addProperty(keys[1], kind + " " + id);
        o.addProperty(keys[2], "Teacher");
        o.addProperty("sentDate", sentDate);
        // subject, albumTitle, classWorkType and classWorkDate are set on every kind, whichever of
        // them that kind reads.
        o.addProperty("subject", "Subject " + id);
        o.addProperty("albumTitle", "Album " + id);
        o.addProperty("classWorkType", "CLASSWORK");
        // The first ten characters are the day part of the date; "15-01-2024 10:30:00" gives
        // "15-01-2024".
        o.addProperty("classWorkDate", sentDate.substring(0, 10));
        JsonArray list = new JsonArray();
        for (String f : files) {
            list.add("files/" + f);
        }
        o.add(keys[3], list);
        return o;
    }

    /**
     * Returns the feed object itself, so callers inside loadData change the data in place. It
     * returns null for an unknown userId.
     */
    static JsonObject feedOf(JsonObject data, String userId) {
        for (com.google.gson.JsonElement s : data.getAsJsonArray("students")) {
            if (s.getAsJsonObject().get("userId").getAsString().equals(userId)) {
                return s.getAsJsonObject().getAsJsonObject("feed");
            }
        }
        return null;
    }

    static String tomorrow() {
        // Now plus 86,400,000 ms, which is one day, in the feed's dd-MM-yyyy HH:mm:ss form, so the
        // item is later than any fetch date and sorts first.
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L));
    }

    static boolean showsIcon(View tile, int drawable) {
        ImageView icon = tile.findViewById(R.id.imgProfile);
        // sameAs compares the two bitmaps pixel by pixel; both drawables must be BitmapDrawables,
        // or the cast throws.
        return ((BitmapDrawable) icon.getDrawable()).getBitmap().sameAs(((BitmapDrawable) RuntimeEnvironment.getApplication().getDrawable(drawable)).getBitmap());
    }

    /** Whether every attachment image under this view has been drawn by Glide. */
    static boolean loaded(View v) {
        // Any imgProfile without a drawable fails the whole tree, and ViewGroups are searched
        // depth-first.
        if (v.getId() == R.id.imgProfile && ((ImageView) v).getDrawable() == null) {
            return false;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (!loaded(((ViewGroup) v).getChildAt(i))) {
                return false;
            }
        }
        return true;
    }

    @Test
    @Config(qualifiers = "w360dp-h1000dp")
    public void feedShowsOneTabPerChildNewestFirstWithAttachments() throws Exception {
        // feed.add replaces each kind's array, so the first child has exactly these five items and
        // nothing from the default data.
        loadData(d -> {
            JsonObject feed = feedOf(d, "GV1001");
            feed.add("ALERT", new JsonArray());
            feed.getAsJsonArray("ALERT").add(item("ALERT", "901", "31-12-2023 23:59:00", "notice.pdf"));
            feed.getAsJsonArray("ALERT").add(item("ALERT", "905", "10-01-2024 07:00:00", "sports.png", "prize.jpeg"));
            feed.add("CIRCULAR", new JsonArray());
            feed.getAsJsonArray("CIRCULAR").add(item("CIRCULAR", "902", "02-01-2024 08:00:00"));
            feed.add("CLASSWORK", new JsonArray());
            feed.getAsJsonArray("CLASSWORK").add(item("CLASSWORK", "903", "15-01-2024 10:30:00", "marks_of_term_one.xlsx", "slides.pptx", "board.jpg"));
            feed.add("MOMENTS", new JsonArray());
            feed.getAsJsonArray("MOMENTS").add(item("MOMENTS", "904", "01-02-2024 18:00:00", "p1.jpg", "p2.png", "p3.bmp"));
        });
        HomeActivity home = home(AARAV, MEERA).get();
        assertEquals(2, HomeActivity.tabLayout.getTabCount());
        assertEquals("AARAV SHARMA", tabTitle(0));
        assertEquals("MEERA NAIR", tabTitle(1));
        // Five new items for the first child; the second child's four come from the default data
        // for that school.
        assertEquals("5", badge(0));
        assertEquals("4", badge(1));
        assertEquals("Green Valley School", text(home.getWindow().getDecorView(), R.id.txtSchoolName));
        assertEquals("MORE ABOUT Aarav Sharma", text(home.getWindow().getDecorView(), R.id.txtMoreAboutChild));
        assertTrue(waitFor(() -> ((ImageView) home.findViewById(R.id.imgSchoolLogo)).getDrawable() != null));

        List<String> dates = new ArrayList<>();
        for (CommonPojo p : items(home, 0)) {
            dates.add(p.DataType + " " + p.sentDate);
        }
        // The order is newest first across all kinds by the parsed date. "01-02-2024" comes before
        // "15-01-2024" even though it sorts lower as text.
        assertEquals(Arrays.asList("MOMENT 01-02-2024 18:00:00", "CLASSWORK 15-01-2024 10:30:00", "ALERT 10-01-2024 07:00:00",
                "CIRCULAR 02-01-2024 08:00:00", "ALERT 31-12-2023 23:59:00"), dates);
        for (int i = 0; i < 5; i++) {
            assertEquals("NEW", text(row(home, 0, i), R.id.txtNewTag));
        }
        // Row 0 is the album, whose three photos all go into the image grid and which offers
        // Download All.
        View album = row(home, 0, 0);
        assertEquals("ATTACHMENT [3]", text(album, R.id.txtAttachment));
        assertEquals(3, ((ViewGroup) album.findViewById(R.id.mygrid)).getChildCount());
        assertEquals("Download All", text(album, R.id.txtDownloadALL));
        // The classwork row puts board.jpg in the image grid and the spreadsheet and slides in the
        // file list under mygrid2.
        ViewGroup files = row(home, 0, 1).findViewById(R.id.mygrid2);
        assertEquals(1, ((ViewGroup) row(home, 0, 1).findViewById(R.id.mygrid)).getChildCount());
        // The shown name drops the extension and keeps 15 characters, so "marks_of_term_one"
        // becomes "marks_of_term_o".
        assertEquals("marks_of_term_o", text(files.getChildAt(0), R.id.txtFileName));
        assertTrue(showsIcon(files.getChildAt(0), R.drawable.excel));
        assertEquals("slides", text(files.getChildAt(1), R.id.txtFileName));
        assertTrue(showsIcon(files.getChildAt(1), R.drawable.ppt));
        View notice = row(home, 0, 4);
        assertEquals("ATTACHMENT [1]", text(notice, R.id.txtAttachment));
        // With a single attachment, Download All is hidden.
        assertNull(text(notice, R.id.txtDownloadALL));
        assertEquals("notice", text(((ViewGroup) notice.findViewById(R.id.mygrid2)).getChildAt(0), R.id.txtFileName));
        assertTrue(showsIcon(((ViewGroup) notice.findViewById(R.id.mygrid2)).getChildAt(0), R.drawable.pdf));
        // Row 3 is the circular, which has no attachments, so its attachment label is hidden.
        assertNull(text(row(home, 0, 3), R.id.txtAttachment));
        assertEquals(4, items(home, 1).size());
        // Waits until Glide has drawn every attachment image, so the screenshot shows them.
        assertTrue(waitFor(() -> loaded(list(home, 0))));
        System.out.println("Screenshot: " + screenshot(home, "home_two_children").getAbsolutePath());

        HomeActivity.viewPager.setCurrentItem(1, false);
        // A condition that is always true only lets pending work run before the header is read.
        waitFor(() -> true);
        assertEquals("MORE ABOUT Meera Nair", text(home.getWindow().getDecorView(), R.id.txtMoreAboutChild));
        // The header follows the shown tab: its child's name and that child's school.
        assertEquals("Riverbank Academy", text(home.getWindow().getDecorView(), R.id.txtSchoolName));
    }

    @Test
    public void filterLeavesOneKindInEveryTab() {
        HomeActivity home = home(AARAV, DIYA).get();
        // Each pair is a dialog label and the DataType name it should leave; "Photo Gallery" keeps
        // MOMENT items.
        String[][] kinds = {{"Alerts", "ALERT"}, {"Circulars", "CIRCULAR"}, {"Classwork", "CLASSWORK"}, {"Photo Gallery", "MOMENT"}};
        for (String[] kind : kinds) {
            filter(home, kind[0]);
            for (int tab = 0; tab < 2; tab++) {
                // The filter applies to every tab at once, and each kind must be present in both
                // tabs, so an empty result cannot pass.
                assertFalse(kind[0], items(home, tab).isEmpty());
                for (CommonPojo p : items(home, tab)) {
                    assertEquals(kind[0], kind[1], p.DataType.name());
                }
            }
        }
        filter(home, "All");
        // "All" brings back each child's five default items.
        assertEquals(5, items(home, 0).size());
        assertEquals(5, items(home, 1).size());
    }

    @Test
    public void refreshAsksTheServerForItemsSinceTheLastFetch() throws Exception {
        // With two children, the first tab's REFRESH asks for the first child.
        HomeActivity home = home(AARAV, DIYA).get();
        ((SwipeRefreshLayout.OnRefreshListener) fragment(home, 0)).onRefresh();
        // The first refresh finds nothing sent since login and keeps the list at five.
        assertTrue(waitFor(() -> "No New Message received".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(5, items(home, 0).size());

        String sent = tomorrow();
        loadData(d -> {
            feedOf(d, "GV1001").getAsJsonArray("ALERT").add(item("ALERT", "950", sent));
            // A newer store version makes the refresh reply end with the update prompt checked
            // below.
            d.getAsJsonObject("app").addProperty("playStoreAppVersion", "1.5");
        });
        home.findViewById(R.id.txtRefresh).performClick();
        assertTrue(waitFor(() -> "Some new messages received".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(waitFor(() -> items(home, 0).size() == 6));
        assertEquals(sent, items(home, 0).get(0).sentDate);
        assertEquals("NEW", text(row(home, 0, 0), R.id.txtNewTag));
        // Two alerts from login plus alert 950 saved by the refresh.
        assertEquals(3, rows("ALERT", "1001#GV_INST"));
        assertEquals("New Update Available!", shadowOf(lastAlert()).getTitle().toString());
    }

    @Test
    public void showingATabOrLeavingHomeMarksItemsRead() throws Exception {
        ActivityController<HomeActivity> controller = home(AARAV, DIYA, KABIR);
        HomeActivity home = controller.get();
        assertEquals("5", badge(1));
        // Three children with five items each.
        assertEquals(15, unread());
        HomeActivity.viewPager.setCurrentItem(1, false);
        waitFor(() -> true);
        // Only the second child's items are read; the first's and the unseen third's stay new.
        assertEquals(10, unread());
        assertNull(badge(1));
        assertEquals("5", badge(2));

        loadData(d -> feedOf(d, "GV1002").getAsJsonArray("ALERT").add(item("ALERT", "951", tomorrow())));
        ((SwipeRefreshLayout.OnRefreshListener) fragment(home, 1)).onRefresh();
        // An item fetched into the tab now shown still counts as unread, so the count goes from 10
        // to 11.
        assertTrue(waitFor(() -> unread() == 11));
        controller.pause().stop();
        // Stopping Home marks every child's items as read.
        assertEquals(0, unread());

        // Home reopened with the same intent shows no badge or NEW tag on the first two tabs.
        HomeActivity again = open(home.getIntent(), 3).get();
        assertNull(badge(0));
        assertNull(badge(1));
        for (int tab = 0; tab < 2; tab++) {
            for (int i = 0; i < items(again, tab).size(); i++) {
                assertNull(text(row(again, tab, i), R.id.txtNewTag));
            }
        }
    }

    /** Refreshes the tab as a swipe does and waits for the toast that ends the refresh. */
    static void refresh(HomeActivity home, int tab) {
        // Counting toasts rather than matching text works for both the "new messages" and the "no
        // new message" reply.
        int toasts = ShadowToast.shownToastCount();
        ((SwipeRefreshLayout.OnRefreshListener) fragment(home, tab)).onRefresh();
        assertTrue(waitFor(() -> ShadowToast.shownToastCount() > toasts));
    }

    @Test
    public void aSyncWhoseSavingFailsLeavesItsItemsForTheNextSync() throws Exception {
        HomeActivity home = home(AARAV, DIYA, KABIR).get();
        HomeActivity.viewPager.setCurrentItem(1, false);
        waitFor(() -> true);
        String[] users = {"GV1001", "GV1002", "GV1003"};
        // Each tab's refresh, then Home's own call from the child sheet (for the child shown).
        for (int round = 0; round < 4; round++) {
            boolean sheet = round == 3;
            // Rounds 0 to 2 refresh tabs 0 to 2; round 3 goes through the child sheet for the
            // child shown, which is tab 1.
            int tab = sheet ? 1 : round;
            // Ids 960 to 963, one per round.
            String id = "96" + round;
            // The server gives what was sent after the last sync's date, to the second.
            Thread.sleep(1100);
            String sent = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new Date());
            // A circular sent since the last sync, first without its description.
            loadData(d -> {
                JsonObject circular = item("CIRCULAR", id, sent);
                // Without the description, the first sync gets the circular in a form that the
                // test expects not to be kept.
                circular.remove("description");
                feedOf(d, users[tab]).getAsJsonArray("CIRCULAR").add(circular);
                // Only the sheet round gets the newer version, so only its reply ends with the
                // update prompt.
                d.getAsJsonObject("app").addProperty("playStoreAppVersion", sheet ? "1.5" : "1.0");
            });
            if (!sheet) {
                refresh(home, tab);
            } else {
                home.findViewById(R.id.liMoreAboutChild).performClick();
                // Its reply ends with the update prompt.
                assertTrue(waitFor(() -> lastAlert() != null && "New Update Available!".equals(shadowOf(lastAlert()).getTitle().toString())));
            }
            // A complete copy with the same id and date is added; the next refresh must still
            // fetch it, so the failed sync must not have moved the fetch date past it.
            loadData(d -> feedOf(d, users[tab]).getAsJsonArray("CIRCULAR").add(item("CIRCULAR", id, sent)));
            refresh(home, tab);
            // Five default items plus this round's circular; tab 1 expects 7 in the sheet round
            // because round 1 already added one circular there.
            int expected = sheet ? 7 : 6;
            assertTrue(id, waitFor(() -> items(home, tab).size() == expected));
        }
    }

    @Test
    public void anItemWithADateTheAppCannotReadStillShows() throws Exception {
        loadData(d -> {
            for (String user : new String[]{"GV1001", "GV1002", "GV1003"}) {
                // The date is not in the dd-MM-yyyy HH:mm:ss form the other items use.
                feedOf(d, user).getAsJsonArray("ALERT").add(item("ALERT", "970", "10 Jan 2024, 07:00 AM"));
            }
        });
        HomeActivity home = home(AARAV, DIYA, KABIR).get();
        HomeActivity.viewPager.setCurrentItem(1, false);
        assertTrue(waitFor(() -> shown(home, 2)));
        for (int tab = 0; tab < 3; tab++) {
            // Each child's five default items plus the odd-dated alert, which still shows and
            // counts in the badge.
            assertEquals(6, items(home, tab).size());
        }
        assertEquals("6", badge(0));
        assertEquals("6", badge(2));
    }

    @Test
    public void leavingHomeBeforeARefreshIsAnsweredShowsNothing() {
        ActivityController<HomeActivity> controller = home(AARAV, DIYA, KABIR);
        HomeActivity.viewPager.setCurrentItem(1, false);
        waitFor(() -> true);
        // The server is out of reach, so each refresh fails after Home is gone.
        server.stop();
        // The toast count is taken before the refreshes so that any reply arriving after Home is
        // destroyed would raise it.
        int toasts = ShadowToast.shownToastCount();
        for (int tab = 0; tab < 3; tab++) {
            ((SwipeRefreshLayout.OnRefreshListener) fragment(controller.get(), tab)).onRefresh();
        }
        controller.pause().stop().destroy();
        // Waits a full second past the destroy so that the failing refreshes have time to answer.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void logoutRemovesOneChildAndTheLastOneLeadsToLogin() {
        HomeActivity home = home(AARAV, DIYA).get();
        home.findViewById(R.id.txtLogout).performClick();
        // Logout asks about the child of the tab shown, here the first.
        assertEquals("Are your sure you wish to Logout for Aarav Sharma ?", shadowOf(lastAlert()).getMessage().toString());
        // Declining keeps both children's rows.
        press(lastAlert(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, rows("UserMaster", "1001#GV_INST"));
        assertEquals(1, rows("UserMaster", "1002#GV_INST"));

        home.findViewById(R.id.txtLogout).performClick();
        press(lastAlert(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
        // Confirming removes every row of the first child from all five tables, while the second
        // child's two alerts stay.
        for (String table : new String[]{"UserMaster", "ALERT", "Circular", "ClassWork", "MOMENT"}) {
            assertEquals(table, 0, rows(table, "1001#GV_INST"));
        }
        assertEquals(2, rows("ALERT", "1002#GV_INST"));
        // Home finishes and starts itself again, now with one tab for the remaining child.
        HomeActivity left = open(shadowOf(home).getNextStartedActivity(), 1).get();
        assertEquals(1, HomeActivity.tabLayout.getTabCount());
        assertEquals("DIYA PATEL", tabTitle(0));

        left.findViewById(R.id.txtLogout).performClick();
        assertEquals("Are your sure you wish to Logout for Diya Patel ?", shadowOf(lastAlert()).getMessage().toString());
        press(lastAlert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, rows("UserMaster", "1002#GV_INST"));
        // Removing the last child clears isLogin and starts login as a first-time login.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(left).getBoolean("isLogin", true));
        Intent login = shadowOf(left).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("true", login.getStringExtra("firstTime"));
    }

    @Test
    public void addChildLogsASecondChildInAndHomeShowsBoth() {
        ActivityController<HomeActivity> controller = home(AARAV);
        controller.get().findViewById(R.id.txtAddChild).performClick();
        Intent add = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), add.getComponent().getClassName());
        // Adding a child opens login with firstTime "false".
        assertEquals("false", add.getStringExtra("firstTime"));
        // Home is paused and stopped while the login screen is in front.
        controller.pause().stop();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, add).setup().get();
        ((TextView) login.findViewById(R.id.etUserID)).setText("GV1002");
        ((TextView) login.findViewById(R.id.etPassword)).setText("diya@123");
        login.findViewById(R.id.txtLogin).performClick();
        assertTrue(waitFor(login::isFinishing));
        // Coming back to Home after the login finishes rebuilds it with two tabs, the added
        // child's feed in the second.
        controller.restart().resume();
        assertTrue(waitFor(() -> shown(controller.get(), 1)));
        assertEquals(2, HomeActivity.tabLayout.getTabCount());
        assertEquals("AARAV SHARMA", tabTitle(0));
        assertEquals("DIYA PATEL", tabTitle(1));
        assertEquals(5, items(controller.get(), 1).size());
    }

    @Test
    public void aFourthChildIsRefused() {
        HomeActivity home = home(AARAV, DIYA, KABIR).get();
        assertEquals(3, HomeActivity.tabLayout.getTabCount());
        home.findViewById(R.id.txtAddChild).performClick();
        // With three children, adding a fourth is refused with an alert and no screen is started.
        assertEquals("You cannot add more than 3 children. Delete any one child details to add the new child", shadowOf(lastAlert()).getMessage().toString());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void comingBackAfterTwentyMinutesRestartsFromTheSplash() {
        ActivityController<HomeActivity> controller = home(AARAV);
        try {
            controller.pause().stop();
            // Joda's clock is moved forward 19 minutes; Home stays open and starts nothing.
            DateTimeUtils.setCurrentMillisOffset(19 * 60000L);
            controller.restart().resume();
            assertFalse(controller.get().isFinishing());
            assertNull(shadowOf(controller.get()).getNextStartedActivity());

            controller.pause().stop();
            // At 40 minutes, Home finishes and starts the splash screen.
            DateTimeUtils.setCurrentMillisOffset(40 * 60000L);
            controller.restart().resume();
            assertTrue(controller.get().isFinishing());
            assertEquals(SplashActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Restores Joda's system clock so that later tests are not shifted.
            DateTimeUtils.setCurrentMillisSystem();
        }
    }
}
