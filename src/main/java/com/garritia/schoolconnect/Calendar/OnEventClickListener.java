package com.garritia.schoolconnect.Calendar;

/**
 * Told when the user taps a day of MyDynamicCalendar that has a titled event, or that event's row
 * below the month.
 */
public interface OnEventClickListener {

    void onClick(String title, String msg);

    void onLongClick();
}
