/*
 * Checks when the rating dialog appears, against a real clock, on the app's first screen and on
 * the mode screen. Each start builds a fresh activity through Robolectric and hands back whatever
 * dialog it showed, or null. Moving the stored first-start time backwards stands in for days
 * passing. Start counts carry over between starts because the "flash_light" preferences persist
 * within a test, so the order of starts matters.
 */
package com.solmevik.flashalert_callapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECEIVE_SMS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * RateThisApp's dialog on the start of either screen, with Config(3, 5).
 */
@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {
    /**
     * One day in milliseconds, 86,400,000; being a long, it keeps days * DAY from overflowing int,
     * since 30 days is 2,592,000,000.
     */
    static final long DAY = 24L * 60 * 60 * 1000;
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences preferences = app.getSharedPreferences("flash_light", Context.MODE_PRIVATE);
    Activity screen;

    @Before
    public void grantPermissions() {
        // Runs before each test, so every screen starts with camera, SMS and phone-state
        // permissions already granted.
        shadowOf(app).grantPermissions(CAMERA, RECEIVE_SMS, READ_PHONE_STATE);
    }

    private AlertDialog start(Class<? extends Activity> screenClass) {
        // Clears the last shown dialog, so a start that shows none returns null rather than an
        // earlier start's dialog.
        ShadowDialog.reset();
        screen = Robolectric.buildActivity(screenClass).setup().get();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void firstStartDaysAgo(int days) {
        // commit writes synchronously, so the next start already reads the earlier time.
        preferences.edit().putLong("rate_first_start", System.currentTimeMillis() - days * DAY)
                .commit();
    }

    private void choose(int button) {
        AlertDialog dialog = start(MainActivity.class);
        dialog.getButton(button).performClick();
        // Runs the work the click posted to the main looper before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dialogShowsOnceBothCriteriaAreMet() {
        assertNull(start(MainActivity.class));
        firstStartDaysAgo(3);
        // Starts two to four; with the first, this makes four starts in all, none showing a
        // dialog.
        for (int launch = 2; launch < 5; launch++) {
            assertNull(start(MainActivity.class));
        }
        assertTrue(start(ModeActivity.class).isShowing());
        // Exactly one dialog was shown across all five starts.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void laterStartsTheCountAgainAndNoThanksStopsAsking() {
        firstStartDaysAgo(3);
        for (int launch = 1; launch < 5; launch++) {
            start(MainActivity.class);
        }
        choose(DialogInterface.BUTTON_NEUTRAL);
        for (int launch = 1; launch <= 5; launch++) {
            assertNull(start(MainActivity.class));
        }

        firstStartDaysAgo(3);
        // The dialog must show here, or getButton fails on null.
        choose(DialogInterface.BUTTON_NEGATIVE);
        firstStartDaysAgo(30);
        // Thirty days later still no dialog, so "no thanks" is final.
        assertNull(start(MainActivity.class));
    }

    @Test
    public void rateNowOpensTheStorePageAndStopsAsking() {
        firstStartDaysAgo(3);
        for (int launch = 1; launch < 5; launch++) {
            start(MainActivity.class);
        }
        choose(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(screen).getNextStartedActivity().getDataString());

        assertNull(start(MainActivity.class));
    }
}
