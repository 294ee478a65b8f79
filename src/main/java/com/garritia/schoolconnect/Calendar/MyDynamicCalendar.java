/*
 * Builds a one-month calendar view in code and keeps it in step with three pieces of state:
 * shownMonth, the dateColors map and the titledEvents list. init creates the header, week-day row,
 * date grid and scrolling event list once, and draw refills each of them from that state. Dates
 * travel as "dd-MM-yyyy" strings made by normalizeDate. drawDates looks these keys up for each
 * cell, and isInMonth slices them to pick the events listed below the month. Taps on the arrows,
 * on a day with a titled event or on an event row go to the two listeners, which are read at tap
 * time.
 */
package com.garritia.schoolconnect.Calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A month calendar built in code: a header with previous and next arrows around the month and
 * year, a row of week-day names, the dates in rows of seven (days of the neighbouring months in
 * the "extra dates" colours) and, below the month, the titled events of the shown month.
 * Dates are coloured with addCustomEvent/addCustomEvent2; nothing is drawn again until
 * refreshCalendar, goToCurrentDate, showMonthView or an arrow tap.
 */
public class MyDynamicCalendar extends LinearLayout {

    /**
     * Indexed by the zero-based Calendar.MONTH value, so MONTH_NAMES[2] is "MAR"; used for the
     * navigation callback and the day labels below the month.
     */
    static final String[] MONTH_NAMES = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN",
            "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
    /**
     * Sunday first, matching drawDates, which counts leading cells from Calendar.SUNDAY.
     */
    private static final String[] WEEK_DAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    private int calendarBackgroundColor = Color.WHITE;
    private int headerBackgroundColor = Color.WHITE;
    private int headerTextColor = Color.BLACK;
    private int weekDayLayoutBackgroundColor = Color.WHITE;
    private int weekDayLayoutTextColor = Color.BLACK;
    private int extraDatesOfMonthBackgroundColor = Color.WHITE;
    private int extraDatesOfMonthTextColor = Color.GRAY;
    private int datesOfMonthBackgroundColor = Color.WHITE;
    private int datesOfMonthTextColor = Color.BLACK;
    private int belowMonthEventTextColor = Color.BLACK;
    private int belowMonthEventDividerColor = Color.LTGRAY;

    // first day of the shown month
    private final Calendar shownMonth = Calendar.getInstance();
    // "dd-MM-yyyy" -> {background, text colour}; a later call for a day replaces the earlier one
    private final Map<String, int[]> dateColors = new HashMap<String, int[]>();
    /**
     * Order matters: lastTitledEvent returns the latest matching entry for a cell's tap, and the
     * stable sort below the month keeps same-day events in this order. addCustomEvent2 removes an
     * exact (date, title, message) repeat before appending, so adding an entry again moves it to
     * the end.
     */
    private final List<TitledEvent> titledEvents = new ArrayList<TitledEvent>();

    /**
     * Both listeners stay null until set; every use checks for null, so the calendar works without
     * them.
     */
    private OnNavinagtionArrowClickListener onNavinagtionArrowClickListener;
    private OnEventClickListener onEventClickListener;

    private LinearLayout headerLayout;
    private TextView txtPrevious;
    private TextView txtMonthYear;
    private TextView txtNext;
    private LinearLayout weekDayLayout;
    private LinearLayout datesLayout;
    private LinearLayout belowMonthLayout;

    public MyDynamicCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Runs once from the constructor and adds the sections from top to bottom (header, week days,
     * dates, events), because a vertical LinearLayout stacks children in the order they are added.
     */
    private void init() {
        setOrientation(VERTICAL);
        // Keeps shownMonth on the 1st: drawDates reads this day's DAY_OF_WEEK to count leading
        // cells, and each month step then lands on another 1st.
        shownMonth.set(Calendar.DAY_OF_MONTH, 1);

        headerLayout = new LinearLayout(getContext());
        headerLayout.setOrientation(HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Arrows step -1 and +1 months; each tap redraws and then notifies.
        txtPrevious = arrow("<", "previous", -1);
        txtMonthYear = new TextView(getContext());
        txtMonthYear.setGravity(Gravity.CENTER);
        txtMonthYear.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        txtMonthYear.setTypeface(Typeface.DEFAULT_BOLD);
        txtNext = arrow(">", "next", 1);
        // Fixed 48x48 dp tap areas on each side; the month-year title takes the remaining width
        // through weight 1.
        headerLayout.addView(txtPrevious, new LayoutParams(dp(48), dp(48)));
        headerLayout.addView(txtMonthYear, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        headerLayout.addView(txtNext, new LayoutParams(dp(48), dp(48)));
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        weekDayLayout = new LinearLayout(getContext());
        weekDayLayout.setOrientation(HORIZONTAL);
        addView(weekDayLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        datesLayout = new LinearLayout(getContext());
        datesLayout.setOrientation(VERTICAL);
        addView(datesLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ScrollView scrollView = new ScrollView(getContext());
        belowMonthLayout = new LinearLayout(getContext());
        belowMonthLayout.setOrientation(VERTICAL);
        scrollView.addView(belowMonthLayout, new ScrollView.LayoutParams(
                ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 lets the event list take the height left below the grid and
        // scroll inside it, so the grid stays in place.
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        // The first draw shows the current month with the default colours and no events.
        draw();
    }

    private TextView arrow(String text, String description, final int step) {
        TextView txtArrow = new TextView(getContext());
        txtArrow.setText(text);
        txtArrow.setContentDescription(description);
        txtArrow.setGravity(Gravity.CENTER);
        txtArrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        txtArrow.setTypeface(Typeface.DEFAULT_BOLD);
        txtArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.add rolls the year over, so "<" on January 2024 shows December 2023.
                shownMonth.add(Calendar.MONTH, step);
                draw();
                // Runs after draw, so the listener is told the month that is now on screen.
                if (onNavinagtionArrowClickListener != null) {
                    onNavinagtionArrowClickListener.onNavigationClick(
                            MONTH_NAMES[shownMonth.get(Calendar.MONTH)],
                            String.valueOf(shownMonth.get(Calendar.YEAR)));
                }
            }
        });
        return txtArrow;
    }

    /**
     * Rebuilds everything from the current state, so colours set through the setters take effect
     * only here. The week-day views, date cells and event rows are removed and created again on
     * each call, and their old click listeners go with them.
     */
    private void draw() {
        setBackgroundColor(calendarBackgroundColor);

        headerLayout.setBackgroundColor(headerBackgroundColor);
        txtPrevious.setTextColor(headerTextColor);
        txtNext.setTextColor(headerTextColor);
        txtMonthYear.setTextColor(headerTextColor);
        // English month name and four-digit year, e.g. "March 2024", whatever the device locale.
        txtMonthYear.setText(new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(shownMonth.getTime()));

        weekDayLayout.removeAllViews();
        weekDayLayout.setBackgroundColor(weekDayLayoutBackgroundColor);
        for (String weekDay : WEEK_DAYS) {
            TextView txtWeekDay = new TextView(getContext());
            txtWeekDay.setText(weekDay);
            txtWeekDay.setGravity(Gravity.CENTER);
            txtWeekDay.setTypeface(Typeface.DEFAULT_BOLD);
            txtWeekDay.setTextColor(weekDayLayoutTextColor);
            txtWeekDay.setPadding(0, dp(6), 0, dp(6));
            weekDayLayout.addView(txtWeekDay, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }

        drawDates();
        drawBelowMonthEvents();
    }

    private void drawDates() {
        datesLayout.removeAllViews();
        int month = shownMonth.get(Calendar.MONTH);
        // Cells taken from the previous month before the 1st: Calendar.SUNDAY is 1, so a month
        // starting on a Wednesday (DAY_OF_WEEK 4) gets 3 leading cells.
        int leading = shownMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int cells = leading + shownMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Rounds up to whole weeks: 3 leading cells plus 31 days is 34 cells, and (34 + 6) / 7 = 5
        // rows; a 28-day February starting on a Sunday fills exactly 4 rows.
        int rows = (cells + 6) / 7;

        Calendar day = (Calendar) shownMonth.clone();
        // Steps back from the 1st to the Sunday that opens the first row; the loop then moves on
        // one day per cell and runs into the next month to finish the last row.
        day.add(Calendar.DATE, -leading);
        // Same pattern normalizeDate produces, so the keys built here match the dateColors and
        // titledEvents entries.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        for (int r = 0; r < rows; r++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            for (int c = 0; c < 7; c++) {
                TextView txtDate = new TextView(getContext());
                txtDate.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
                txtDate.setGravity(Gravity.CENTER);
                // Only days of the shown month get a tag, custom colours or a click; leading and
                // trailing days always use the extra-dates colours, even when a colour was added
                // for that date.
                if (day.get(Calendar.MONTH) == month) {
                    final String key = format.format(day.getTime());
                    txtDate.setTag(key);
                    int[] colors = dateColors.get(key);
                    txtDate.setBackgroundColor(colors != null ? colors[0] : datesOfMonthBackgroundColor);
                    txtDate.setTextColor(colors != null ? colors[1] : datesOfMonthTextColor);
                    // When one day has several titled events, the cell reports the last one added;
                    // all of them are still listed below the month.
                    final TitledEvent event = lastTitledEvent(key);
                    if (event != null) {
                        setEventClick(txtDate, event);
                    }
                } else {
                    txtDate.setBackgroundColor(extraDatesOfMonthBackgroundColor);
                    txtDate.setTextColor(extraDatesOfMonthTextColor);
                }
                // Each of the seven cells has weight 1, so they split the row width evenly; the
                // fixed 40 dp height and 1 dp margins let the calendar background show between
                // cells.
                LayoutParams params = new LayoutParams(0, dp(40), 1);
                params.setMargins(dp(1), dp(1), dp(1), dp(1));
                row.addView(txtDate, params);
                day.add(Calendar.DATE, 1);
            }
            datesLayout.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Lists the shown month's titled events, each as a row followed by a 1 dp divider.
     */
    private void drawBelowMonthEvents() {
        belowMonthLayout.removeAllViews();
        List<TitledEvent> monthEvents = new ArrayList<TitledEvent>();
        for (TitledEvent event : titledEvents) {
            // isInMonth compares the key's month and year fields, so events with the same day
            // number in other months are left out.
            if (isInMonth(event.date, shownMonth.get(Calendar.MONTH), shownMonth.get(Calendar.YEAR))) {
                monthEvents.add(event);
            }
        }
        // by date; events of one day keep the order they were added in
        Collections.sort(monthEvents, new Comparator<TitledEvent>() {
            @Override
            public int compare(TitledEvent a, TitledEvent b) {
                // Comparing only the zero-padded day is enough because every entry here shares the
                // shown month and year; as text, "05" sorts before "12".
                return a.date.substring(0, 2).compareTo(b.date.substring(0, 2));
            }
        });

        for (TitledEvent event : monthEvents) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            row.setPadding(dp(12), dp(8), dp(12), dp(8));

            TextView txtDay = new TextView(getContext());
            // e.g. "07 MAR" for the key "07-03-2024".
            txtDay.setText(event.date.substring(0, 2) + " " + MONTH_NAMES[shownMonth.get(Calendar.MONTH)]);
            txtDay.setTextColor(belowMonthEventTextColor);
            txtDay.setTypeface(Typeface.DEFAULT_BOLD);
            row.addView(txtDay, new LayoutParams(dp(72), LayoutParams.WRAP_CONTENT));

            LinearLayout texts = new LinearLayout(getContext());
            texts.setOrientation(VERTICAL);
            TextView txtTitle = new TextView(getContext());
            txtTitle.setText(event.title);
            txtTitle.setTextColor(belowMonthEventTextColor);
            txtTitle.setTypeface(Typeface.DEFAULT_BOLD);
            texts.addView(txtTitle);
            TextView txtMessage = new TextView(getContext());
            txtMessage.setText(event.message);
            txtMessage.setTextColor(belowMonthEventTextColor);
            texts.addView(txtMessage);
            row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

            // The whole row, not only its title, answers taps.
            setEventClick(row, event);
            belowMonthLayout.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            View divider = new View(getContext());
            divider.setBackgroundColor(belowMonthEventDividerColor);
            belowMonthLayout.addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, dp(1)));
        }
    }

    /**
     * Shared by date cells and event rows; the listener field is read at tap time, so a listener
     * set after drawing still gets the calls.
     */
    private void setEventClick(View view, final TitledEvent event) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEventClickListener != null) {
                    onEventClickListener.onClick(event.title, event.message);
                }
            }
        });
        // Returning true consumes the long press, so no click is fired after it.
        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onEventClickListener != null) {
                    onEventClickListener.onLongClick();
                }
                return true;
            }
        });
    }

    /**
     * Scans the whole list without stopping so that the last match wins; returns null when no
     * titled event has this key.
     */
    private TitledEvent lastTitledEvent(String key) {
        TitledEvent found = null;
        for (TitledEvent event : titledEvents) {
            if (event.date.equals(key)) {
                found = event;
            }
        }
        return found;
    }

    /**
     * Converts dp to pixels with the screen density, rounded: at density 2.0, dp(48) is 96 px; at
     * 1.5, dp(1) is 2 px.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Colours the cell of date ("dd-MM-yyyy"; the day and month may come unpadded, "07-3-2024").
     * A date that does not parse is skipped.
     */
    public void addCustomEvent(String date, String backgroundColor, String textColor) {
        // Normalising first makes "7-3-2024" and "07-03-2024" the same map key, so the later call
        // replaces the earlier colours.
        String key = normalizeDate(date);
        if (key == null) {
            Log.e("MyDynamicCalendar", "Skipped unparsable date " + date);
            return;
        }
        // Color.parseColor throws IllegalArgumentException for a colour string it does not
        // recognise, so a bad colour is not skipped the way an unparsable date is.
        dateColors.put(key, new int[]{Color.parseColor(backgroundColor), Color.parseColor(textColor)});
    }

    /**
     * As addCustomEvent, and lists title and message below the month when that month is shown.
     */
    public void addCustomEvent2(String date, String backgroundColor, String textColor, String title, String message) {
        String key = normalizeDate(date);
        if (key == null) {
            Log.e("MyDynamicCalendar", "Skipped unparsable date " + date);
            return;
        }
        dateColors.put(key, new int[]{Color.parseColor(backgroundColor), Color.parseColor(textColor)});
        // Walks backwards so that removing index i leaves the indices still to visit unchanged;
        // only an entry equal in date, title and message is dropped.
        for (int i = titledEvents.size() - 1; i >= 0; i--) {
            TitledEvent event = titledEvents.get(i);
            if (event.date.equals(key) && event.title.equals(title) && event.message.equals(message)) {
                titledEvents.remove(i);
            }
        }
        // Appended last, so this entry is the one lastTitledEvent returns for its date.
        titledEvents.add(new TitledEvent(key, title, message));
    }

    /**
     * Clears state only; the screen keeps the old colours and events until the next draw.
     */
    public void deleteAllEvent() {
        dateColors.clear();
        titledEvents.clear();
    }

    public void refreshCalendar() {
        draw();
    }

    /**
     * Same as refreshCalendar: redraws the month already shown without moving it.
     */
    public void showMonthView() {
        draw();
    }

    public void goToCurrentDate() {
        Calendar today = Calendar.getInstance();
        // Sets year, month and day 1 together, keeping the first-of-month rule that drawDates
        // relies on.
        shownMonth.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1);
        draw();
    }

    public void setOnNavinagtionArrowClickListener(OnNavinagtionArrowClickListener onNavinagtionArrowClickListener) {
        this.onNavinagtionArrowClickListener = onNavinagtionArrowClickListener;
    }

    public void setOnEventClickListener(OnEventClickListener onEventClickListener) {
        this.onEventClickListener = onEventClickListener;
    }

    public void setCalendarBackgroundColor(String color) {
        calendarBackgroundColor = Color.parseColor(color);
    }

    public void setHeaderBackgroundColor(String color) {
        headerBackgroundColor = Color.parseColor(color);
    }

    public void setHeaderTextColor(String color) {
        headerTextColor = Color.parseColor(color);
    }

    public void setWeekDayLayoutBackgroundColor(String color) {
        weekDayLayoutBackgroundColor = Color.parseColor(color);
    }

    public void setWeekDayLayoutTextColor(String color) {
        weekDayLayoutTextColor = Color.parseColor(color);
    }

    public void setExtraDatesOfMonthBackgroundColor(String color) {
        extraDatesOfMonthBackgroundColor = Color.parseColor(color);
    }

    public void setExtraDatesOfMonthTextColor(String color) {
        extraDatesOfMonthTextColor = Color.parseColor(color);
    }

    public void setDatesOfMonthBackgroundColor(String color) {
        datesOfMonthBackgroundColor = Color.parseColor(color);
    }

    public void setDatesOfMonthTextColor(String color) {
        datesOfMonthTextColor = Color.parseColor(color);
    }

    public void setBelowMonthEventTextColor(String color) {
        belowMonthEventTextColor = Color.parseColor(color);
    }

    public void setBelowMonthEventDividerColor(String color) {
        belowMonthEventDividerColor = Color.parseColor(color);
    }

    /**
     * "07-3-2024" and "07-03-2024" both give "07-03-2024"; a date that does not parse ("N")
     * gives null.
     */
    static String normalizeDate(String date) {
        // Unpadded input pattern: when parsing, "d" and "M" also accept two digits, so both
        // "7-3-2024" and "07-03-2024" parse.
        SimpleDateFormat in = new SimpleDateFormat("d-M-yyyy", Locale.US);
        // With leniency off, a day the month lacks, such as "31-02-2024", fails to parse instead
        // of rolling into March, and so yields null.
        in.setLenient(false);
        try {
            // Reformatting with the padded pattern gives the single key form that dateColors,
            // titledEvents and isInMonth all use.
            return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(in.parse(date));
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Whether key ("dd-MM-yyyy") falls in the zero-based month of year.
     */
    static boolean isInMonth(String key, int month, int year) {
        // Relies on the fixed "dd-MM-yyyy" layout from normalizeDate: for "07-03-2024" it reads
        // "03" and "2024", so it matches month 2 (March, zero-based) of 2024.
        return Integer.parseInt(key.substring(3, 5)) == month + 1
                && Integer.parseInt(key.substring(6)) == year;
    }

    /**
     * Unchangeable record of one titled event; date is always a normalised key, because
     * addCustomEvent2 builds it only after normalizeDate succeeds.
     */
    private static class TitledEvent {
        final String date;
        final String title;
        final String message;

        TitledEvent(String date, String title, String message) {
            this.date = date;
            this.title = title;
            this.message = message;
        }
    }
}
