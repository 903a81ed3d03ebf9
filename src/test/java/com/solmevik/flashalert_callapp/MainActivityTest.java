/*
 * Launches MainActivity through the launcher intent, with or without the camera, SMS and
 * phone-state permissions, and drives its switches, check boxes and seek bars to check what goes
 * into "flash_light" and which controls become enabled. Releasing a seek bar runs a preview task
 * whose flashes the TorchCounter shadow counts; the release helper waits for that task, so the
 * counts add up across calls within one test. Other tests cover the rationale dialog, navigation
 * from the menu and a button, and the ad countdown, which is timed by idling the main looper.
 */
package com.solmevik.flashalert_callapp;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECEIVE_SMS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen, launched as the launcher launches it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TorchCounter.class)
public class MainActivityTest {
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences preferences = app.getSharedPreferences("flash_light", Context.MODE_PRIVATE);
    /**
     * Set by launch and read by view and release, so each test has to launch before using those
     * helpers.
     */
    MainActivity activity;

    @Before
    public void setUp() {
        // Only flashes and held are reset here; opened is not cleared.
        TorchCounter.flashes = 0;
        TorchCounter.held = false;
    }

    private MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Checks that the manifest resolves the launcher intent to MainActivity before the
        // activity is built.
        assertEquals(MainActivity.class.getName(), app.getPackageManager()
                .resolveActivity(launcher, 0).activityInfo.name);
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        return activity;
    }

    private MainActivity launchWithPermissions() {
        // Permissions are granted before launch so the activity's first permission check already
        // sees them.
        shadowOf(app).grantPermissions(CAMERA, RECEIVE_SMS, READ_PHONE_STATE);
        return launch();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // The cast is unchecked; asking for the wrong type fails with ClassCastException where the
        // caller assigns the result.
        return (T) activity.findViewById(id);
    }

    @Test
    public void screenOpensAndAsksForPermissionsAgainAfterADenial() {
        launch();
        assertTrue(view(R.id.swct_call) instanceof Switch);
        assertTrue(view(R.id.cb_outgoing) instanceof CheckBox);
        assertTrue(view(R.id.sb_msg_blink) instanceof SeekBar);
        // These default labels, 30 flashes and 5 blinks, are what shows when nothing has been
        // saved.
        assertEquals("Flashes Amount ( 30 )", ((TextView) view(R.id.textView3)).getText());
        assertEquals("Blink per msg ( 5 )", ((TextView) view(R.id.textView10)).getText());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] all = {CAMERA, RECEIVE_SMS, READ_PHONE_STATE};
        assertArrayEquals(all, request.requestedPermissions);

        // With a rationale due for CAMERA, a denial should lead to a dialog instead of silence.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        int denied = PackageManager.PERMISSION_DENIED;
        // One permission granted and two denied is enough to count as a denial.
        activity.onRequestPermissionsResult(request.requestCode, all,
                new int[]{PackageManager.PERMISSION_GRANTED, denied, denied});
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        // assertNotSame proves a new request was made, not the first one read again.
        assertNotSame(request, again);
        assertArrayEquals(all, again.requestedPermissions);
    }

    @Test
    public void callSwitchSavesAndSetsBothCallBoxes() {
        launchWithPermissions();
        Switch call = view(R.id.swct_call);
        CheckBox incoming = view(R.id.cb_incoming);
        CheckBox outgoing = view(R.id.cb_outgoing);

        // setChecked fires the listener, so the preference is saved at once.
        call.setChecked(true);
        assertTrue(preferences.getBoolean("switch_call", false));
        assertTrue(incoming.isChecked() && incoming.isEnabled());
        assertTrue(outgoing.isChecked() && outgoing.isEnabled());
        assertTrue(preferences.getBoolean("incoming_call", false));
        assertTrue(preferences.getBoolean("outgoing_call", false));

        call.setChecked(false);
        assertFalse(preferences.getBoolean("switch_call", true));
        // Turning the switch off both unchecks and disables the two boxes.
        assertFalse(incoming.isChecked() || incoming.isEnabled());
        assertFalse(outgoing.isChecked() || outgoing.isEnabled());
        assertFalse(preferences.getBoolean("incoming_call", true));
    }

    @Test
    public void withoutPermissionsASwitchSavesNothingAndAsksAgain() {
        launch();
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        ((Switch) view(R.id.swct_call)).setChecked(true);
        ((Switch) view(R.id.swct_msg)).setChecked(true);

        // Without permissions, not even a false value is written; the keys stay absent.
        assertFalse(preferences.contains("switch_call"));
        assertFalse(preferences.contains("switch_msg"));
        assertFalse(((CheckBox) view(R.id.cb_incoming)).isEnabled());
        // A different request object shows that toggling asked for the permissions again.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void callBoxesSaveAndEnableTheirBars() {
        // switch_call is saved before launch so the call boxes start enabled.
        preferences.edit().putBoolean("switch_call", true).commit();
        launchWithPermissions();
        CheckBox incoming = view(R.id.cb_incoming);
        CheckBox outgoing = view(R.id.cb_outgoing);

        incoming.setChecked(true);
        assertTrue(preferences.getBoolean("incoming_call", false));
        assertTrue(view(R.id.sb_incoming_amount).isEnabled());
        assertTrue(view(R.id.sb_incoming_blink).isEnabled());
        // Checking the incoming box enables only the incoming bars.
        assertFalse(view(R.id.sb_outgoing_amount).isEnabled());

        outgoing.setChecked(true);
        assertTrue(preferences.getBoolean("outgoing_call", false));
        assertTrue(view(R.id.sb_outgoing_amount).isEnabled());
        assertTrue(view(R.id.sb_outgoing_blink).isEnabled());

        incoming.setChecked(false);
        assertFalse(preferences.getBoolean("incoming_call", true));
        assertFalse(view(R.id.sb_incoming_amount).isEnabled());
        assertFalse(view(R.id.sb_incoming_blink).isEnabled());
    }

    @Test
    public void messageSwitchSavesAndEnablesItsBar() {
        launchWithPermissions();
        Switch message = view(R.id.swct_msg);
        message.setChecked(true);
        assertTrue(preferences.getBoolean("switch_msg", false));
        assertTrue(view(R.id.sb_msg_blink).isEnabled());

        message.setChecked(false);
        assertFalse(preferences.getBoolean("switch_msg", true));
        assertFalse(view(R.id.sb_msg_blink).isEnabled());
    }

    private void release(int id, int progress) throws Exception {
        SeekBar bar = view(id);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // Acts out a drag (start tracking, set progress, stop tracking), since the save and the
        // preview react to the stop.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
        AsyncTask<?, ?, ?> preview = activity.ut;
        // get blocks until the preview task has finished, so the flash counter is final when this
        // returns.
        preview.get();
    }

    @Test
    public void releasingABarSavesItAndPreviewsItsFlashes() throws Exception {
        preferences.edit().putInt("incoming_blink_progress", 0).commit();
        launchWithPermissions();

        release(R.id.sb_incoming_amount, 4);
        assertEquals("Flashes Amount ( 4 )", ((TextView) view(R.id.textView3)).getText());
        assertEquals(4, preferences.getInt("incoming_amount_progress", -1));
        // The incoming amount of 4 previews four flashes.
        assertEquals(4, TorchCounter.flashes);

        release(R.id.sb_incoming_blink, 1);
        assertEquals(1, preferences.getInt("incoming_blink_progress", -1));
        // Releasing the blink bar previews the saved amount 4 again: 4 + 4 = 8.
        assertEquals(8, TorchCounter.flashes);

        release(R.id.sb_outgoing_amount, 2);
        assertEquals("Flashes Amount ( 2 )", ((TextView) view(R.id.textView6)).getText());
        release(R.id.sb_outgoing_blink, 0);
        assertEquals(2, preferences.getInt("outgoing_amount_progress", -1));
        assertEquals(0, preferences.getInt("outgoing_blink_progress", -1));
        // Each outgoing release previews amount 2: 8 + 2 + 2 = 12.
        assertEquals(12, TorchCounter.flashes);

        release(R.id.sb_msg_blink, 3);
        assertEquals("Blink per msg ( 3 )", ((TextView) view(R.id.textView10)).getText());
        // The message bar saves under msg_amount_progress, and its preview adds 3 flashes: 12 + 3
        // = 15.
        assertEquals(3, preferences.getInt("msg_amount_progress", -1));
        assertEquals(15, TorchCounter.flashes);

        // With held set, the value is still saved, but no flash is counted, so the total stays at
        // 15.
        TorchCounter.held = true;
        release(R.id.sb_msg_blink, 2);
        TorchCounter.held = false;
        assertEquals(2, preferences.getInt("msg_amount_progress", -1));
        assertEquals(15, TorchCounter.flashes);
    }

    @Test
    public void aBarAtZeroIsLabelledOneAndFlashesOnce() throws Exception {
        preferences.edit().putInt("incoming_blink_progress", 0).commit();
        launchWithPermissions();
        // A progress of 0 is labelled 1 and previews a single flash.
        release(R.id.sb_incoming_amount, 0);
        assertEquals("Flashes Amount ( 1 )", ((TextView) view(R.id.textView3)).getText());
        assertEquals(1, TorchCounter.flashes);
    }

    @Test
    public void menuItemAndButtonOpenTheModeScreen() {
        launch();
        shadowOf(activity).clickMenuItem(R.id.menu_setting);
        assertEquals(ModeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        view(R.id.button1).performClick();
        assertEquals(ModeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adCountdownRunsThenRestarts() {
        launch();
        TextView countdown = view(R.id.wait_seconds_homeactivity);
        assertTrue(countdown.getText().toString().matches("Ads will show in \\d seconds\\."));
        // The header ad sits above the countdown, and the footer ad ends at its parent's bottom
        // edge, inside the padding.
        assertTrue(view(R.id.adView_mainheader).getTop() < countdown.getTop());
        View footer = view(R.id.adView_mainfotter);
        View screen = (View) footer.getParent();
        assertEquals(screen.getHeight() - screen.getPaddingBottom(), footer.getBottom());

        // After 7 s the countdown is hidden; 10 s later it shows again, which shows it restarts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(View.GONE, countdown.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, countdown.getVisibility());
    }

    @Test
    public void adCountdownWaitsWhileEitherScreenIsPaused() {
        // Both screens are built at once to check that each one's countdown waits while that
        // screen is paused.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class)
                .setup();
        ActivityController<ModeActivity> mode = Robolectric.buildActivity(ModeActivity.class)
                .setup();
        View mainCountdown = main.get().findViewById(R.id.wait_seconds_homeactivity);
        View modeCountdown = mode.get().findViewById(R.id.wait_seconds_homeactivity);

        main.pause();
        mode.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // While paused, 7 s pass without hiding either countdown.
        assertEquals(View.VISIBLE, mainCountdown.getVisibility());
        assertEquals(View.VISIBLE, modeCountdown.getVisibility());

        main.resume();
        mode.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(View.GONE, mainCountdown.getVisibility());
        assertEquals(View.GONE, modeCountdown.getVisibility());
    }
}
