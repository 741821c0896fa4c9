package com.spournasseh.calendartool;

import android.icu.util.Calendar;
import android.icu.util.GregorianCalendar;
import android.icu.util.ULocale;

import java.util.Locale;

/**
 * Replacement for the Iranian calendar library, which can't be had here. A new CalendarTool holds
 * today; the conversion to the Iranian (Solar Hijri) calendar is android.icu's Persian calendar.
 * Iranian dates are written year/month/day, months counted from 1.
 */
public class CalendarTool {

    private static final ULocale PERSIAN = new ULocale("fa_IR@calendar=persian");
    private final Calendar iranian = Calendar.getInstance(PERSIAN);

    public void setGregorianDate(int year, int month, int day) {
        iranian.setTime(new GregorianCalendar(year, month - 1, day).getTime());
    }

    public String getIranianDate() {
        return iranian.get(Calendar.YEAR) + "/" + (iranian.get(Calendar.MONTH) + 1) + "/" + iranian.get(Calendar.DAY_OF_MONTH);
    }

    public String getIranianStringShort() {
        return String.format(Locale.US, "%d/%02d/%02d", iranian.get(Calendar.YEAR), iranian.get(Calendar.MONTH) + 1, iranian.get(Calendar.DAY_OF_MONTH));
    }

    /** The days from the Iranian date b to the Iranian date a. */
    public int dateDifferenceInDays(String a, String b) {
        return (int) Math.round((toMillis(a) - toMillis(b)) / 86400000.0);
    }

    private static long toMillis(String iranianDate) {
        String[] parts = iranianDate.split("/");
        Calendar calendar = Calendar.getInstance(PERSIAN);
        calendar.clear();
        calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        return calendar.getTimeInMillis();
    }
}
