/*
 * Opens TransportActivity and ReportCardActivity from the child menu through the ChildMenuTest
 * helpers. The helper chain logs a child in, opens the menu sheet, clicks an entry and builds the
 * activity that click starts. Each test first puts buses or reportCards into the fixture data. It
 * then checks the shown texts, the dialogs, the markers and camera of the GoogleMap taken from the
 * SupportMapFragment, and the intents started on a tap. Native graphics mode lets screenshot
 * render real pixels.
 */
package com.garritia.schoolconnect;

import static com.garritia.schoolconnect.ChildMenuTest.click;
import static com.garritia.schoolconnect.ChildMenuTest.home;
import static com.garritia.schoolconnect.ChildMenuTest.item;
import static com.garritia.schoolconnect.ChildMenuTest.openSheet;
import static com.garritia.schoolconnect.ChildMenuTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garritia.schoolconnect.HomeScreens.HomeActivity;
import com.garritia.schoolconnect.reportcard.ReportCardActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 8: the transport screen (bus tracker, map) and the progress report screen, from the child menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransportReportTest extends AppTestSupport {

    /**
     * The view must be a TextView, or the cast throws.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String at(LatLng point) {
        // Joins the two doubles with their Java toString forms, so the point (18.51, 73.85) gives
        // "18.51,73.85".
        return point.latitude + "," + point.longitude;
    }

    @Test
    public void transportShowsTheBusOnTheMapAndRefreshShowsItMoved() throws Exception {
        // JsonParser reads leniently, which lets the unquoted keys and single-quoted strings
        // parse. The fixture is one bus whose admissionNos holds GV-A-1001 and whose route has
        // three points.
        loadData(d -> d.add("buses", JsonParser.parseString("[{BusNumber: 'MH12 XY 7', DriverName: 'Ravi Rao', DriverContactNo: '9822000007',"
                + " admissionNos: ['GV-A-1001'], route: [[18.51, 73.85], [18.52, 73.86], [18.53, 73.87]]}]")));
        TransportActivity transport = start(TransportActivity.class, click(openSheet(home("GV1001", "aarav@123")).get("Transport")));
        assertEquals("TRANSPORT DETAILS", text(transport, R.id.txtTitleAppBar));
        assertTrue(waitFor(() -> transport.findViewById(R.id.liBottom).getVisibility() == View.VISIBLE));
        assertEquals(Arrays.asList("Bus No: MH12 XY 7", "Driver Name: Ravi Rao", "Driver Number: 9822000007"),
                Arrays.asList(text(transport, R.id.txtBusNo), text(transport, R.id.txtDriverName), text(transport, R.id.txtDriverNumber)));
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) transport.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // One marker and the camera both sit on the first route point, with zoom 17.
        assertEquals(1, map[0].getMarkers().size());
        assertEquals("18.51,73.85", at(map[0].getMarkers().get(0).getPosition()));
        assertEquals("18.51,73.85", at(map[0].getCamera().getTarget()));
        assertEquals(17f, map[0].getCamera().getZoom(), 0f);
        screenshot(transport, "issue8_transport");

        // Each refresh moves one point along the route, first to the second point and then to the
        // third.
        transport.findViewById(R.id.txtButtonRefresh).performClick();
        assertTrue(waitFor(() -> "18.52,73.86".equals(at(map[0].getCamera().getTarget()))));
        transport.findViewById(R.id.txtButtonRefresh).performClick();
        assertTrue(waitFor(() -> "18.53,73.87".equals(at(map[0].getCamera().getTarget()))));
        // There is still one marker at the new point, so the marker moved rather than a second one
        // being added.
        assertEquals(1, map[0].getMarkers().size());
        assertEquals("18.53,73.87", at(map[0].getMarkers().get(0).getPosition()));
    }

    @Test
    public void aChildWithNoBusIsToldSoAndOkClosesTheScreen() throws Exception {
        // An empty bus list makes the screen show the error dialog instead of the bottom panel.
        loadData(d -> d.add("buses", new JsonArray()));
        TransportActivity transport = start(TransportActivity.class, click(openSheet(home("GV1001", "aarav@123")).get("Transport")));
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unable to load transport details, Please try later!", shadowOf(dialog).getMessage().toString());
        assertEquals(View.GONE, transport.findViewById(R.id.liBottom).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button ends the screen.
        assertTrue(waitFor(transport::isFinishing));
    }

    @Test
    public void aFailedTrackerReplyIsToldAndTheOldPositionIsNotShownAgain() throws Exception {
        // A route point that is no [lat, lng] pair makes the tracker answer 500 with a plain-text body.
        loadData(d -> d.add("buses", JsonParser.parseString("[{BusNumber: 'MH12 XY 7', DriverName: 'Ravi Rao', DriverContactNo: '9822000007',"
                + " admissionNos: ['GV-A-1001'], route: ['no fix', [18.51, 73.85]]}]")));
        HomeActivity home = home("GV1001", "aarav@123");
        start(TransportActivity.class, click(openSheet(home).get("Transport")));
        // null accepts any matching dialog, since none has been shown yet.
        assertTrue(waitFor(() -> unableToLoad(null)));
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Opening the screen again gets the route's valid point, so the bottom panel shows.
        TransportActivity transport = start(TransportActivity.class, click(openSheet(home).get("Transport")));
        assertTrue(waitFor(() -> transport.findViewById(R.id.liBottom).getVisibility() == View.VISIBLE));
        transport.findViewById(R.id.txtButtonRefresh).performClick();
        // A new dialog is required, not the first one again, and the panel is hidden rather than
        // left showing the previous position.
        assertTrue(waitFor(() -> unableToLoad(failed)));
        assertEquals(View.GONE, transport.findViewById(R.id.liBottom).getVisibility());
    }

    /** Whether the latest dialog, other than before, tells that the transport details could not be loaded. */
    static boolean unableToLoad(AlertDialog before) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Compares by identity with the earlier dialog, so only a newer one counts; String.valueOf
        // copes with a dialog that has no message.
        return dialog != null && dialog != before && "Unable to load transport details, Please try later!".equals(String.valueOf(shadowOf(dialog).getMessage()));
    }

    @Test
    public void progressReportListsTheCardsAndATapOpensOne() throws Exception {
        // item picks the student whose userId is GV1001, and that student gets two report cards
        // with server-relative URLs.
        loadData(d -> item(d, "students", "userId", "GV1001").add("reportCards", JsonParser.parseString(
                "[{reportName: 'Term 1', reportDate: '20-10-2026', reportURL: 'files/t1.pdf'}, {reportName: 'Final', reportDate: '30-03-2026', reportURL: 'files/final.pdf'}]")));
        ReportCardActivity report = start(ReportCardActivity.class, click(openSheet(home("GV1001", "aarav@123")).get("Progress Report")));
        // The title holds the child's name in upper case.
        assertEquals("PROGRESS REPORT OF AARAV SHARMA", text(report, R.id.txtTitleAppBar));
        ListView list = report.findViewById(R.id.listReportCards);
        assertTrue(waitFor(() -> list.getChildCount() == 2));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row uses a two-line item layout: android.R.id.text1 holds the name and text2
            // holds the date.
            rows.add(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText() + " / "
                    + ((TextView) list.getChildAt(i).findViewById(android.R.id.text2)).getText());
        }
        // The rows keep the fixture's order, even though Term 1's date is later than Final's.
        assertEquals(Arrays.asList("Term 1 / 20-10-2026", "Final / 30-03-2026"), rows);
        screenshot(report, "issue8_report");

        shadowOf(list).performItemClick(1);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // Tapping row 1, Final, opens its reportURL resolved against the server's base URL.
        assertEquals(server.baseUrl() + "files/final.pdf", opened.getDataString());
    }

    @Test
    public void aChildWithNoReportCardsSeesTheNoDataText() throws Exception {
        loadData(d -> item(d, "students", "userId", "GV1001").add("reportCards", new JsonArray()));
        ReportCardActivity report = start(ReportCardActivity.class, click(openSheet(home("GV1001", "aarav@123")).get("Progress Report")));
        // With an empty list, the screen shows the no-data text instead of rows.
        assertTrue(waitFor(() -> report.findViewById(R.id.txtNoDataFound).getVisibility() == View.VISIBLE));
        assertEquals("No report cards found", text(report, R.id.txtNoDataFound));
    }
}
