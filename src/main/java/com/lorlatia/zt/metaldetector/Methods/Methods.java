/*
 * Stateless helpers used through an instance: a connectivity check that the no-network dialogs
 * depend on, a date parser that turns failure into null, and a converter from ASCII digits to
 * Persian ones for display.
 */
package com.lorlatia.zt.metaldetector.Methods;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens.
 */
public class Methods {

    public boolean isInternetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline just like a network that exists
        // but is not connected.
        return info != null && info.isConnected();
    }

    /** Parses text in the given pattern with English names; null when it does not match. */
    public Date StringDateToDate(String text, String pattern) {
        try {
            // Locale.US keeps month and day names in English whatever the device language. A new
            // formatter is made per call because SimpleDateFormat is not thread-safe. parse reads
            // from the start and may ignore trailing text after a match.
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Writes the digits 0 to 9 as Persian digits. */
    public String ReplaceNumber(String text) {
        StringBuilder persian = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            // Each digit is shifted by its distance from '0' onto the Persian zero, so '7' becomes
            // the Persian seven; every other character is copied unchanged.
            persian.append(c >= '0' && c <= '9' ? (char) ('۰' + c - '0') : c);
        }
        return persian.toString();
    }
}
