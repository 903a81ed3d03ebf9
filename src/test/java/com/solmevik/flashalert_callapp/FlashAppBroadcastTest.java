/*
 * Sends the real phone-state, outgoing-call and SMS broadcasts through the application under
 * Robolectric. It then reads the shadow application's queues of started and stopped services to
 * see which service the receiver declared in the manifest starts or stops, and with which extras.
 * Settings go into the same "flash_light" preferences through a shared editor before each send.
 * The queues hand back intents in the order they were produced, so each test's assertions follow
 * its sends step by step.
 */
package com.solmevik.flashalert_callapp;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Broadcasts sent through the application reach the receiver that the manifest declares.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashAppBroadcastTest {
    /**
     * JUnit builds a new instance for each test method, so these fields, and the editor's pending
     * changes, are never shared between tests.
     */
    Application app = RuntimeEnvironment.getApplication();
    ShadowApplication shadowApp = shadowOf(app);
    SharedPreferences.Editor editor = app.getSharedPreferences("flash_light",
            Context.MODE_PRIVATE).edit();

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast before the test reads the queues; without
        // it, the start or stop might not be queued yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The state extra carries one of the TelephonyManager state strings, which is what tells
     * ringing, off-hook and idle apart.
     */
    private static Intent phoneState(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state);
    }

    /**
     * Only the action is set and no message data is attached, so this checks the receiver's
     * reaction to the action alone.
     */
    private static Intent sms() {
        return new Intent("android.provider.Telephony.SMS_RECEIVED");
    }

    @Test
    public void callsAndMessagesStartAndStopTheServices() {
        // Each setting gets a distinct number (7, 8, 9, 10, 2), so every asserted extra can be
        // traced back to exactly one preference key.
        editor.putBoolean("switch_call", true).putBoolean("incoming_call", true)
                .putBoolean("outgoing_call", true).putBoolean("switch_msg", true)
                .putInt("incoming_amount_progress", 7).putInt("incoming_blink_progress", 8)
                .putInt("outgoing_amount_progress", 9).putInt("outgoing_blink_progress", 10)
                .putInt("msg_amount_progress", 2).commit();

        send(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        Intent ringing = shadowApp.getNextStartedService();
        assertEquals(FlashAppService.class.getName(), ringing.getComponent().getClassName());
        // A ringing call is expected to start the service with indication 0.
        assertEquals(0, ringing.getIntExtra("indication", -1));
        assertEquals(7, ringing.getIntExtra("inc_amount", -1));
        assertEquals(8, ringing.getIntExtra("inc_blink", -1));

        // Without till_disconnect, answering the call stops the flashing service.
        send(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK));
        assertEquals(FlashAppService.class.getName(),
                shadowApp.getNextStoppedService().getComponent().getClassName());

        // The outgoing service reuses the extra names inc_amount and inc_blink, but its values
        // come from the outgoing_* keys: 9 and 10.
        send(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        Intent outgoing = shadowApp.getNextStartedService();
        assertEquals(OutgoingService.class.getName(), outgoing.getComponent().getClassName());
        assertEquals(9, outgoing.getIntExtra("inc_amount", -1));
        assertEquals(10, outgoing.getIntExtra("inc_blink", -1));

        // Going idle is expected to queue two stops, FlashAppService first and OutgoingService
        // second.
        send(phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        assertEquals(FlashAppService.class.getName(),
                shadowApp.getNextStoppedService().getComponent().getClassName());
        assertEquals(OutgoingService.class.getName(),
                shadowApp.getNextStoppedService().getComponent().getClassName());

        send(sms());
        Intent message = shadowApp.getNextStartedService();
        assertEquals(FlashAppService.class.getName(), message.getComponent().getClassName());
        assertEquals(2, message.getIntExtra("inc_amount", -1));
        // The message intent takes its amount 2 from msg_amount_progress, while its blink 8 comes
        // from incoming_blink_progress, because no separate message blink key is set.
        assertEquals(8, message.getIntExtra("inc_blink", -1));
    }

    @Test
    public void nothingStartsWhenTheRingerModeOrTheSwitchesForbidIt() {
        // The ringer mode is normal, key "2".
        editor.putBoolean("switch_call", true).putBoolean("incoming_call", true)
                .putBoolean("outgoing_call", true).putBoolean("switch_msg", true)
                .putBoolean("2", false).commit();
        // In this first phase only the ringer-mode key blocks the alerts; both switches are on.
        send(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        send(sms());
        assertNull(shadowApp.getNextStartedService());

        // The ringer mode now allows alerts, but incoming_call and switch_msg being off must still
        // block ringing and SMS.
        editor.putBoolean("2", true).putBoolean("incoming_call", false)
                .putBoolean("switch_msg", false).commit();
        send(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        send(sms());
        assertNull(shadowApp.getNextStartedService());

        editor.putBoolean("switch_call", false).commit();
        // outgoing_call is still true, so this checks that switch_call alone is enough to block
        // the outgoing service.
        send(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        assertNull(shadowApp.getNextStartedService());
    }

    @Test
    public void offHookKeepsFlashingUntilIdleWithTillDisconnect() {
        editor.putBoolean("switch_call", true).putBoolean("till_disconnect", true).commit();
        send(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK));
        // With till_disconnect set, answering stops nothing, so the flashing goes on during the
        // call.
        assertNull(shadowApp.getNextStoppedService());

        send(phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        assertEquals(FlashAppService.class.getName(),
                shadowApp.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void idleStopsTheOutgoingServiceWithoutTheCallSwitch() {
        // switch_call is never set here, yet idle must still stop OutgoingService.
        editor.putBoolean("outgoing_call", true).commit();
        send(phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        assertEquals(OutgoingService.class.getName(),
                shadowApp.getNextStoppedService().getComponent().getClassName());
        // Only one stop is queued, so FlashAppService is not stopped in this case.
        assertNull(shadowApp.getNextStoppedService());
    }
}
