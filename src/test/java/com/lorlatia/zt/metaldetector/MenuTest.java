/*
 * Tests the drawer menu and what each entry opens. It clicks MainActivity's own views and reads
 * its fields, then asserts on dialogs, started intents, toasts, fragments and the fragment
 * container. Each test starts from launch(true) and lets queued main-thread work run, through
 * idle, settle or waitUntil, before it asserts.
 */
package com.lorlatia.zt.metaldetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 5 to 8 and 14: drawer, help, about, share, other apps. */
public class MenuTest extends AppTestBase {

    @Test
    public void menuButtonOpensAndClosesTheDrawer() {
        MainActivity activity = launch(true);
        // The drawer slides rather than jumping, so settle runs the slide to its end before each
        // check.
        activity.menuBtn.performClick();
        settle(activity);
        assertTrue(activity.mDrawerLayout.isDrawerOpen(activity.mDrawerHolder));
        activity.menuBtn.performClick();
        settle(activity);
        assertFalse(activity.mDrawerLayout.isDrawerOpen(activity.mDrawerHolder));
    }

    @Test
    public void helpButtonOpensTheDialogAndHelpItemTheScreen() {
        MainActivity activity = launch(true);
        activity.helpBtn.performClick();
        idle();
        assertEquals(context.getString(R.string.help_text), message(dialog(activity, "helpDialog")));
        // The numbers given to clickMenu are entry ids, not positions. MeterTest finds the ids 0,
        // 1, 2, 6, 10, 3 and 13, and 10 and 13 are larger than the seven positions.
        clickMenu(activity, 2);
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutPausesBeepsAndTheMenuButtonReturnsHome() throws Exception {
        MainActivity activity = launch(true);
        SoundPool pool = (SoundPool) field(activity, "soundPool");
        clickMenu(activity, 3);
        assertTrue(activity.aboutFragment.isVisible());
        // Clearing first means only plays inside the next 3 s count. At the meter's intervals of
        // 1000 ms or less, several beeps would fall in that window, so finding none shows that
        // beeping is paused.
        shadowOf(pool).clearPlayed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.beep));

        activity.menuBtn.performClick();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.fragmentContainer).getVisibility());
        assertFalse(activity.mDrawerLayout.isDrawerOpen(activity.mDrawerHolder));
        // The record was cleared before the silent 3 s, so any play found now came after the menu
        // button returned to the home page.
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.beep));
    }

    @Test
    public void shareShowsToastAndChooserWithTheLink() {
        MainActivity activity = launch(true);
        clickMenu(activity, 10);
        assertEquals(context.getString(R.string.share_friends), ShadowToast.getTextOfLatestToast());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/app/com.lorlatia.zt.metaldetector"));
    }

    @Test
    public void otherAppsOpensCategoriesThenAppsAndBackReturns() throws Exception {
        MainActivity activity = launch(true);
        // Waits for the three categories and the dot instead of asserting them at once, since they
        // may not be set yet when launch returns.
        waitUntil(() -> activity.appCategories.size() == 3 && activity.showDot);
        clickMenu(activity, 13);
        assertEquals(3, list(activity.appHomeFragment).getCount());
        waitUntil(() -> !activity.showDot && activity.menuIcon.getVisibility() == View.GONE);

        // Position 1 with id 1 picks the second category. The clicked view is passed as null.
        list(activity.appHomeFragment).performItemClick(null, 1, 1);
        idle();
        waitUntil(() -> list(activity.appListFragment).getCount() == 2);
        assertTrue(activity.appListFragment.isVisible());

        ((ViewGroup) activity.appListFragment.getView()).getChildAt(0).performClick();
        idle();
        assertTrue(activity.appHomeFragment.isVisible());
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.fragmentContainer).getVisibility());
    }

    /**
     * Both pages are taken to hold their ListView as the second child of the root view; any other
     * layout makes the cast throw.
     */
    private static ListView list(Fragment page) {
        return (ListView) ((ViewGroup) page.getView()).getChildAt(1);
    }

    /** Runs the drawer's slide, which moves on as it is drawn. */
    private static void settle(MainActivity activity) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Fifty steps of 20 ms run one second of looper time, with a draw after each step.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }
}
