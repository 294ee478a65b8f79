/*
 * Covers FeesHomeActivity and ReceiptsActivity for several children. dueDates sets due dates
 * relative to today, so which dues are current does not depend on the day the tests run. openFees
 * starts the screen with the child's UserMaster row as JSON plus a contact text. The terms dialog
 * has to be accepted before the dues load, which is why most tests go through openAccepted. dues
 * flattens the shown TextViews into a map keyed by resource name for the assertions. The PaidPaytm
 * shadow answers one chosen payment with success, and the fixed screen qualifiers keep the layout
 * and screenshots the same from run to run.
 */
package com.garritia.schoolconnect.fees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.garritia.schoolconnect.AppTestSupport;
import com.garritia.schoolconnect.R;
import com.garritia.schoolconnect.helper.DatabaseHandler;
import com.garritia.stubserver.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Issue 7: fees terms, dues by academic year, paying through the Paytm stand-in, receipts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FeesTest extends AppTestSupport {

    /**
     * Passed as the "contact" extra; the terms text must contain it.
     */
    private static final String CONTACT = "Fees office: 020-0000-1234";

    /**
     * Days from today for each head, in dueDates order; a negative value is already past due. For
     * GV1001 this gives a current due of 13000 + 6000 = 19000 (GV-H2602 and GV-H2611) and a total
     * of 38000, adding GV-H2603 and GV-H2612.
     */
    private static final int[] USUAL = {-100, -10, 60, -10, 60, -5};

    /**
     * Sets the heads' due dates, in days from today, in the order GV-H2601, GV-H2602, GV-H2603
     * (tuition 13000 each), GV-H2611, GV-H2612 (bus 6000 each), RB-H2602 (9000). With USUAL, Aarav
     * (GV1001, Term 1 paid) owes Term 2 and bus Term 1 now, Term 3 and bus Term 2 later.
     */
    private static void dueDates(JsonObject d, int... days) {
        // Index i of a listed id picks days[i], so days needs an entry at every index whose id
        // occurs in the data. Heads not in the list keep their due dates.
        List<String> ids = Arrays.asList("GV-H2601", "GV-H2602", "GV-H2603", "GV-H2611", "GV-H2612", "RB-H2602");
        for (JsonElement c : d.getAsJsonArray("campuses")) {
            for (JsonElement g : c.getAsJsonObject().getAsJsonArray("feeGroups")) {
                for (JsonElement h : g.getAsJsonObject().getAsJsonArray("heads")) {
                    int i = ids.indexOf(h.getAsJsonObject().get("feesHeadValueId").getAsString());
                    if (i >= 0) {
                        h.getAsJsonObject().addProperty("dueDate", LocalDate.now().plusDays(days[i]).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));
                    }
                }
            }
        }
    }

    /** Opens Fees as HomeActivity's child menu does: the logged-in child's UserMaster row as JSON and the contact text. */
    private ActivityController<FeesHomeActivity> openFees() throws Exception {
        // Copies every column of the UserMaster row the cursor is on, as strings, into the JSON
        // sent as "currentUserMaster".
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.openDataBase();
        Cursor c = db.getUserMaster();
        JsonObject child = new JsonObject();
        for (String col : c.getColumnNames()) {
            child.addProperty(col, c.getString(c.getColumnIndexOrThrow(col)));
        }
        db.close();
        // Drains the starts left over from the login, so later getNextStartedActivity calls see
        // only what Fees starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens the login opened
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeesHomeActivity.class)
                .putExtra("currentUserMaster", child.toString()).putExtra("contact", CONTACT);
        ActivityController<FeesHomeActivity> fees = Robolectric.buildActivity(FeesHomeActivity.class, intent).setup();
        // Waits until dues or the no-data text appear, but the result is not checked, so the
        // controller is returned even if neither shows up.
        waitFor(() -> !dues(fees.get()).isEmpty() || noData(fees.get()));
        return fees;
    }

    /** Logs the child in, opens Fees, accepts the terms and waits for the first year's dues. */
    private ActivityController<FeesHomeActivity> openAccepted(String user, String password) throws Exception {
        logIn(user, password, "true");
        ActivityController<FeesHomeActivity> fees = openFees();
        // Index 0 is the newest terms dialog, the one this openFees call showed.
        termsDialogs().get(0).findViewById(R.id.txtAccpet).performClick();
        return fees;
    }

    /** The terms dialogs shown so far, the latest first. */
    private static List<Dialog> termsDialogs() {
        List<Dialog> list = new java.util.ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A dialog counts as a terms dialog when it has the accept view. Inserting at index 0
            // puts the latest first.
            if (d.findViewById(R.id.txtAccpet) != null) list.add(0, d);
        }
        return list;
    }

    private static boolean noData(android.app.Activity a) {
        return a.findViewById(R.id.txtNoDataFound).getVisibility() == View.VISIBLE;
    }

    /** The texts shown in liMain by view id name, e.g. "txtTotalDue" -> "₹ 38000"; a second row's under "txtTotalDue2". */
    private static Map<String, String> dues(android.app.Activity a) {
        Map<String, String> m = new TreeMap<>();
        collect(a.findViewById(R.id.liMain), m);
        return m;
    }

    private static void collect(View v, Map<String, String> m) {
        // Only shown TextViews that have ids are collected, so a view that is GONE, or sits inside
        // a GONE parent, has no key and its lookup gives null.
        if (v instanceof TextView && v.getId() != View.NO_ID && v.isShown()) {
            String name = v.getResources().getResourceEntryName(v.getId());
            // A repeated name gets "2" appended, so the first two groups give txtHeading and
            // txtHeading2; a third match overwrites the "2" entry. TreeMap only sorts the keys.
            m.put(m.containsKey(name) ? name + "2" : name, ((TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), m);
        }
    }

    /** A view of the given group's block. */
    private static <T extends View> T inGroup(FeesHomeActivity fees, int group, int id) {
        LinearLayout li = fees.findViewById(R.id.liMain);
        // The group blocks sit at every second child of liMain from index 2: group 0 at index 2
        // and group 1 at index 4.
        return li.getChildAt(2 + 2 * group).findViewById(id);
    }

    @Test
    public void termsShowOnceWithSchoolAndContactRejectClosesAcceptIsStored() throws Exception {
        loadData(d -> dueDates(d, USUAL));
        logIn("GV1001", "aarav@123", "true");
        FeesHomeActivity first = openFees().get();
        String text = ((TextView) termsDialogs().get(0).findViewById(R.id.txtMessage)).getText().toString();
        // The terms text names the school and includes the contact extra.
        assertTrue(text, text.contains("Green Valley School considers the protection") && text.contains(CONTACT));
        termsDialogs().get(0).findViewById(R.id.txtReject).performClick();
        // Rejecting the terms closes the fees screen.
        assertTrue(first.isFinishing());

        openFees();
        // Nothing was accepted, so opening Fees again shows a second terms dialog.
        assertEquals(2, termsDialogs().size());
        termsDialogs().get(0).findViewById(R.id.txtAccpet).performClick();
        assertTrue(!termsDialogs().get(0).isShowing());
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.openDataBase();
        Cursor c = db.getUserMaster();
        // Accepting stores isFeesTC "true" in UserMaster, the same column the upgrade in
        // StartupTest adds.
        assertEquals("true", c.getString(c.getColumnIndexOrThrow("isFeesTC")));
        db.close();

        FeesHomeActivity again = openFees().get();
        // The third opening shows no new dialog, the count stays 2, and the USUAL current due of
        // 19000 appears at once.
        assertEquals(2, termsDialogs().size());
        assertEquals("₹ 19000", dues(again).get("txtCurrentDue"));
    }

    @Test
    public void duesByYearWithGroupsAndHeadsAndNoDataWhenNothingIsDue() throws Exception {
        // As USUAL, but bus Term 1 falls due tomorrow: nothing of the transport group is due yet.
        loadData(d -> dueDates(d, -100, -10, 60, 1, 60, -5));
        FeesHomeActivity fees = openAccepted("GV1001", "aarav@123").get();
        Spinner years = fees.findViewById(R.id.spYear);
        // Two academic years are offered, the newest first.
        assertEquals(2, years.getAdapter().getCount());
        assertEquals("2026-2027", years.getAdapter().getItem(0));
        assertEquals("2025-2026", years.getAdapter().getItem(1));
        Map<String, String> d = dues(fees);
        assertEquals("Fees Details for 2026-2027", d.get("txtFeesYear"));
        // Only GV-H2602 is past due here, giving 13000 now; the total stays 38000 because the bus
        // head due tomorrow is still owed.
        assertEquals("₹ 13000", d.get("txtCurrentDue"));
        assertEquals("₹ 38000", d.get("txtTotalDue"));
        assertEquals("TUITION FEES", d.get("txtHeading"));
        assertEquals("₹ 13000", d.get("txtCurrentDueValue"));
        // Tuition owes 13000 + 13000 = 26000 for Term 2 and Term 3; transport owes 6000 + 6000 =
        // 12000.
        assertEquals("₹ 26000", d.get("txtTotalDueValue"));
        assertEquals("TRANSPORT FEES", d.get("txtHeading2"));
        // Transport has no current due, so its current row is hidden and leaves no key.
        assertEquals(null, d.get("txtCurrentDueValue2"));
        assertEquals("₹ 12000", d.get("txtTotalDueValue2"));
        assertEquals(View.GONE, inGroup(fees, 1, R.id.liCurr).getVisibility());
        screenshot(fees, "fees");

        // View More on group 0 opens a dialog listing that group's heads.
        inGroup(fees, 0, R.id.txtViewMore).performClick();
        Dialog heads = ShadowDialog.getLatestDialog();
        assertEquals("Tuition Fees", ((TextView) heads.findViewById(R.id.txtHeading)).getText().toString());
        LinearLayout rows = heads.findViewById(R.id.liMain);
        assertEquals(3, rows.getChildCount());
        TextView term2 = rows.getChildAt(1).findViewById(R.id.txtTitle), term3 = rows.getChildAt(2).findViewById(R.id.txtTitle);
        assertEquals("Tuition Fee|₹ 13000|Term 2", term2.getText() + "|" + ((TextView) rows.getChildAt(1).findViewById(R.id.txtValue)).getText()
                + "|" + ((TextView) rows.getChildAt(1).findViewById(R.id.txtPayNow)).getText());
        // The past-due Term 2 is shown in red and the not-yet-due Term 3 in black.
        assertEquals(Color.RED, term2.getCurrentTextColor());
        assertEquals(Color.BLACK, term3.getCurrentTextColor());
        heads.findViewById(R.id.txtOK).performClick();

        years.setSelection(1);
        // The earlier year has nothing left to pay, so the screen shows no data and no due texts.
        assertTrue(waitFor(() -> noData(fees)));
        assertTrue(dues(fees).isEmpty());
    }

    /**
     * Test code alone: once {@link #paid} is set, the Paytm stand-in's transaction is answered
     * paid for the order it was given; until then the stand-in answers as it does (unpaid).
     */
    @Implements(PaytmPGService.class)
    public static class PaidPaytm {
        /**
         * Covers one transaction only, because it is cleared before the success response is built.
         */
        static boolean paid;

        @RealObject
        PaytmPGService real;

        @ForType(PaytmPGService.class)
        interface Real {
            @Direct
            void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAll, PaytmPaymentTransactionCallback callback);
        }

        @Implementation
        protected void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAll, PaytmPaymentTransactionCallback callback) {
            if (!paid) {
                reflector(Real.class, real).startPaymentTransaction(context, hideHeader, sendAll, callback);
                return;
            }
            paid = false;
            // Reads the real service's private order field and echoes its ORDER_ID and TXN_AMOUNT,
            // so the response matches the order the app placed.
            Map<String, String> order = ((PaytmOrder) ReflectionHelpers.getField(real, "order")).getRequestParamMap();
            Bundle response = new Bundle();
            response.putString("ORDERID", order.get("ORDER_ID"));
            response.putString("TXNAMOUNT", order.get("TXN_AMOUNT"));
            response.putString("STATUS", "TXN_SUCCESS");
            response.putString("RESPMSG", "Txn Success");
            callback.onTransactionResponse(response);
        }
    }

    /**
     * instrumentedPackages makes Robolectric instrument the SDK's classes, which the PaidPaytm
     * shadow needs in order to apply to PaytmPGService.
     */
    @Test
    @Config(shadows = PaidPaytm.class, instrumentedPackages = "com.paytm.pgsdk")
    public void payNowFailsWhenUnpaidThenPaysTheCurrentDueAndListsTheReceipt() throws Exception {
        loadData(d -> dueDates(d, USUAL));
        ActivityController<FeesHomeActivity> screen = openAccepted("GV1001", "aarav@123");
        FeesHomeActivity fees = screen.get();
        // Pays group 0's current due, which under USUAL is only GV-H2602.
        inGroup(fees, 0, R.id.txtCurrentDuePayNow).performClick();
        String unpaid = "Payment failed: The payment was not made";
        assertTrue(waitFor(() -> unpaid.equals(ShadowToast.getTextOfLatestToast())));
        // The server numbers transactions from GVTXN00001, and it records the failed one with its
        // single head and no payment.
        StubServer.Transaction failed = server.transactions().get("GVTXN00001");
        assertEquals("FAILED", failed.status);
        assertEquals(Arrays.asList("GV-H2602"), failed.headIds);
        assertTrue(server.payments().isEmpty());
        // A failed payment does not open receipts.
        assertEquals(null, shadowOf(fees).getNextStartedActivity());

        // Only the next transaction is answered as paid.
        PaidPaytm.paid = true;
        inGroup(fees, 0, R.id.txtCurrentDuePayNow).performClick();
        // The second transaction is GVTXN00002, and its receipt number is the transaction id with
        // "R-" in front.
        String paid = "Payment of ₹ 13000 received. Receipt No. R-GVTXN00002";
        assertTrue(waitFor(() -> paid.equals(ShadowToast.getTextOfLatestToast())));
        Intent next = shadowOf(fees).getNextStartedActivity();
        assertEquals(ReceiptsActivity.class.getName(), next.getComponent().getClassName());
        ReceiptsActivity receipts = Robolectric.buildActivity(ReceiptsActivity.class, next).setup().get();
        // The new receipt is the second row, after the receipt already in the fixture.
        assertTrue(waitFor(() -> dues(receipts).containsKey("txtreceiptNo2")));
        assertEquals("Receipt No. : R-GVTXN00002", dues(receipts).get("txtreceiptNo2"));
        assertEquals("₹ 13000", dues(receipts).get("txtAmount2"));

        // Pausing and resuming reloads the dues: 19000 − 13000 = 6000 now due, and 38000 − 13000 =
        // 25000 in total.
        screen.pause().resume();
        assertTrue(waitFor(() -> "₹ 6000".equals(dues(fees).get("txtCurrentDue"))));
        assertEquals("₹ 25000", dues(fees).get("txtTotalDue"));
    }

    @Test
    @Config(shadows = PaidPaytm.class, instrumentedPackages = "com.paytm.pgsdk")
    public void duesWithPaiseAreShownAndPaidWhole() throws Exception {
        loadData(d -> {
            dueDates(d, USUAL);
            for (JsonElement g : d.getAsJsonArray("campuses").get(0).getAsJsonObject().getAsJsonArray("feeGroups")) {
                for (JsonElement h : g.getAsJsonObject().getAsJsonArray("heads")) {
                    // Only GV-H2602 gets paise, so the amounts change by 0.5: 19000.5 now due and
                    // 38000.5 in total.
                    if (h.getAsJsonObject().get("feesHeadValueId").getAsString().equals("GV-H2602")) h.getAsJsonObject().addProperty("amount", "13000.50");
                }
            }
        });
        FeesHomeActivity fees = openAccepted("GV1001", "aarav@123").get();
        assertEquals("₹ 19000.5", dues(fees).get("txtCurrentDue"));
        assertEquals("₹ 38000.5", dues(fees).get("txtTotalDue"));
        PaidPaytm.paid = true;
        inGroup(fees, 0, R.id.txtCurrentDuePayNow).performClick();
        // The whole 13000.5 is charged and named in the toast; the server is fresh here, so the
        // transaction is GVTXN00001.
        String paid = "Payment of ₹ 13000.5 received. Receipt No. R-GVTXN00001";
        assertTrue(waitFor(() -> paid.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void receiptsListByYearAndTheDownloadIconOpensTheReceipt() throws Exception {
        // Aarav has one receipt for 2026-2027 and, in this test, none for 2025-2026.
        loadData(d -> {
            dueDates(d, USUAL);
            com.google.gson.JsonArray list = d.getAsJsonArray("students").get(0).getAsJsonObject().getAsJsonArray("receipts");
            // Each remove(0) shifts the rest down, so the first two receipts are dropped.
            list.remove(0);
            list.remove(0);
        });
        FeesHomeActivity fees = openAccepted("GV1001", "aarav@123").get();
        fees.findViewById(R.id.txtReceipts).performClick();
        ReceiptsActivity receipts = Robolectric.buildActivity(ReceiptsActivity.class, shadowOf(fees).getNextStartedActivity()).setup().get();
        assertTrue(waitFor(() -> !dues(receipts).isEmpty()));
        Map<String, String> r = dues(receipts);
        assertEquals("₹ 13000", r.get("txtAmount"));
        assertEquals("Receipt No. : GV-R-0015", r.get("txtreceiptNo"));
        assertEquals("Fees Date : 09-04-2026", r.get("txtfeesDate"));
        // Only one receipt is left for the current year, so there is no second row.
        assertEquals(null, r.get("txtAmount2"));
        screenshot(receipts, "receipts");

        receipts.findViewById(R.id.imgDownload).performClick();
        Intent view = shadowOf(receipts).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The download icon opens the receipt's file URL on the server in a viewer.
        assertEquals(server.baseUrl() + "files/receipt_GV-R-0015.pdf", view.getDataString());

        ((Spinner) receipts.findViewById(R.id.spYear)).setSelection(1);
        // Selecting the other year shows the no-data text.
        assertTrue(waitFor(() -> noData(receipts)));
        assertTrue(dues(receipts).isEmpty());
    }

    @Test
    public void aReceiptFileDownloadMakesItsFolderAndAFailedOneOpensNothing() throws Exception {
        loadData(d -> dueDates(d, USUAL));
        FeesHomeActivity fees = openAccepted("GV1001", "aarav@123").get();
        fees.findViewById(R.id.txtReceipts).performClick();
        ReceiptsActivity receipts = Robolectric.buildActivity(ReceiptsActivity.class, shadowOf(fees).getNextStartedActivity()).setup().get();
        File dir = new File(Environment.getExternalStorageDirectory(), "SchoolConnect");
        // The SchoolConnect folder does not exist before the download, so DownloadFile2 has to
        // create it.
        assertFalse(dir.exists());
        // The screen's own download of a receipt file, which no view of it starts today
        receipts.DownloadFile2(new ArrayList<>(Arrays.asList(server.baseUrl() + "files/receipt_GV-R-0015.pdf")), new ArrayList<>(Arrays.asList("GV-R-0015.pdf")));
        assertTrue(waitFor(() -> shadowOf(receipts).peekNextStartedActivity() != null));
        assertEquals("application/pdf", shadowOf(receipts).getNextStartedActivity().getType());
        // The saved file keeps the PDF header, so the server's bytes were written.
        assertTrue(new String(Files.readAllBytes(new File(dir, "GV-R-0015.pdf").toPath()), "US-ASCII").startsWith("%PDF"));

        // The server has no none.pdf, so the download fails: a toast appears and no viewer starts.
        receipts.DownloadFile2(new ArrayList<>(Arrays.asList(server.baseUrl() + "files/none.pdf")), new ArrayList<>(Arrays.asList("none.pdf")));
        assertTrue(waitFor(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(null, shadowOf(receipts).getNextStartedActivity());
    }

    @Test
    public void aClassWithPaymentsDisabledShowsItsMessageAndPaysNothing() throws Exception {
        loadData(d -> dueDates(d, USUAL));
        // GV1003's class has online payment turned off, so Pay Now only shows the class's message.
        FeesHomeActivity fees = openAccepted("GV1003", "kabir@123").get();
        inGroup(fees, 0, R.id.txtTotalDuePayNow).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Online fee payment is not enabled for class VII. Please pay at the school office.", shadowOf(alert).getMessage().toString());
        waitFor(() -> true);
        // No transaction reached the server.
        assertTrue(server.transactions().isEmpty());
    }

    @Test
    public void aFrozenCampusShowsItsMessageAndPaysNothing() throws Exception {
        loadData(d -> dueDates(d, USUAL));
        FeesHomeActivity fees = openAccepted("RB2001", "meera@123").get();
        inGroup(fees, 0, R.id.txtTotalDuePayNow).performClick();
        // A ProgressDialog is also an AlertDialog, so it is excluded to make the wait end on the
        // message dialog.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)));
        assertEquals("Online fee payment is closed until 5 January while the accounts are audited.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The frozen campus refuses before any transaction is created.
        assertTrue(server.transactions().isEmpty());
    }
}
