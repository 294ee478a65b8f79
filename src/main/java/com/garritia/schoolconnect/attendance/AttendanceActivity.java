/*
 * Shows a child's monthly attendance as coloured days on a MyDynamicCalendar. onCreate builds the
 * toolbar and calendar, then requests the current month, and each navigation arrow click requests
 * the month the calendar reports. getAttendance sends an AttendanceRequest through RestClient and,
 * on a "200" reply, hands fetchDates the attendance list, the reply's month converted by
 * getMonthInNumber, and the reply's year. fetchDates fills three multimaps, shared as fields, off
 * the main thread and then paints them onto the calendar in onPostExecute. A progress dialog is
 * shown for each request and hidden in both callbacks.
 */
package com.garritia.schoolconnect.attendance;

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
import com.garritia.schoolconnect.Calendar.OnNavinagtionArrowClickListener;
import com.garritia.schoolconnect.R;
import com.garritia.schoolconnect.api.RestClient;
import com.garritia.schoolconnect.api.requestmodels.AttendanceRequest;
import com.garritia.schoolconnect.api.responsepojos.AttendanceObject;
import com.garritia.schoolconnect.api.responsepojos.AttendanceResponse;
import com.garritia.schoolconnect.custom.MDToast;
import com.garritia.schoolconnect.custom.TfTextView;
import com.garritia.schoolconnect.helper.Functions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class AttendanceActivity extends BaseActivity {

    Toolbar toolbar;
    private MyDynamicCalendar myCalendar;
    /**
     * Reply statuses keyed by a "day-month-year" string; this map is rebuilt on each fetchDates
     * call.
     */
    private ListMultimap<String, String> multimap;
    /**
     * Each day of the shown month up to and including today, stored with the value "N"; these days
     * are painted first with the default colour.
     */
    private ListMultimap<String, String> noAttendanceMultimap;
    /**
     * The Sundays of the shown month up to today, painted last in grey.
     */
    private ListMultimap<String, String> allSundayMultimap;


    /**
     * The toolbar is set up before the calendar, and the first request goes out only when a
     * connection exists; otherwise only a toast is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);

        initToolbar();
        setupCalendar();


        // English "MMM", as getMonthInNumber recognises only English upper-case abbreviations.
        // The month in the reply goes through that lookup.
        if (Functions.isConnected(this)) {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat month_date = new SimpleDateFormat("MMM", Locale.ENGLISH);
            String month_name = month_date.format(calendar.getTime()).toUpperCase();


            // The year comes from a fresh Calendar, so the first request asks for the current
            // month, for example "MAR", and the current year as a string.
            int year = Calendar.getInstance().get(Calendar.YEAR);
            getAttendance(month_name, year + "");
        } else {
            Functions.NoInternetToast(this);
        }
    }


    /**
     * Clears any events and redraws before applying the colours, then wires the navigation arrows
     * and moves to today's month.
     */
    private void setupCalendar() {
        myCalendar = (MyDynamicCalendar) findViewById(R.id.myCalendar);
        myCalendar.deleteAllEvent();
        myCalendar.refreshCalendar();
        //Set properties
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

        // Each arrow click passes the calendar's month and year strings straight into
        // getAttendance, but only when a connection exists.
        myCalendar.setOnNavinagtionArrowClickListener(new OnNavinagtionArrowClickListener() {
            @Override
            public void onNavigationClick(String month, String year) {
                if (Functions.isConnected(AttendanceActivity.this)) {
                    getAttendance(month, year);
                } else {
                    Functions.NoInternetToast(AttendanceActivity.this);
                }
            }
        });
        myCalendar.goToCurrentDate();

    }

    /**
     * Builds the maps in the background and paints them on the main thread. month is the
     * zero-based Calendar month index, and year is parsed with Integer.valueOf.
     */
    private void fetchDates(final ArrayList<AttendanceObject> attendanceObjects, final int month, final String year) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {

                    // A fresh multimap on each call, so statuses from a previously shown month are
                    // dropped.
                    multimap = ArrayListMultimap.create();

                    if (noAttendanceMultimap != null) {
                        noAttendanceMultimap.clear();
                    }

                    noAttendanceMultimap = ArrayListMultimap.create();

                    if (allSundayMultimap != null) {
                        allSundayMultimap.clear();
                    }
                    allSundayMultimap = ArrayListMultimap.create();

                    for (int i = 0; i < attendanceObjects.size(); i++) {

                        // month + 1 turns the zero-based index back into a month number with no
                        // zero padding, so date "05" and month 2 give a key starting "05-3-".
                        String fullDate = attendanceObjects.get(i).date + "-" + (month + 1) + "-" + year;

                        // A date that appears twice in the list keeps both statuses under one key,
                        // and onPostExecute then picks one of them by priority.
                        multimap.put(fullDate, attendanceObjects.get(i).status);
                    }


                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                    // Today is formatted here and parsed back in the loop below, which drops the
                    // time of day, so compareTo judges whole days only.
                    String todaysDate = dateFormat.format(new Date());

                    // The calendar is moved to the first day of the requested month so that
                    // getActualMaximum returns that month's length, for example 29 for February in
                    // a leap year.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.YEAR, Integer.valueOf(year));
                    calendar.set(Calendar.DATE, 1);

                    int maxCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                    System.out.print(dateFormat.format(calendar.getTime()));

                    // Mark every day of the month up to today, and the Sundays among them
                    for (int i = 0; i < maxCount; i++) {

                        // DATE is 1-based, hence i + 1, and the loop walks day 1 through maxCount.
                        calendar.set(Calendar.DATE, i + 1);
                        String _currentDate = dateFormat.format(calendar.getTime());

                        Date todayDate = dateFormat.parse(todaysDate);
                        Date _dateOfMonth = dateFormat.parse(_currentDate);

                        // compareTo >= 0 means the day is today or earlier, so a month lying
                        // wholly in the future adds nothing here.
                        if (todayDate.compareTo(_dateOfMonth) >= 0) {
                            noAttendanceMultimap.put(_currentDate, "N");
                        }

                        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                        // Sundays after today are not marked.
                        if ((todayDate.compareTo(_dateOfMonth) >= 0) && (dayOfWeek == Calendar.SUNDAY)) {
                            allSundayMultimap.put(_currentDate, "N");
                        }

                    }
                } catch (Exception exc) {
                    // Any failure, such as a non-numeric year, is only logged, and onPostExecute
                    // still runs with whatever the maps hold by then.
                    Log.e("###EXC Background", exc.toString());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);


                for (String key : noAttendanceMultimap.keySet()) {

                    List<String> status = noAttendanceMultimap.get(key);

                    // Every value put into this map is "N", so each key gets the default colour.
                    if (status.contains("N")) {
                        myCalendar.addCustomEvent(key, "#D9FDC5", "#000000");
                    }
                }


                // Priority when a date holds several statuses is A, then H, then L, then P, and
                // any other value gets the default colour; for example a list ["P", "A"] is
                // painted in the A colour.
                for (String key : multimap.keySet()) {
                    List<String> status = multimap.get(key);

                    if (status.contains("A")) {
                        myCalendar.addCustomEvent(key, "#EA2B22", "#000000");
                    } else if (status.contains("H")) {
                        myCalendar.addCustomEvent(key, "#FE9A02", "#000000");
                    } else if (status.contains("L")) {
                        myCalendar.addCustomEvent(key, "#FFFE03", "#000000");
                    } else if (status.contains("P")) {
                        myCalendar.addCustomEvent(key, "#5BC4FF", "#000000");
                    } else {
                        myCalendar.addCustomEvent(key, "#D9FDC5", "#000000");
                    }
                }

                // Sunday keys are painted whatever the reply said for that date.
                for (String key : allSundayMultimap.keySet()) {

                    myCalendar.addCustomEvent(key, "#D5D4D5", "#000000");
                }

                myCalendar.setExtraDatesOfMonthBackgroundColor("#ffffff");
                myCalendar.setExtraDatesOfMonthTextColor("#9E9E9E");
                // showMonthView is called only after all events have been added.
                myCalendar.showMonthView();
            }
        }.execute();

    }


    /**
     * monthName must match one of the English upper-case abbreviations that getMonthInNumber
     * recognises, and _year is sent as given; the reply's own month and year, not the request's,
     * drive fetchDates.
     */
    private void getAttendance(String monthName, final String _year) {
        try {

            showProgressDialog(false);

            AttendanceRequest request = new AttendanceRequest();
            // The institution value and pId come from the launching intent's extras, and the pId
            // extra goes through Functions.getPID first.
            request.instDbValue = getIntent().getStringExtra("instDbValue");
            request.pId = Functions.getPID(getIntent().getStringExtra("pId"));
            request.month = monthName;
            request.year = _year;


            Call<AttendanceResponse> respCall = RestClient.get().getAttendance(request);
            respCall.enqueue(new retrofit2.Callback<AttendanceResponse>() {
                @Override
                public void onResponse(Call<AttendanceResponse> call, Response<AttendanceResponse> response) {

                    // The dialog is hidden before any branch, so it closes on every reply,
                    // including non-200 codes.
                    hideProgressDialog();

                    if (response.body() != null) {

                        if (response.body().ResponseCode.equalsIgnoreCase("200")) {

                            // getMonthInNumber returns index strings such as "02", which
                            // Integer.valueOf reads as 2, the Calendar index for March.
                            fetchDates(response.body().attendance, Integer.valueOf(getMonthInNumber(response.body().month)), response.body().year);

                        } else {
                            // A non-200 code shows the server's ResponseMsg in the toast.
                            MDToast.makeText(AttendanceActivity.this, response.body().ResponseMsg, Toast.LENGTH_LONG, 3).show();
                        }
                    } else {
                        // A null body, such as Retrofit gives for a non-2xx HTTP status, shows a
                        // generic error.
                        MDToast.makeText(AttendanceActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, 2).show();
                    }
                }

                @Override
                public void onFailure(Call<AttendanceResponse> call, Throwable t) {
                    // Network or conversion failures also close the dialog and show the generic
                    // error.
                    hideProgressDialog();
                    MDToast.makeText(AttendanceActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, 2).show();
                }
            });

        } catch (Exception exc) {
            // Exceptions thrown while building or enqueuing the request are only logged.
            Log.e("EXC In Login", exc.toString());
        }
    }

    /**
     * Maps English upper-case three-letter month names to Calendar's zero-based month index as a
     * string, for example "MAR" to "02"; callers parse the result with Integer.valueOf, so the
     * leading zero does not matter.
     */
    private String getMonthInNumber(String monthName) {
        String strMonthNo = "";
        switch (monthName) {
            case "JAN":
                strMonthNo = "0";
                break;
            case "FEB":
                strMonthNo = "01";
                break;
            case "MAR":
                strMonthNo = "02";
                break;
            case "APR":
                strMonthNo = "03";
                break;
            case "MAY":
                strMonthNo = "04";
                break;
            case "JUN":
                strMonthNo = "05";
                break;
            case "JUL":
                strMonthNo = "06";
                break;
            case "AUG":
                strMonthNo = "07";
                break;
            case "SEP":
                strMonthNo = "08";
                break;
            case "OCT":
                strMonthNo = "09";
                break;
            case "NOV":
                strMonthNo = "10";
                break;
            case "DEC":
                strMonthNo = "11";
                break;
            default:
                strMonthNo = "01";
                break;
        }
        return strMonthNo;
    }

    /**
     * The title text lives in a custom TfTextView inside the toolbar, so the toolbar's own title
     * is set empty. The "childName" extra must be present, because toUpperCase is called on it
     * directly.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TfTextView txtTitleAppBar = (TfTextView) toolbar.findViewById(R.id.txtTitleAppBar);
        txtTitleAppBar.setTextSize(getResources().getDimension(R.dimen.padding_6));
        txtTitleAppBar.setText("ATTENDANCE OF " + getIntent().getStringExtra("childName").toUpperCase());

        setSupportActionBar(toolbar); // Setting toolbar as the ActionBar with setSupportActionBar() call
        // Home-as-up shows the back arrow that onOptionsItemSelected handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * The home button finishes the activity, and super is still called for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
