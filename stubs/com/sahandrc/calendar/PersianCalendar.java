// Stand-in for com.sahandrc.calendar.PersianCalendar (not served by any registry): today's Persian (Solar Hijri) date, with only the members this app calls.
package com.sahandrc.calendar;

import android.icu.util.Calendar;
import android.icu.util.ULocale;

/** The Persian date of the moment it was created, in the default time zone. */
public class PersianCalendar {

    private final int year;
    private final int month;
    private final int day;

    public PersianCalendar() {
        Calendar persian = Calendar.getInstance(new ULocale("en_US@calendar=persian"));
        // Set explicitly: under Robolectric, android.icu reads the shadowed clock (1970) for "now".
        persian.setTimeInMillis(System.currentTimeMillis());
        year = persian.get(Calendar.YEAR);
        month = persian.get(Calendar.MONTH) + 1;
        day = persian.get(Calendar.DAY_OF_MONTH);
    }

    public int getPersianYear() {
        return year;
    }

    /** 1 (Farvardin) .. 12 (Esfand). */
    public int getPersianMonth() {
        return month;
    }

    public int getPersianDay() {
        return day;
    }
}
