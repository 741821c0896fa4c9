/*
 * Drives MainActivity and LoginActivity as a user would, with StandInServer answering the
 * requests. Tests sign in through signIn, reach screens through clickMenu or a direct
 * MainMenuClick, and read results from menuIds, dialog messages, toasts, the database and the
 * default preferences. Menu ids used: 0 login, 6 remove ads, 7 extend, 8 logout. noNetwork clears
 * the active network so Methods.isInternetAvailable returns false. Server replies come back on
 * other threads, so assertions that depend on them go through waitUntil.
 */
package com.lorlatia.zt.metaldetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.lorlatia.zt.metaldetector.Database.DataBaseHelper;
import com.spournasseh.calendartool.CalendarTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;

import standin.StandInServer;

/** Jobs 9 to 13: login, subscription check, remove ads, extension, logout. */
public class AccountTest extends AppTestBase {

    /**
     * The same default preferences the app writes: price, currency, EMAIL_VALID and status.
     */
    private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

    private void noNetwork() {
        // With no active network, isInternetAvailable sees null and reports offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsTheServersRefusal() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.loginBtn).performClick();
        // The first press has both fields empty, so no request is sent and only the empty_fields
        // toast appears.
        assertEquals(context.getString(R.string.empty_fields), ShadowToast.getTextOfLatestToast());
        ((TextView) login.findViewById(R.id.loginEmail)).setText("not-an-email");
        ((TextView) login.findViewById(R.id.loginPassword)).setText("secret");
        login.findViewById(R.id.loginBtn).performClick();
        // The text is the server's refusal message, shown as is by OnLoginReply; the screen stays
        // open and nothing is stored.
        waitUntil(() -> "ایمیل یا رمز عبور نادرست است".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(new DataBaseHelper(context).getUser());
    }

    @Test
    public void loginShowsTheUserUnpaidAndLogoutClearsIt() throws Exception {
        MainActivity activity = launch(true);
        signIn(activity, "sara@example.com");
        assertEquals("sara", activity.profileUsername.getText().toString());
        // Once signed in, login row 0 is gone and logout row 8 comes last; 6 stays because the
        // user has not paid.
        assertEquals(Arrays.asList(1, 2, 6, 10, 3, 13, 8), menuIds(activity));
        assertEquals(View.VISIBLE, activity.adHolder.getVisibility());
        assertEquals("sara@example.com", new DataBaseHelper(context).getUser().getUsermail());

        clickMenu(activity, 8);
        press(dialog(activity, "consentDialog"), AlertDialog.BUTTON_POSITIVE);
        assertNull(new DataBaseHelper(context).getUser());
        // Logout also stores an empty price, so a later offer would show no price.
        assertEquals("", pref.getString("price", null));
        // Logout restores the logged-out menu, with row 0 back at the top.
        assertEquals(Arrays.asList(0, 1, 2, 6, 10, 3, 13), menuIds(activity));
        assertEquals(View.GONE, activity.profileLoggedInHolder.getVisibility());
    }

    @Test
    public void loginWithoutNetworkOffersToTryAgain() {
        MainActivity activity = launch(true);
        noNetwork();
        clickMenu(activity, 0);
        assertEquals(context.getString(R.string.no_internet_desc), message(dialog(activity, "consentDialog")));
        // Without a network, the login screen is not started at all; only the dialog appears.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void paidUserGetsTheAdFreeMenuExpiryDateAndDialog() throws Exception {
        // 3 * 86400000 ms is three days ahead, which the expire dialog must show as 3.
        StandInServer.markPaid("reza@example.com", new Date(System.currentTimeMillis() + 3 * 86400000L));
        MainActivity activity = launch(true);
        signIn(activity, "reza@example.com");
        waitUntil(() -> dialog(activity, "expireDialog") != null);
        // A paid user gets extend row 7 in place of remove-ads row 6, and the ad holder is hidden.
        assertEquals(Arrays.asList(1, 2, 7, 10, 3, 13, 8), menuIds(activity));
        assertEquals(View.GONE, activity.adHolder.getVisibility());
        // The expiry date appears in Persian digits in a four-two-two digit pattern.
        assertTrue(activity.profileValidated.getText().toString().matches(".*[۰-۹]{4}/[۰-۹]{2}/[۰-۹]{2}.*"));
        assertEquals(context.getString(R.string.expire_text, 3), message(dialog(activity, "expireDialog")));
    }

    @Test
    public void aTokenTheServerDoesNotKnowLogsTheUserOut() throws Exception {
        // A user with a token the server does not recognise is stored before launch, as if left
        // from an earlier session.
        new DataBaseHelper(context).insertUser(new Classes().new User("old@example.com", "old", "unknown-token"));
        MainActivity activity = launch(true);
        // The stored user is shown at once; the server check then removes it, and the test waits
        // for that.
        assertEquals("old@example.com", activity.profileEmail.getText().toString());
        waitUntil(() -> new DataBaseHelper(context).getUser() == null);
        assertEquals(Arrays.asList(0, 1, 2, 6, 10, 3, 13), menuIds(activity));
    }

    @Test
    public void aNetworkReconnectAfterTheFirstChecksAgain() throws Exception {
        MainActivity activity = launch(true);
        signIn(activity, "nima@example.com");
        // The server marks this user paid only after sign-in, so the paid menu can come only from
        // a later check.
        StandInServer.markPaid("nima@example.com", new Date(System.currentTimeMillis() + 30 * 86400000L));
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        for (int i = 0; i < 2; i++) {
            // The connectivity broadcast is sent twice, so the check that turns on row 7 must come
            // from a reconnect after the first one.
            context.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE").putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, connected));
        }
        waitUntil(() -> menuIds(activity).contains(7));
    }

    @Test
    public void calendarConvertsToTheIranianCalendar() {
        CalendarTool nowruz = new CalendarTool();
        nowruz.setGregorianDate(2024, 3, 20);
        // A Gregorian date converts to its Iranian form, written with two-digit month and day.
        assertEquals("1403/01/01", nowruz.getIranianStringShort());
        // dateDifferenceInDays returns the first date minus the second in days: seven days later
        // gives 7, one day earlier gives -1.
        assertEquals(7, nowruz.dateDifferenceInDays("1403/1/8", nowruz.getIranianDate()));
        assertEquals(-1, nowruz.dateDifferenceInDays("1402/12/29", "1403/1/1"));
    }

    @Test
    public void removeAdsAndExtendNeedTheNetwork() {
        MainActivity activity = launch(true);
        noNetwork();
        // MainMenuClick is called directly because row 7 is not in a logged-out menu, so clickMenu
        // would fail for it.
        activity.MainMenuClick(6);
        idle();
        assertEquals(context.getString(R.string.no_internet_remove), message(dialog(activity, "noNetDialog")));
        // The first dialog is closed before the second is opened, which then shows the extension
        // text (message 1).
        press(dialog(activity, "noNetDialog"), AlertDialog.BUTTON_POSITIVE);
        activity.MainMenuClick(7);
        idle();
        assertEquals(context.getString(R.string.no_internet_extend), message(dialog(activity, "noNetDialog")));
    }

    @Test
    public void removeAdsLoggedOutLeadsToTheLoginScreen() {
        MainActivity activity = launch(true);
        clickMenu(activity, 6);
        // The Login button of LoginRegisterDialog leads to OpenLoginActivity, which starts
        // LoginActivity.
        press(dialog(activity, "loginRegisterDialog"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removeAdsAsksForValidationOrAPrice() throws Exception {
        MainActivity activity = launch(true);
        signIn(activity, "mina@example.com");
        // EMAIL_VALID "4" brings the e-mail validation request in place of the offer.
        pref.edit().putString("EMAIL_VALID", "4").commit();
        clickMenu(activity, 6);
        assertEquals(context.getString(R.string.validate_email_text), message(dialog(activity, "consentDialog")));
        // With EMAIL_VALID "1" and a price of "0", the result is an error toast instead of an
        // offer.
        pref.edit().putString("EMAIL_VALID", "1").putString("price", "0").commit();
        clickMenu(activity, 6);
        assertEquals(context.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchaseAndExtensionAreAnsweredUnpaid() throws Exception {
        MainActivity activity = launch(true);
        signIn(activity, "ali@example.com");
        clickMenu(activity, 6);
        // The price comes from the preferences filled by the subscription check, through
        // PreRegisterDialog.Offer.
        assertTrue(message(dialog(activity, "preRegisterDialog")).contains("50000"));
        press(dialog(activity, "preRegisterDialog"), AlertDialog.BUTTON_POSITIVE);
        // waitUntil polls until the server's reply replaces the sending text.
        waitUntil(() -> message(dialog(activity, "registerDialog")).equals(context.getString(R.string.unpaid)));
        // An unpaid answer leaves the ads shown.
        assertEquals(View.VISIBLE, activity.adHolder.getVisibility());

        // Row 7 is not in an unpaid user's menu, so the extension is opened by id.
        activity.MainMenuClick(7);
        idle();
        press(dialog(activity, "preExtendDialog"), AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> message(dialog(activity, "extendDialog")).equals(context.getString(R.string.unpaid)));
    }
}
