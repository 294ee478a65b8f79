/*
 * Checks the per-child menu on the home screen, both the bottom sheet of tiles and the floating
 * button menu, and the screens their entries open. Each test edits the server data with campus,
 * item or alerts, logs children in, and opens HomeActivity through home. It then reads tiles by
 * title from openSheet and buttons by label from menuButtons. click consumes the next activity
 * intent the application recorded, and start builds the target screen from it after checking its
 * class. Intents must therefore be consumed in the order they were started.
 */
package com.garritia.schoolconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garritia.schoolconnect.HomeScreens.HomeActivity;
import com.garritia.schoolconnect.api.responsepojos.CommonPojo;
import com.garritia.schoolconnect.attendance.AttendanceActivity;
import com.garritia.schoolconnect.event.EventActivity;
import com.garritia.schoolconnect.fees.FeesHomeActivity;
import com.garritia.schoolconnect.reportcard.ReportCardActivity;
import com.github.clans.fab.FloatingActionButton;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Issue 5: the child menu (sheet and floating menu) and the profile, website, contact and detail screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChildMenuTest extends AppTestSupport {

    /**
     * Feature flag keys written for each campus; campus sets the chosen ones to "Y" and the rest
     * to "N".
     */
    static final String[] FLAGS = {"PERSONAL_INFO", "EVENT_CAL", "PROGRESS_REPORT", "TRANSPORT", "PAY_FEES", "ATTENDANCE", "LOGOUT", "ADD_CHILD"};
    /**
     * Contact text in HTML with bold text, two line breaks and a link, so that ContactUsActivity's
     * rendered text and link can be checked.
     */
    static final String CONTACT = "<b>Green Valley School</b><br/>Phone: 020-0000-1234<br/><a href=\"http://127.0.0.1/map\">Find us</a>";

    /** The element of data[list] whose key has the value. */
    static JsonObject item(JsonObject data, String list, String key, String value) {
        // A linear search in which the first match wins. An absent value fails the test with an
        // AssertionError naming it.
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(value);
    }

    /** Gives a campus its website and contact text; the flags named are "Y", the others "N". */
    static void campus(JsonObject data, String code, String website, String contact, String... flagsY) {
        // The features object is replaced as a whole, so any flags the data file had are dropped.
        // The website is stored as given, and the tests expect the app to prefix a relative path
        // with the server's base URL.
        JsonObject campus = item(data, "campuses", "code", code), features = new JsonObject();
        for (String flag : FLAGS) {
            features.addProperty(flag, Arrays.asList(flagsY).contains(flag) ? "Y" : "N");
        }
        features.addProperty("CONTACT_US", contact);
        campus.add("features", features);
        campus.addProperty("websiteURL", website);
    }

    /** Logs the children in (user id, password, ...) and opens Home as the first login does. */
    static HomeActivity home(String... logins) {
        // Logins come in pairs, so an odd count fails at logins[i + 1]. Only the first login
        // passes "true"; the later ones add a child.
        for (int i = 0; i < logins.length; i += 2) {
            logIn(logins[i], logins[i + 1], i == 0 ? "true" : "false");
        }
        // getNextStartedActivity consumes the oldest intent started on the application and not yet
        // taken, which the tests expect to target HomeActivity.
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    /** Taps "MORE ABOUT <child>" and returns the tiles of the sheet it shows, by title. */
    static Map<String, View> openSheet(HomeActivity home) {
        // The dialog shown before the tap is kept, so the wait only ends on a new bottom sheet,
        // which opens after an asynchronous fetch.
        final android.app.Dialog before = ShadowDialog.getLatestDialog();
        home.findViewById(R.id.liMoreAboutChild).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof BottomSheetDialog));
        GridLayout grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridLayout);
        // LinkedHashMap keeps the grid order; if two tiles had the same title, only the last view
        // would be kept.
        Map<String, View> tiles = new LinkedHashMap<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            tiles.put(((TextView) grid.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString(), grid.getChildAt(i));
        }
        return tiles;
    }

    /** The floating menu's buttons in order; the menu's own button has no label. */
    static List<FloatingActionButton> menuButtons(HomeActivity home, boolean own) {
        ViewGroup menu = home.findViewById(R.id.menu);
        List<FloatingActionButton> buttons = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            // own true keeps only unlabelled buttons, and false keeps only labelled ones; children
            // of the menu that are not FloatingActionButtons are skipped.
            if (child instanceof FloatingActionButton && (((FloatingActionButton) child).getLabelText() == null) == own) {
                buttons.add((FloatingActionButton) child);
            }
        }
        return buttons;
    }

    static List<String> labels(HomeActivity home) {
        List<String> labels = new ArrayList<>();
        for (FloatingActionButton button : menuButtons(home, false)) {
            labels.add(button.getLabelText());
        }
        return labels;
    }

    /** Clicks the view and returns the screen it started. */
    static Intent click(View view) {
        view.performClick();
        // Null if the click started nothing. An earlier intent not yet consumed would be returned
        // instead of the one this click started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Fails if the intent opens a screen other than type.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void sheetAndFloatingMenuOfferTheFeaturesAndOpenThemForTheChildShown() throws Exception {
        loadData(d -> campus(d, "GV", "files/gv_home.html", CONTACT, FLAGS));
        HomeActivity home = home("GV1001", "aarav@123", "GV1002", "diya@123");
        ViewPager pages = home.findViewById(R.id.viewpager);
        // Waits until the pager is laid out and holds one page per child.
        assertTrue(waitFor(() -> pages.getWidth() > 0 && pages.getChildCount() == 2));
        // The swipe's end: the second child's page, as its last scroll step leaves it.
        pages.setCurrentItem(1, false);
        Map<String, View> tiles = openSheet(home);
        assertEquals("MORE ABOUT Diya Patel", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtTitle)).getText().toString());

        String pId = "1002#GV_INST";
        // Rows hold a title, the expected screen, an extra key and a substring that the extra's
        // value must contain. "Add Child" exists only as a button, and "Website" and "Contact Us"
        // only as tiles, so each row is clicked wherever it appears.
        Object[][] screens = {
                {"Personal Info", ProfileActivity.class, "pId", pId},
                {"Event Calendar", EventActivity.class, "pId", pId},
                {"Progress Report", ReportCardActivity.class, "currentUserMaster", pId},
                {"Transport", TransportActivity.class, "admissionNo", "GV-A-1002"},
                {"Pay Fees", FeesHomeActivity.class, "currentUserMaster", pId},
                {"Attendance", AttendanceActivity.class, "pId", pId},
                {"Website", WebViewActivity.class, "url", server.baseUrl() + "files/gv_home.html"},
                {"Contact Us", ContactUsActivity.class, "contact", CONTACT},
                {"Add Child", LoginActivity.class, "firstTime", "false"}};
        // The sheet lists the flagged features in flag order, plus Website and Contact Us, without
        // Add Child or Logout.
        assertEquals(Arrays.asList("Personal Info", "Event Calendar", "Progress Report", "Transport", "Pay Fees", "Attendance", "Website", "Contact Us"),
                new ArrayList<>(tiles.keySet()));
        List<String> labels = labels(home);
        // The floating buttons start with Add Child and end with Logout.
        assertEquals(Arrays.asList("Add Child", "Personal Info", "Event Calendar", "Progress Report", "Transport", "Pay Fees", "Attendance", "Logout"), labels);

        for (Object[] screen : screens) {
            List<View> views = new ArrayList<>();
            // A tile and a button with the same title must both open the same screen with the
            // second child's data, so both views are collected.
            if (tiles.containsKey(screen[0])) {
                views.add(tiles.get(screen[0]));
            }
            if (labels.contains(screen[0])) {
                views.add(menuButtons(home, false).get(labels.indexOf(screen[0])));
            }
            for (View view : views) {
                Intent intent = click(view);
                assertEquals(screen[0].toString(), ((Class<?>) screen[1]).getName(), intent.getComponent().getClassName());
                assertTrue(screen[0] + ": " + intent.getExtras(), intent.getStringExtra((String) screen[2]).contains((String) screen[3]));
            }
        }
        // Logout asks for confirmation naming the child shown, not the first child logged in.
        menuButtons(home, false).get(labels.indexOf("Logout")).performClick();
        assertEquals("Are your sure you wish to Logout for Diya Patel ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aFeatureTheCampusFlagsNGetsNoTileOrButton() throws Exception {
        // Only five flags are set, and the website and contact are empty. Neither a Website nor a
        // Contact Us tile is expected, and Add Child is expected to have no button.
        loadData(d -> campus(d, "RB", "", "", "PERSONAL_INFO", "EVENT_CAL", "PAY_FEES", "ATTENDANCE", "LOGOUT"));
        HomeActivity home = home("RB2001", "meera@123");
        assertEquals(Arrays.asList("Personal Info", "Event Calendar", "Pay Fees", "Attendance"), new ArrayList<>(openSheet(home).keySet()));
        List<String> labels = labels(home);
        assertEquals(Arrays.asList("Personal Info", "Event Calendar", "Pay Fees", "Attendance", "Logout"), labels);
    }

    @Test
    public void aServerErrorFromTheFloatingMenuShowsItsMessage() throws Exception {
        HomeActivity home = home("RB2001", "meera@123");
        // The data is changed after login, so the app still sends the stored RB_INST value, which
        // the server no longer knows.
        loadData(d -> item(d, "campuses", "code", "RB").addProperty("instDbValue", "RB_NEW"));
        // Taps the menu's own unlabelled button; a toast with the error is expected, and no bottom
        // sheet.
        menuButtons(home, true).get(0).performClick();
        assertTrue(waitFor(() -> "Unknown campus RB_INST".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
    }

    @Test
    public void personalInfoShowsTheStoredChild() throws Exception {
        // The empty division and roll number are expected to hide their rows rather than show them
        // blank.
        loadData(d -> {
            JsonObject diya = item(d, "students", "userId", "GV1002");
            diya.addProperty("gender", "Female");
            diya.addProperty("divisionName", "");
            diya.addProperty("rollNo", "");
        });
        HomeActivity home = home("GV1002", "diya@123");
        ProfileActivity profile = start(ProfileActivity.class, click(openSheet(home).get("Personal Info")));
        int[] shown = {R.id.txtTitleAppBar, R.id.txtSchoolName, R.id.txtParentName, R.id.txtClassName, R.id.txtGender};
        List<String> texts = new ArrayList<>();
        for (int id : shown) {
            texts.add(((TextView) profile.findViewById(id)).getText().toString());
        }
        assertEquals(Arrays.asList("DIYA PATEL", "Green Valley School", "Neha Patel", "VI", "Female"), texts);
        assertEquals(View.GONE, profile.findViewById(R.id.liDivisionName).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.liRoll).getVisibility());
        ImageView avatar = profile.findViewById(R.id.imgAvtar);
        // The avatar is set asynchronously. With gender Female, the centre pixel of the shown
        // bitmap must match the centre pixel of the female drawable.
        assertTrue(waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable));
        android.graphics.Bitmap shownAvatar = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        android.graphics.Bitmap female = BitmapFactory.decodeResource(profile.getResources(), R.drawable.female);
        assertEquals(female.getPixel(female.getWidth() / 2, female.getHeight() / 2), shownAvatar.getPixel(shownAvatar.getWidth() / 2, shownAvatar.getHeight() / 2));
        screenshot(profile, "issue5_profile");
    }

    @Test
    public void websiteOpensTheSchoolSiteInAWebView() throws Exception {
        loadData(d -> campus(d, "GV", "files/gv_home.html", CONTACT, FLAGS));
        WebViewActivity web = start(WebViewActivity.class, click(openSheet(home("GV1001", "aarav@123")).get("Website")));
        // The WebView is expected to load the relative website path resolved against the server's
        // base URL.
        assertEquals(server.baseUrl() + "files/gv_home.html", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void contactUsShowsTheCampusText() throws Exception {
        loadData(d -> campus(d, "GV", "", CONTACT, FLAGS));
        ContactUsActivity contact = start(ContactUsActivity.class, click(openSheet(home("GV1001", "aarav@123")).get("Contact Us")));
        TextView text = contact.findViewById(R.id.txtContact);
        // Html rendering drops the tags and turns each br into a newline, while the link keeps its
        // href as a URLSpan. LinkMovementMethod makes the link respond to taps.
        assertEquals("Green Valley School\nPhone: 020-0000-1234\nFind us", text.getText().toString());
        assertEquals("http://127.0.0.1/map", ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)[0].getURL());
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        screenshot(contact, "issue5_contact");
    }

    /**
     * Arguments are pairs of id and message. Each alert's sentDate day is "1" followed by the
     * pair's index i: 10 for the first pair, 12 for the second, so later pairs are newer. The
     * child's ALERT feed list is replaced.
     */
    static void alerts(JsonObject data, String userId, String... idsAndMessages) {
        JsonArray alerts = new JsonArray();
        for (int i = 0; i < idsAndMessages.length; i += 2) {
            JsonObject alert = new JsonObject();
            alert.addProperty("alertTransId", idsAndMessages[i]);
            alert.addProperty("alertMessage", idsAndMessages[i + 1]);
            alert.addProperty("sentBy", "Office");
            alert.addProperty("sentDate", "1" + i + "-01-2025 09:00:00");
            alert.add("attachments", new JsonArray());
            alerts.add(alert);
        }
        item(data, "students", "userId", userId).getAsJsonObject("feed").add("ALERT", alerts);
    }

    @Test
    public void theFeedsTypeLabelOpensThatChildsItemsOfThatKind() throws Exception {
        loadData(d -> {
            // GV1002 also gets an alert, so the test can check that the detail list holds only the
            // shown child's items.
            alerts(d, "GV1001", "201", "Bus late today", "202", "Sports day on Friday");
            alerts(d, "GV1002", "203", "Class trip for Diya");
        });
        HomeActivity home = home("GV1001", "aarav@123", "GV1002", "diya@123");
        ListView feed = home.findViewById(R.id.mainListView);
        assertTrue(waitFor(() -> feed.getChildCount() > 0));
        // Searches the visible feed rows for the first one whose type label reads ALERT.
        View label = null;
        for (int i = 0; label == null && i < feed.getChildCount(); i++) {
            TextView type = feed.getChildAt(i).findViewById(R.id.txtType);
            label = "ALERT".equals(type.getText().toString()) ? type : null;
        }
        DetailActivity detail = start(DetailActivity.class, click(label));
        assertEquals("ALERT", detail.getIntent().getStringExtra("type"));
        assertEquals("ALERTS", ((TextView) detail.findViewById(R.id.txtTitleAppBar)).getText().toString());
        ListView list = detail.findViewById(R.id.listView);
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            messages.add(((CommonPojo) list.getAdapter().getItem(i)).alertMessage);
        }
        // Only the first child's two alerts are listed, newest sentDate first; Diya's alert is
        // absent.
        assertEquals(Arrays.asList("Sports day on Friday", "Bus late today"), messages);
        assertTrue(waitFor(() -> list.getChildCount() > 0));
        // In the detail list the type label has no click listener, so it cannot open the detail
        // again.
        assertFalse(list.getChildAt(0).findViewById(R.id.txtType).hasOnClickListeners());
        screenshot(detail, "issue5_detail");
    }
}
