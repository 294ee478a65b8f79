/*
 * Drives the event and attendance screens and their calendar view in Robolectric against the local
 * test server. Each screen test first rewrites the server data with loadData, logs the first child
 * in through logIn, then builds the screen from extras that childIntent reads back out of the
 * app's database. Fetches are asynchronous, so each test waits on one day cell's background colour
 * before assertMonth checks every day of the month. Day cells are found by tags in KEY format.
 * Dates come from firstMonday, so each run tests the current, next and previous months whatever
 * the real date.
 */
package com.garritia.schoolconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garritia.schoolconnect.Calendar.MyDynamicCalendar;
import com.garritia.schoolconnect.attendance.AttendanceActivity;
import com.garritia.schoolconnect.event.EventActivity;
import com.garritia.schoolconnect.helper.DatabaseHandler;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Issue 6: the event and attendance calendars opened from the child menu, and the calendar's rules.
 * A phone-sized xxhdpi screen, on which the toolbar titles (sized from a dp dimension) read as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xxhdpi")
public class CalendarTest extends AppTestSupport {

    /**
     * Expected backgrounds of day cells, compared with the int colour of each cell's
     * ColorDrawable. Every parsed colour is fully opaque, so none of them equals the 0 that colour
     * returns for a missing cell.
     */
    static final int GREY = Color.parseColor("#D5D4D5"), WHITE = Color.WHITE, GREEN = Color.parseColor("#D9FDC5"),
            RED = Color.parseColor("#EA2B22"), ORANGE = Color.parseColor("#FE9A02"), YELLOW = Color.parseColor("#FFFE03"),
            BLUE = Color.parseColor("#5BC4FF");
    /**
     * KEY is the tag each day cell carries, and ISO is the date format of the events' fromDate and
     * toDate. Both use Locale.US so the formatted strings do not follow the default locale, which
     * the French test changes.
     */
    static final SimpleDateFormat KEY = new SimpleDateFormat("dd-MM-yyyy", Locale.US), ISO = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    @Test
    public void eventsShowTheMonthsEventsAndFetchTheNextMonth() throws Exception {
        // firstMonday returns a day from 1 to 7, so monday plus up to four days, as used below,
        // always stays in the same month.
        final Calendar monday = firstMonday(0), nextMonday = firstMonday(1);
        // Four events in the first campus: a holiday, an information item, a three-day event from
        // monday+2 to monday+4, and a holiday in the next month that should only appear after the
        // next arrow is tapped.
        loadData(d -> {
            JsonArray events = new JsonArray();
            events.add(event("Founders Day", "School closed", "Holiday", monday, 0));
            events.add(event("PTM Notice", "Meet the class teacher", "Information", plus(monday, 1), 0));
            events.add(event("Science Fair", "Hall B, 10 am", "Event", plus(monday, 2), 2));
            events.add(event("Republic Day", "Flag hoisting", "Holiday", nextMonday, 0));
            d.getAsJsonArray("campuses").get(0).getAsJsonObject().add("events", events);
        });
        logIn("GV1001", "aarav@123", "true");
        // childIntent reads the child that logIn has just stored, so the login must come first.
        Activity activity = Robolectric.buildActivity(EventActivity.class, childIntent(EventActivity.class)).setup().get();
        MyDynamicCalendar calendar = activity.findViewById(R.id.myCalendar);
        assertTrue(texts(activity.findViewById(R.id.toolbar)).contains("EVENTS FOR AARAV SHARMA"));
        // The events arrive from the server after setup, so the test waits until the first event's
        // day turns orange before checking the rest of the month.
        assertTrue(waitFor(() -> colour(calendar, monday) == ORANGE));

        // Expected colours by type: Holiday is orange, Information is yellow, and Event is blue on
        // every day of its three-day span. With pastColour WHITE, every other day is white, except
        // past Sundays, which assertMonth expects grey.
        Map<Integer, Integer> expected = new HashMap<>();
        int m = monday.get(Calendar.DAY_OF_MONTH);
        expected.put(m, ORANGE);
        expected.put(m + 1, YELLOW);
        for (int day = m + 2; day <= m + 4; day++) expected.put(day, BLUE);
        assertMonth(calendar, monday, expected, WHITE);
        List<String> listed = texts(calendar);
        assertTrue(listed.toString(), listed.containsAll(java.util.Arrays.asList("Founders Day", "School closed", "PTM Notice", "Science Fair", "Hall B, 10 am")));
        // The list repeats a multi-day event once per day, so the three-day Science Fair appears
        // three times.
        assertEquals(3, java.util.Collections.frequency(listed, "Science Fair"));
        screenshot(activity, "events");

        // Tapping monday+3, the middle day of the Science Fair span, shows a dialog with that
        // event's name as its title and its note as its message.
        calendar.findViewWithTag(KEY.format(plus(monday, 3).getTime())).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Science Fair", org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
        assertEquals("Hall B, 10 am", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        dialog.dismiss();

        // The next arrow changes the header at once, while the next month's events are fetched and
        // painted later, hence the wait on the Republic Day cell.
        arrow(calendar, "next").performClick();
        assertTrue(texts(calendar).contains(header(nextMonday)));
        assertTrue(waitFor(() -> colour(calendar, nextMonday) == ORANGE));
        assertTrue(texts(calendar).contains("Republic Day"));
    }

    @Test
    public void attendanceColoursDaysByStatusAndFetchesThePreviousMonth() throws Exception {
        // previousMonday lies in the month before, which the previous arrow shows and fetches.
        final Calendar monday = firstMonday(0), previousMonday = firstMonday(-1);
        loadData(d -> {
            // Attendance is stored per student under a "yyyy-MM" month key. statuses spreads the
            // letters across the month from the given day, so "AHLP" covers monday to monday+3.
            JsonObject attendance = d.getAsJsonArray("students").get(0).getAsJsonObject().getAsJsonObject("attendance");
            attendance.addProperty(new SimpleDateFormat("yyyy-MM", Locale.US).format(monday.getTime()), statuses(monday, "AHLP"));
            attendance.addProperty(new SimpleDateFormat("yyyy-MM", Locale.US).format(previousMonday.getTime()), statuses(previousMonday, "A"));
        });
        logIn("GV1001", "aarav@123", "true");
        Activity activity = Robolectric.buildActivity(AttendanceActivity.class, childIntent(AttendanceActivity.class)).setup().get();
        MyDynamicCalendar calendar = activity.findViewById(R.id.myCalendar);
        assertTrue(texts(activity.findViewById(R.id.toolbar)).contains("ATTENDANCE OF AARAV SHARMA"));
        assertTrue(waitFor(() -> colour(calendar, monday) == RED));

        // Letter A gives red, H orange, L yellow and P blue. Other past days are green, future
        // days are white and past Sundays are grey.
        Map<Integer, Integer> expected = new HashMap<>();
        int m = monday.get(Calendar.DAY_OF_MONTH);
        expected.put(m, RED);
        expected.put(m + 1, ORANGE);
        expected.put(m + 2, YELLOW);
        expected.put(m + 3, BLUE);
        assertMonth(calendar, monday, expected, GREEN);
        screenshot(activity, "attendance");

        arrow(calendar, "previous").performClick();
        assertTrue(texts(calendar).contains(header(previousMonday)));
        assertTrue(waitFor(() -> colour(calendar, previousMonday) == RED));
        Map<Integer, Integer> previous = new HashMap<>();
        previous.put(previousMonday.get(Calendar.DAY_OF_MONTH), RED);
        assertMonth(calendar, previousMonday, previous, GREEN);

        // Changing the student's pId after login leaves the app asking with the stored id 1001, so
        // the next month's fetch fails and its error message is expected as a toast.
        loadData(d -> d.getAsJsonArray("students").get(0).getAsJsonObject().addProperty("pId", "9999"));
        arrow(calendar, "next").performClick();
        assertTrue(waitFor(() -> "No student 1001 in this campus".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    @Config(qualifiers = "fr-rFR-w360dp-h720dp-xxhdpi")
    public void attendanceLoadsTheMonthOnAFrenchPhone() throws Exception {
        // The same attendance fetch as above, but with French resources and locale; only the one
        // red day and the default colours of the other days are checked.
        final Calendar monday = firstMonday(0);
        loadData(d -> d.getAsJsonArray("students").get(0).getAsJsonObject().getAsJsonObject("attendance")
                .addProperty(new SimpleDateFormat("yyyy-MM", Locale.US).format(monday.getTime()), statuses(monday, "A")));
        logIn("GV1001", "aarav@123", "true");
        Activity activity = Robolectric.buildActivity(AttendanceActivity.class, childIntent(AttendanceActivity.class)).setup().get();
        MyDynamicCalendar calendar = activity.findViewById(R.id.myCalendar);
        assertTrue(waitFor(() -> colour(calendar, monday) == RED));
        assertMonth(calendar, monday, java.util.Collections.singletonMap(monday.get(Calendar.DAY_OF_MONTH), RED), GREEN);
    }

    @Test
    public void calendarReadsUnpaddedMonthsAndSkipsUnparsableDates() {
        // Built straight from the application without an activity, so the view's month only moves
        // through goToCurrentDate and its arrows.
        MyDynamicCalendar calendar = new MyDynamicCalendar(RuntimeEnvironment.getApplication(), null);
        calendar.goToCurrentDate();
        Calendar day = Calendar.getInstance();
        // The loop steps both the test's day and the shown month forward until the month is one
        // from January to September, whose 1-based number has one digit. For example, starting in
        // November it taps next twice and stops in January.
        day.set(Calendar.DAY_OF_MONTH, 7);
        while (day.get(Calendar.MONTH) >= Calendar.OCTOBER) {
            day.add(Calendar.MONTH, 1);
            arrow(calendar, "next").performClick();
        }
        // This key lacks the zero padding of the month that KEY gives, and "N" cannot be parsed as
        // a date. refreshCalendar is still expected to paint the unpadded day red without failing.
        calendar.addCustomEvent("07-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.YEAR), "#EA2B22", "#000000");
        calendar.addCustomEvent("N", "#5BC4FF", "#000000");
        calendar.refreshCalendar();
        assertEquals(RED, colour(calendar, day));
        // The same day is added again in padded form with blue, and after showMonthView the cell
        // is expected to be blue.
        calendar.addCustomEvent(KEY.format(day.getTime()), "#5BC4FF", "#000000");
        calendar.showMonthView();
        assertEquals(BLUE, colour(calendar, day));
    }

    /** The extras HomeActivity's child menu gives the screen, read from the logged-in child's row. */
    static Intent childIntent(Class<?> screen) throws Exception {
        Cursor c = new DatabaseHandler(RuntimeEnvironment.getApplication()).getUserMaster();
        // The "" + turns each column value into a String, giving "null" when the column is null.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("pId", "" + c.getString(c.getColumnIndexOrThrow("pId")))
                .putExtra("childName", "" + c.getString(c.getColumnIndexOrThrow("studentName")))
                .putExtra("instDbValue", "" + c.getString(c.getColumnIndexOrThrow("instDbValue")));
        c.close();
        return intent;
    }

    /** Every day of the month: the expected colour, else grey for a Sunday up to today, else before today: pastColour, else white. */
    static void assertMonth(MyDynamicCalendar calendar, Calendar month, Map<Integer, Integer> expected, int pastColour) {
        // day keeps the clock time of month, while today holds the current time. The same-date
        // check therefore makes today count as past even when day's time lies later in the day.
        Calendar day = (Calendar) month.clone(), today = Calendar.getInstance();
        for (int d = 1; d <= month.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            boolean past = !day.after(today) || KEY.format(day.getTime()).equals(KEY.format(today.getTime()));
            // A past Sunday is grey even when an event or status is expected on it. Otherwise an
            // expected colour wins, and any other day is pastColour up to today and white after
            // it.
            int want = past && day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? GREY
                    : expected.containsKey(d) ? expected.get(d) : past ? pastColour : WHITE;
            // Colours are compared as hex strings under the day's key, so a failure names the day
            // and shows readable values.
            assertEquals(KEY.format(day.getTime()), Integer.toHexString(want), Integer.toHexString(colour(calendar, day)));
        }
    }

    static int colour(MyDynamicCalendar calendar, Calendar day) {
        // Returns 0 when no cell carries the day's tag, for example while another month is shown,
        // which lets waitFor keep polling.
        View cell = calendar.findViewWithTag(KEY.format(day.getTime()));
        return cell == null ? 0 : ((ColorDrawable) cell.getBackground()).getColor();
    }

    /** The first Monday of the month monthsAhead from this one. */
    static Calendar firstMonday(int monthsAhead) {
        Calendar c = Calendar.getInstance();
        // Moving to day 1 before adding months avoids clamping: from the 31st, adding a month into
        // a 30-day month would land on the 30th, and the walk to Monday could then leave that
        // month.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, monthsAhead);
        while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) c.add(Calendar.DATE, 1);
        return c;
    }

    static Calendar plus(Calendar day, int days) {
        Calendar c = (Calendar) day.clone();
        c.add(Calendar.DATE, days);
        return c;
    }

    static String header(Calendar month) {
        // The English month name and year, matched against the calendar's header text.
        return new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(month.getTime());
    }

    /**
     * toDate is fromDate plus extraDays, so 0 makes a one-day event.
     */
    static JsonObject event(String name, String note, String type, Calendar from, int extraDays) {
        JsonObject o = new JsonObject();
        o.addProperty("eventName", name);
        o.addProperty("eventNote", note);
        o.addProperty("eventType", type);
        o.addProperty("fromDate", ISO.format(from.getTime()));
        o.addProperty("toDate", ISO.format(plus(from, extraDays).getTime()));
        return o;
    }

    /** The data's month string: the given letters from the day of start on, '-' on the other days. */
    static String statuses(Calendar start, String letters) {
        // Example: a start on the 3rd of a 30-day month with "AHLP" gives "--AHLP" followed by 24
        // dashes, one character per day.
        StringBuilder s = new StringBuilder();
        int first = start.get(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= start.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            s.append(d >= first && d - first < letters.length() ? letters.charAt(d - first) : '-');
        }
        return s.toString();
    }

    static View arrow(MyDynamicCalendar calendar, String description) {
        // Finds the arrow by its content description and takes the first match; it throws if none
        // is found.
        ArrayList<View> found = new ArrayList<>();
        calendar.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    static List<String> texts(View view) {
        // Collects the texts of every TextView in depth-first child order.
        List<String> all = new ArrayList<>();
        if (view instanceof TextView) all.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all;
    }
}
