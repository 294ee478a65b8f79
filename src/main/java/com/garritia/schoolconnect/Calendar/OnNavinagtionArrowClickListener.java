package com.garritia.schoolconnect.Calendar;

/**
 * Told when the user moves MyDynamicCalendar one month back or forward, after the new month is
 * drawn.
 */
public interface OnNavinagtionArrowClickListener {

    /**
     * month is the shown month as "JAN".."DEC" and year its four-digit year, e.g. "2024".
     */
    void onNavigationClick(String month, String year);
}
