/*
 * Starts StandInServer at the app's ad_domain before each test and tears down every launched
 * activity afterwards. The helpers read screens the way a user sees them: drawer rows by title,
 * dialogs by fragment tag, and messages through android.R.id.message. Network replies come back on
 * other threads, so waitUntil mixes real sleeps with main-looper time. signIn chains the whole
 * login flow and returns only once MainActivity shows the signed-in state.
 */
package com.lorlatia.zt.metaldetector;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Starts the app as the manifest does, with the server stand-in and a magnetometer. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    final Context context = RuntimeEnvironment.getApplication();
    final SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    /**
     * A single shadow magnetometer, also used as the source of the events that read sends.
     */
    final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    /**
     * Every controller that launch creates, kept so stopActivities can end each of them.
     */
    final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // The device's clock: the app's "today" is this machine's date, as the server's is.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        StandInServer.start(context.getString(R.string.ad_domain));
    }

    @After
    public void stopActivities() {
        // Activities still running are taken through pause, stop and destroy, so their lifecycle
        // ends inside the test that started them.
        for (ActivityController<MainActivity> controller : started) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    MainActivity launch(boolean withMagnetometer) {
        // The sensor is added only if none is registered, since SensorManager keeps it across
        // launches within a test.
        if (withMagnetometer && sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) == null) {
            shadowOf(sensors).addSensor(magnetometer);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    void read(float x, float y, float z) throws InterruptedException {
        // The 30 ms pause gives each event a later nanoTime timestamp than the one before.
        Thread.sleep(30);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer)
                .setValues(new float[]{x, y, z}).setTimestamp(System.nanoTime()).build());
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds, each a 10 ms real sleep so background threads can finish and 10 ms
        // of looper time so posted callbacks run. That is about five seconds before the final
        // assert fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(condition.getAsBoolean());
    }

    static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField searches only the owner's own class, not its superclasses;
        // setAccessible lets private fields be read.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The ids of the drawer rows shown, in order. */
    static List<Integer> menuIds(MainActivity activity) {
        // The RecyclerView creates child rows only after measure and layout; a height of 2000
        // pixels leaves room for every row to be laid out.
        activity.mDrawerList.measure(0, 0);
        activity.mDrawerList.layout(0, 0, 600, 2000);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < activity.mDrawerList.getChildCount(); i++) {
            String title = ((TextView) activity.mDrawerList.getChildAt(i).findViewById(R.id.panelTitle)).getText().toString();
            // Rows show only titles, so each title is matched against all three menus; an id
            // already in the list is not added again.
            for (List<Classes.PanelItem> menu : List.of(activity.firstPanelItems, activity.mainPanelItems, activity.proPanelItems)) {
                for (Classes.PanelItem item : menu) {
                    if (item.title.equals(title) && !ids.contains(item.id)) {
                        ids.add(item.id);
                    }
                }
            }
        }
        return ids;
    }

    static void clickMenu(MainActivity activity, int id) {
        // Rows follow menuIds order, so an id's index there is its child index in the
        // RecyclerView.
        int row = menuIds(activity).indexOf(id);
        if (row < 0) {
            fail("no menu row " + id);
        }
        activity.mDrawerList.getChildAt(row).performClick();
        idle();
    }

    static AlertDialog dialog(MainActivity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null when no fragment has the tag; the cast assumes every tagged dialog is an
        // AlertDialog, as ConsentDialog.Build makes.
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** Signs in through the menu's Login and the login screen, as a user would. */
    void signIn(MainActivity activity, String email) throws InterruptedException {
        clickMenu(activity, 0);
        // MainActivity starts login for a result; the recorded intent is used both to build
        // LoginActivity and to route the result back.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
        ((TextView) login.findViewById(R.id.loginEmail)).setText(email);
        ((TextView) login.findViewById(R.id.loginPassword)).setText("secret");
        login.findViewById(R.id.loginBtn).performClick();
        // The login finishes only after the server's reply arrives, so this waits instead of
        // checking once.
        waitUntil(login::isFinishing);
        // Passes the login screen's result code and intent to MainActivity as the result of that
        // request.
        shadowOf(activity).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // Sign-in counts as complete only when the profile shows the e-mail, logout row 8 is
        // present and the status preference reads ok.
        waitUntil(() -> activity.profileEmail.getText().toString().equals(email) && menuIds(activity).contains(8)
                && PreferenceManager.getDefaultSharedPreferences(activity).getString("status", "").equals("ok"));
    }
}
