/*
 * Tests the meter page: how one magnetometer reading sets the number, its text, the bar, the
 * chart, the band colour and the beep interval. It also covers how the sound button drives and
 * stores beeping, and how stopping, a missing sensor, back presses and the ads preference affect
 * MainActivity. Beeps are counted on the shadow SoundPool while the main looper's clock moves on,
 * so the counts follow the interval left by the last reading.
 */
package com.lorlatia.zt.metaldetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.LayerDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** Jobs 1 to 4, 15 and 16: start, meter, sound, no magnetometer, back, ads. */
public class MeterTest extends AppTestBase {

    @Test
    public void startsOnTheMeterPage() throws Exception {
        MainActivity activity = launch(true);
        assertEquals(View.GONE, activity.findViewById(R.id.fragmentContainer).getVisibility());
        assertFalse(activity.mDrawerLayout.isDrawerOpen(activity.mDrawerHolder));
        assertEquals(View.VISIBLE, activity.adHolder.getVisibility());
        // The asserted order is not sorted: 3 comes after 10.
        assertEquals(Arrays.asList(0, 1, 2, 6, 10, 3, 13), menuIds(activity));
        // The recommendation list has not been seen yet, so the dot shows.
        waitUntil(() -> activity.menuIcon.getVisibility() == View.VISIBLE);
    }

    @Test
    public void eachReadingSetsTextBarChartAndBand() throws Exception {
        MainActivity activity = launch(true);
        ProgressBar bar = activity.findViewById(R.id.meterProgress);
        // x, y, z, whole number, "#.00" text, bar value (the plotted value), band colour, interval
        Object[][] cases = {
                {3f, 4f, 0f, "5", "5.00", 5, R.color.blue, 1000},
                {27f, 36f, 0f, "45", "45.00", 225, R.color.green, 800},
                {48f, 64f, 0f, "80", "80.00", 330, R.color.orange, 600},
                {60f, 80f, 0f, "100", "100.00", 350, R.color.red, 400}};
        for (int i = 0; i < cases.length; i++) {
            Object[] c = cases[i];
            // Each x, y pair is 3, 4 scaled up, so the expected number is the vector length. For
            // example, 27 and 36 give √(729 + 1296) = 45, shown whole as 45 and as 45.00 µT, while
            // the bar expects 225, the plotted value.
            read((float) c[0], (float) c[1], (float) c[2]);
            assertEquals(c[3], ((TextView) activity.findViewById(R.id.meterValue)).getText().toString());
            assertEquals(c[4] + " µT", ((TextView) activity.findViewById(R.id.meterCompleteValue)).getText().toString());
            assertEquals(c[5], bar.getProgress());
            // The chart gains one entry per reading, so after case i it holds i + 1 entries.
            assertEquals(i + 1, ((LineChart) activity.findViewById(R.id.chart)).getData().getEntryCount());
            // PorterDuffColorFilter instances are equal when their colour and mode match, so a new
            // filter can be compared with the one set on each layer.
            PorterDuffColorFilter band = new PorterDuffColorFilter(ContextCompat.getColor(activity, (int) c[6]), PorterDuff.Mode.SRC_IN);
            assertEquals(band, ((LayerDrawable) bar.getProgressDrawable()).findDrawableByLayerId(R.id.progressColor).getColorFilter());
            assertEquals(band, ((LayerDrawable) activity.findViewById(R.id.meterPulse).getBackground()).findDrawableByLayerId(R.id.pulseColor).getColorFilter());
            // field returns a boxed Integer, which equals the Integer in the table.
            assertEquals(c[7], field(activity, "interval"));
        }
    }

    @Test
    public void soundButtonStopsAndRestartsBeepsAndIsRemembered() throws Exception {
        MainActivity activity = launch(true);
        // At one beep per 700 ms, 3000 ms holds four or five beeps, hence the check for at least
        // four.
        assertTrue(beepsIn(activity, 3000) >= 4);
        // Off and on again before the next beep: still one beep every 700 ms.
        activity.findViewById(R.id.meterSoundBtn).performClick();
        activity.findViewById(R.id.meterSoundBtn).performClick();
        // Five beeps means the schedule kept its phase. Beeps at offsets up to 200 ms, plus 4 ×
        // 700 = 2800, all fall within 3000 ms.
        assertEquals(5, beepsIn(activity, 3000));
        activity.findViewById(R.id.meterSoundBtn).performClick();
        // A third click leaves the sound off, so no beep plays in 3 s, and the choice is stored
        // under SOUND_ON.
        assertEquals(0, beepsIn(activity, 3000));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SOUND_ON", true));

        // A new launch reads the same default preferences, so it starts silent.
        MainActivity restarted = launch(true);
        assertEquals(0, beepsIn(restarted, 3000));
        restarted.findViewById(R.id.meterSoundBtn).performClick();
        // Zero looper time still runs work that is already due, so one beep here shows that
        // turning the sound on plays at once.
        assertEquals(1, beepsIn(restarted, 0));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SOUND_ON", false));
    }

    /**
     * Clears the record, moves the main looper's clock on by millis so that posted beeps run, then
     * counts the beep plays in that span.
     */
    private static int beepsIn(MainActivity activity, long millis) throws Exception {
        SoundPool pool = (SoundPool) field(activity, "soundPool");
        shadowOf(pool).clearPlayed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return shadowOf(pool).getResourcePlaybacks(R.raw.beep).size();
    }

    @Test
    public void stoppingReleasesTheWakeLockAndDestroyingEndsThePlotThread() throws Exception {
        MainActivity activity = launch(true);
        ActivityController<MainActivity> controller = started.get(0);
        // This is the lock taken during launch; it must be released on stop and held again after
        // resume.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        Thread plot = (Thread) field(activity, "thread");
        controller.pause().stop();
        assertFalse(lock.isHeld());
        controller.start().resume();
        assertTrue(lock.isHeld());
        controller.pause().stop().destroy();
        // join waits at most one second, so a plot thread that never ends fails the check below
        // instead of hanging the run.
        plot.join(1000);
        assertFalse(plot.isAlive());
    }

    @Test
    public void withoutMagnetometerTheDialogClosesTheApp() throws Exception {
        MainActivity activity = launch(false);
        // Sound off and on again: nothing to play, and no crash.
        activity.findViewById(R.id.meterSoundBtn).performClick();
        activity.findViewById(R.id.meterSoundBtn).performClick();
        idle();
        AlertDialog dialog = dialog(activity, "consentDialog");
        assertEquals(context.getString(R.string.no_sensor_desc), message(dialog));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backTwiceOnHomeClosesTheApp() throws Exception {
        MainActivity activity = launch(true);
        // The first back press only shows a toast; the second, with no time passed in between,
        // finishes the activity.
        activity.onBackPressed();
        assertEquals(context.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adViewFollowsThePreferenceAndTheBroadcast() throws Exception {
        MainActivity activity = launch(true);
        // commit() stores the new value before the broadcast goes out. setPackage keeps the
        // broadcast inside this app, and idle() lets the main looper deliver it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ads", "0").commit();
        context.sendBroadcast(new Intent("ads").setPackage(context.getPackageName()));
        idle();
        assertEquals(View.GONE, activity.adHolder.getVisibility());
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ads", "1").commit();
        context.sendBroadcast(new Intent("ads").setPackage(context.getPackageName()));
        idle();
        assertEquals(View.VISIBLE, activity.adHolder.getVisibility());
    }
}
