/*
 * Shows a month calendar of school events for one child, loaded from the server one month at a
 * time. On creation, and whenever the user moves to another month, the activity works out that
 * month's first and last day, stores the year and zero-based month in YEAR and MON, and posts an
 * EventRequest. A successful reply goes to fetchDates. fetchDates expands each event into one
 * entry per covered day in a background task, then draws the coloured events on the UI thread. It
 * also greys every Sunday of the month up to today.
 */
package com.garritia.schoolconnect.event;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.garritia.schoolconnect.BaseActivity;
import com.garritia.schoolconnect.Calendar.MyDynamicCalendar;
import com.garritia.schoolconnect.Calendar.OnEventClickListener;
import com.garritia.schoolconnect.Calendar.OnNavinagtionArrowClickListener;
import com.garritia.schoolconnect.R;
import com.garritia.schoolconnect.api.RestClient;
import com.garritia.schoolconnect.api.requestmodels.EventRequest;
import com.garritia.schoolconnect.api.responsepojos.EventObject;
import com.garritia.schoolconnect.api.responsepojos.EventResponse;
import com.garritia.schoolconnect.custom.MDToast;
import com.garritia.schoolconnect.custom.TfTextView;
import com.garritia.schoolconnect.helper.Functions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class EventActivity extends BaseActivity {

    Toolbar toolbar;
    private MyDynamicCalendar myCalendar;
    /**
     * Keys are "dd-MM-yyyy#eventName#eventNote", one per day an event covers. Values are the event
     * types seen for that key, so one day and title can carry several types. The map is rebuilt on
     * every fetch.
     */
    private ListMultimap<String, String> multimap;
    /**
     * Dates ("dd-MM-yyyy") of the displayed month's Sundays that are not after today, each mapped
     * to "N". Only the keys are used when drawing.
     */
    private ListMultimap<String, String> allSundayMultimap;
    /**
     * YEAR and MON hold the displayed month as strings, with MON zero-based like Calendar.MONTH.
     * The background Sunday pass in fetchDates reads them, so they must be set before getEvents is
     * called.
     */
    String YEAR = "";
    String MON = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        initToolbar();
        setupCalendar();
        if (Functions.isConnected(EventActivity.this)) {
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based. For April it returns 3, so month is 4, MON is "3", and
            // the range is "YYYY-4-01" to "YYYY-4-30". The month is not zero-padded.
            int month = calendar.get(Calendar.MONTH) + 1;
            int year = calendar.get(Calendar.YEAR);
            MON=(month-1) + "";
            YEAR = year + "";
            int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            String fromDate = year + "-" + month + "-01";
            String toDate = year + "-" + month + "-" + String.valueOf(daysInMonth);
            getEvents(fromDate, toDate);
        } else {
            Functions.NoInternetToast(EventActivity.this);
        }
    }

    private void setupCalendar() {
        myCalendar = (MyDynamicCalendar) findViewById(R.id.myCalendar);
        // Clears any drawn events before styling, so the calendar starts empty and only events
        // from the server replies appear.
        myCalendar.deleteAllEvent();
        myCalendar.refreshCalendar();
        myCalendar.setCalendarBackgroundColor("#ffffff");
        myCalendar.setHeaderBackgroundColor("#ffffff");
        myCalendar.setHeaderTextColor("#1E8402");
        myCalendar.setWeekDayLayoutBackgroundColor("#ffffff");
        myCalendar.setWeekDayLayoutTextColor("#000000");
        myCalendar.setExtraDatesOfMonthBackgroundColor("#ffffff");
        myCalendar.setExtraDatesOfMonthTextColor("#9E9E9E");
        myCalendar.setDatesOfMonthBackgroundColor("#ffffff");
        myCalendar.setDatesOfMonthTextColor("#9E9E9E");
        myCalendar.setBelowMonthEventTextColor("#425684");
        myCalendar.setBelowMonthEventDividerColor("#635478");
        myCalendar.setOnNavinagtionArrowClickListener(new OnNavinagtionArrowClickListener() {
            @Override
            public void onNavigationClick(String month, String year) {
                if (Functions.isConnected(EventActivity.this)) {
                    Calendar calendar = Calendar.getInstance();
                    // start from the 1st so a shorter target month does not roll over
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    // getMonthInNumber already returns a zero-based index, so it goes straight
                    // into Calendar.MONTH. For "FEB" it returns "01", the range becomes
                    // "YYYY-2-01" to "YYYY-2-28", or "-29" in a leap year.
                    calendar.set(Calendar.MONTH, Integer.valueOf(getMonthInNumber(month)));
                    calendar.set(Calendar.YEAR, Integer.valueOf(year));
                    MON=getMonthInNumber(month) + "";
                    YEAR = year + "";
                    int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    String fromDate = year + "-" + (calendar.get(Calendar.MONTH) + 1) + "-01";
                    String toDate = year + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + daysInMonth;
                    getEvents(fromDate, toDate);
                } else {
                    Functions.NoInternetToast(EventActivity.this);
                }
            }
        });
        myCalendar.setOnEventClickListener(new OnEventClickListener() {
            @Override
            public void onClick(String title, String msg) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EventActivity.this);
                // Prefixing "" turns a null title or message into the text "null" instead of
                // passing null to the builder.
                builder.setTitle("" + title);
                builder.setMessage("" + msg);
                builder.setCancelable(true);

                builder.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

                AlertDialog alert = builder.create();
                // Together with setCancelable(false), this means the dialog can only be closed
                // with the OK button, whose listener does nothing beyond the default dismiss.
                alert.setCanceledOnTouchOutside(false);
                alert.setCancelable(false);
                alert.show();
            }

            @Override
            public void onLongClick() {

            }
        });

        myCalendar.goToCurrentDate();
    }

    /**
     * Returns every day from startDate up to endDate, with endDate always added last. With
     * midnight dates from the 3rd to the 5th, the loop adds the 3rd and 4th and stops when it
     * reaches the 5th, which is then appended, giving 3 entries. If start equals or follows end,
     * the result is just endDate.
     */
    public static List<Date> getDaysBetweenDates(Date startDate, Date endDate) {
        List<Date> dates = new ArrayList<Date>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        while (calendar.getTime().before(endDate)) {
            dates.add(calendar.getTime());
            calendar.add(Calendar.DATE, 1);
        }
        dates.add(endDate);
        return dates;
    }

    /**
     * The background step fills multimap and allSundayMultimap. onPostExecute then reads them on
     * the UI thread to draw, so drawing always follows a complete rebuild.
     */
    private void fetchDates(final ArrayList<EventObject> eventList) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {

                    multimap = ArrayListMultimap.create();

                    if (allSundayMultimap != null) {
                        allSundayMultimap.clear();
                    }
                    allSundayMultimap = ArrayListMultimap.create();
                    for (int i = 0; eventList != null && i < eventList.size(); i++) {

                        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd");
                        SimpleDateFormat out = new SimpleDateFormat("dd-MM-yyyy");
                        Date fromDate, toDate;
                        try {
                            fromDate = formatter1.parse(eventList.get(i).fromDate);
                            toDate = formatter1.parse(eventList.get(i).toDate);
                        } catch (Exception e) {
                            // Only this event is skipped; the others and the Sundays are still drawn.
                            Log.e("###EXC Background", e.toString());
                            continue;
                        }

                        // Each covered day gets its own key, so a three-day event is listed on all
                        // three dates with the same name and note.
                        List<Date> dates = getDaysBetweenDates(fromDate, toDate);

                        for (int j = 0; j < dates.size(); j++) {
                            String date1 = out.format(dates.get(j));
                            multimap.put(date1 + "#" + eventList.get(i).eventName + "#" + eventList.get(i).eventNote, eventList.get(i).eventType);
                        }
                    }

                    /////////////////////// fetch all Sundays ////////////////////
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

                    String tdate = sdf.format(new Date());
                    Calendar calendar = Calendar.getInstance();
                    // The month is set before the day is reset to 1. The day is fixed afterwards,
                    // before getActualMaximum is read.
                    calendar.set(Calendar.MONTH, Integer.valueOf(MON));
                    calendar.set(Calendar.YEAR, Integer.valueOf(YEAR));
                    calendar.set(Calendar.DAY_OF_MONTH, 1);

                    int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    // Writes the month's first date to standard output only; nothing else reads
                    // it.
                    System.out.print(sdf.format(calendar.getTime()));

                    for (int i = 0; i < daysInMonth; i++) {

                        // Setting DATE from 1 to daysInMonth visits each day of the displayed
                        // month exactly once.
                        calendar.set(Calendar.DATE, i + 1);
                        String adate = sdf.format(calendar.getTime());
                        Date d1 = sdf.parse(tdate);
                        Date d2 = sdf.parse(adate);
                        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                        // Only Sundays up to and including today are marked. Both dates went
                        // through the same format and parse, so time of day is dropped and a
                        // Sunday that is today compares equal.
                        if (d1.compareTo(d2) >= 0 && dayOfWeek == Calendar.SUNDAY) {
                            allSundayMultimap.put(adate, "N");
                        }
                    }
                } catch (Exception e) {
                    Log.e("###EXC Background", e.toString());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                // The key is split back into date, name and note at index 0, 1 and 2. The date
                // goes to the calendar, and the other two become the event's title and message.
                for (String object : multimap.keySet()) {
                    List<String> typeList = multimap.get(object);
                    String[] strings = object.split("#");

                    // When one key carries several types, Holiday wins over Information, and
                    // Information over Event. Keys with only other types are not drawn.
                    if (typeList.contains("Holiday")) {
                        myCalendar.addCustomEvent2(strings[0], "#FE9A02", "#000000", "" + strings[1], "" + strings[2]);
                    } else if (typeList.contains("Information")) {
                        myCalendar.addCustomEvent2(strings[0], "#FFFE03", "#000000", "" + strings[1], "" + strings[2]);
                    } else if (typeList.contains("Event")) {
                        myCalendar.addCustomEvent2(strings[0], "#5BC4FF", "#000000", "" + strings[1], "" + strings[2]);
                    }
                }

                // Sundays are added after the typed events with a grey fill.
                for (String object : allSundayMultimap.keySet()) {
                    myCalendar.addCustomEvent(object, "#D5D4D5", "#000000");
                }
                myCalendar.setExtraDatesOfMonthBackgroundColor("#ffffff");
                myCalendar.setExtraDatesOfMonthTextColor("#9E9E9E");
                // Re-shows the month view so the newly added events appear.
                myCalendar.showMonthView();
            }
        }.execute();
    }

    private void getEvents(final String fromDate, final String toDate) {
        try {
            // The progress dialog is hidden in both onResponse and onFailure, so every reply or
            // failure clears it.
            showProgressDialog(false);
            EventRequest request = new EventRequest();
            // The institution value and pId come from the launching intent's extras. pId passes
            // through Functions.getPID before use.
            request.instDbValue = getIntent().getStringExtra("instDbValue");
            request.pId = Functions.getPID(getIntent().getStringExtra("pId"));
            request.fromDate = fromDate;
            request.toDate = toDate;
            Call<EventResponse> myCall = RestClient.get().getEvents(request);
            myCall.enqueue(new retrofit2.Callback<EventResponse>() {
                @Override
                public void onResponse(Call<EventResponse> call, Response<EventResponse> response) {
                    hideProgressDialog();
                    if (response.body() != null) {
                        // The code is compared case-insensitively as a string. Any other code
                        // shows the server's ResponseMsg, and a missing body shows a generic
                        // error.
                        if (response.body().ResponseCode.equalsIgnoreCase("200")) {

                            fetchDates(response.body().eventList);
                        } else {
                            MDToast.makeText(EventActivity.this, response.body().ResponseMsg, Toast.LENGTH_LONG, 3).show();
                        }
                    } else {
                        MDToast.makeText(EventActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, 2).show();
                    }
                }

                @Override
                public void onFailure(Call<EventResponse> call, Throwable t) {
                    hideProgressDialog();
                    MDToast.makeText(EventActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, 2).show();
                }
            });
        } catch (Exception e) {
            Log.e("EXC In Login", e.toString());
        }
    }

    /**
     * Maps a three-letter upper-case month name to a zero-based index string matching
     * Calendar.MONTH ("JAN" to "0", "DEC" to "11"). Any unmatched key returns the default "01",
     * the same value as "FEB".
     */
    private String getMonthInNumber(String key) {

        String monthN = "01";
        switch (key) {
            case "JAN":
                monthN = "0";
                break;
            case "FEB":
                monthN = "01";
                break;
            case "MAR":
                monthN = "02";
                break;
            case "APR":
                monthN = "03";
                break;
            case "MAY":
                monthN = "04";
                break;
            case "JUN":
                monthN = "05";
                break;
            case "JUL":
                monthN = "06";
                break;
            case "AUG":
                monthN = "07";
                break;
            case "SEP":
                monthN = "08";
                break;
            case "OCT":
                monthN = "09";
                break;
            case "NOV":
                monthN = "10";
                break;
            case "DEC":
                monthN = "11";
                break;
        }
        return monthN;
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TfTextView textView = (TfTextView) toolbar.findViewById(R.id.txtTitleAppBar);
        textView.setTextSize(getResources().getDimension(R.dimen.padding_6));
        // The title is built from the "childName" intent extra in upper case, so the launching
        // intent must supply it.
        textView.setText("EVENTS FOR " + getIntent().getStringExtra("childName").toUpperCase());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen. The item is still passed to the superclass
        // afterwards.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


}
