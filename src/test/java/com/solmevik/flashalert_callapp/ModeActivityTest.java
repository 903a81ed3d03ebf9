/*
 * Opens ModeActivity with all three permissions granted. It checks how the ringer-mode boxes map
 * to preference keys, what the rate, more-apps, share and close buttons do with and without an
 * active network, and that both the up arrow and back finish the screen. What the buttons did is
 * read from Robolectric's dialog, toast and started-activity records.
 */
package com.solmevik.flashalert_callapp;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECEIVE_SMS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mode screen: its ringer-mode boxes, its buttons, and up and back.
 */
@RunWith(RobolectricTestRunner.class)
public class ModeActivityTest {
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences preferences = app.getSharedPreferences("flash_light", Context.MODE_PRIVATE);

    @Before
    public void grantPermissions() {
        // Granted before every test, so opening the screen never stops at a permission request.
        shadowOf(app).grantPermissions(CAMERA, RECEIVE_SMS, READ_PHONE_STATE);
    }

    private ModeActivity open() {
        return Robolectric.buildActivity(ModeActivity.class).setup().get();
    }

    @Test
    public void ringerModeBoxesAreRestoredAndSaved() {
        // Only "1" and till_disconnect are stored. The normal and silent boxes still open checked,
        // which shows that absent keys display as checked.
        preferences.edit().putBoolean("1", false).putBoolean("till_disconnect", true).commit();
        ModeActivity mode = open();
        CheckBox normal = mode.findViewById(R.id.cb_normal);
        CheckBox vibrate = mode.findViewById(R.id.cb_vibrate);
        CheckBox silent = mode.findViewById(R.id.cb_silent);
        CheckBox tillDisconnect = mode.findViewById(R.id.cb_till_disconnect);
        assertTrue(normal.isChecked() && silent.isChecked() && tillDisconnect.isChecked());
        assertFalse(vibrate.isChecked());

        normal.setChecked(false);
        vibrate.setChecked(true);
        silent.setChecked(false);
        tillDisconnect.setChecked(false);
        // The boxes save under "2" for normal, "1" for vibrate and "0" for silent.
        assertFalse(preferences.getBoolean("2", true));
        assertTrue(preferences.getBoolean("1", false));
        assertFalse(preferences.getBoolean("0", true));
        assertFalse(preferences.getBoolean("till_disconnect", true));
    }

    @Test
    public void buttonsReachTheirActionsWithANetwork() {
        ModeActivity mode = open();
        mode.findViewById(R.id.rateus).performClick();
        // With a network, rate us shows an AlertDialog at once.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        mode.findViewById(R.id.more_apps).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        // More apps opens a store search for the publisher through the market: URI.
        assertEquals("market://search?q=pub:SolmeVikDeveloper", store.getDataString());

        mode.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the ACTION_SEND intent in EXTRA_INTENT, so the share text is read
        // from inside it.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + app.getPackageName()));

        mode.findViewById(R.id.close).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        // With a network, close neither starts anything nor finishes the screen.
        assertFalse(mode.isFinishing());
    }

    @Test
    public void withoutANetworkButtonsOnlyShowTheToast() {
        ModeActivity mode = open();
        // Clears the dialogs recorded during setup so that the null check at the end sees only
        // what the clicks produced.
        ShadowDialog.reset();
        ConnectivityManager connectivity = (ConnectivityManager) app
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, isNetConnected returns false for every button.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        int[] buttons = {R.id.rateus, R.id.more_apps, R.id.share, R.id.close};
        for (int button : buttons) {
            mode.findViewById(button).performClick();
            assertEquals("Network not available. Please check your network settings and try again.",
                    ShadowToast.getTextOfLatestToast());
        }
        // Exactly one toast per button, four in all, and nothing else happens.
        assertEquals(buttons.length, ShadowToast.shownToastCount());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void upArrowAndBackLeaveTheScreen() {
        ActivityController<ModeActivity> controller = Robolectric.buildActivity(ModeActivity.class)
                .setup();
        ModeActivity mode = controller.get();
        ActionBar bar = mode.getSupportActionBar();
        // The up arrow is switched on in the action bar's display options.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Selecting home is reported as handled and finishes the screen.
        assertTrue(mode.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(mode.isFinishing());

        ModeActivity other = open();
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }
}
