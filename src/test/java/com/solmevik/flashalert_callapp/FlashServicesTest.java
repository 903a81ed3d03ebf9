/*
 * Captures the intent the receiver would start each service with, then drives FlashAppService and
 * OutgoingService through Robolectric's service controller on that intent and waits on their
 * worker thread, mThread. The TorchCounter shadow, reset before each test, counts flashes and
 * records the cameras that were opened, so the tests can check flash counts, elapsed time, camera
 * release and stopSelf. Other tests cover a restart with a null intent, counts of zero, and
 * till_disconnect, where the thread runs until the service is destroyed.
 */
package com.solmevik.flashalert_callapp;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The services the receiver starts, run on the very intents it started them with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TorchCounter.class)
public class FlashServicesTest {
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // TorchCounter's fields are static and would carry over between tests, so they are cleared
        // first.
        TorchCounter.flashes = 0;
        TorchCounter.opened.clear();
        TorchCounter.held = false;
    }

    private Intent startedBy(Intent broadcast) {
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null if the receiver started nothing; that null would then be passed on to
        // buildService.
        return shadowOf(app).getNextStartedService();
    }

    private void settings(String... keys) {
        SharedPreferences.Editor editor = app.getSharedPreferences("flash_light",
                Context.MODE_PRIVATE).edit();
        for (String key : keys) {
            editor.putBoolean(key, true);
        }
        // Every call also writes these fixed numbers: incoming amount 3 and blink 5, outgoing
        // amount 4 and blink 1.
        editor.putInt("incoming_amount_progress", 3).putInt("incoming_blink_progress", 5)
                .putInt("outgoing_amount_progress", 4).putInt("outgoing_blink_progress", 1)
                .commit();
    }

    @Test
    public void incomingCallFlashesItsCountThenReleasesTheCameraAndStops() throws Exception {
        settings("switch_call", "incoming_call");
        Intent started = startedBy(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));

        long begin = System.nanoTime();
        FlashAppService service = Robolectric.buildService(FlashAppService.class, started)
                .create().startCommand(0, 1).get();
        // The join waits at most 5 s, so a thread that hangs fails the assertions below instead of
        // blocking the run.
        service.mThread.join(5000);

        assertEquals(3, TorchCounter.flashes);
        // This is a lower bound on elapsed milliseconds for amount 3 and blink 5: 3 × (5 × 10 + 2)
        // = 156 ms.
        assertTrue((System.nanoTime() - begin) / 1000000 >= 3 * (5 * 10 + 2));
        // The first camera opened must be released once the flashing ends.
        assertTrue(shadowOf(TorchCounter.opened.get(0)).isReleased());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void outgoingCallFlashesItsCountThenReleasesTheCameraAndStops() throws Exception {
        settings("switch_call", "outgoing_call");
        Intent started = startedBy(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));

        OutgoingService service = Robolectric.buildService(OutgoingService.class, started)
                .create().startCommand(0, 1).get();
        service.mThread.join(5000);

        // outgoing_amount_progress is 4, so four flashes are expected.
        assertEquals(4, TorchCounter.flashes);
        assertTrue(shadowOf(TorchCounter.opened.get(0)).isReleased());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aMessageFlashesItsCountAndStopsEvenWithTillDisconnect() throws Exception {
        settings("switch_msg", "till_disconnect");
        Intent started = startedBy(new Intent("android.provider.Telephony.SMS_RECEIVED"));

        FlashAppService service = Robolectric.buildService(FlashAppService.class, started)
                .create().startCommand(0, 1).get();
        service.mThread.join(5000);

        // Even with till_disconnect set, the message thread ends on its own instead of running
        // until the service is destroyed.
        assertFalse(service.mThread.isAlive());
        assertEquals(5, TorchCounter.flashes);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aStickyRestartWithoutAnIntentReleasesTheCameraInBothServices() {
        // onStartCommand is called directly with a null intent, the form a sticky restart
        // delivers.
        Robolectric.buildService(FlashAppService.class).create().get().onStartCommand(null, 0, 1);
        Robolectric.buildService(OutgoingService.class).create().get().onStartCommand(null, 0, 1);

        // One camera per service, in the order the services were created.
        assertEquals(2, TorchCounter.opened.size());
        assertTrue(shadowOf(TorchCounter.opened.get(0)).isReleased());
        assertTrue(shadowOf(TorchCounter.opened.get(1)).isReleased());
    }

    @Test
    public void aCountOfZeroFlashesOnceInBothServices() throws Exception {
        // All three extras are 0, yet each service must flash once, giving a total of 2.
        Intent zero = new Intent().putExtra("indication", 0).putExtra("inc_amount", 0)
                .putExtra("inc_blink", 0);
        FlashAppService incoming = Robolectric.buildService(FlashAppService.class, zero)
                .create().startCommand(0, 1).get();
        incoming.mThread.join(5000);
        OutgoingService outgoing = Robolectric.buildService(OutgoingService.class, zero)
                .create().startCommand(0, 1).get();
        outgoing.mThread.join(5000);

        assertEquals(2, TorchCounter.flashes);
    }

    private static void waitForFlashes(int flashes) throws InterruptedException {
        // Polls every 10 ms for at most 500 rounds (5 s) and returns quietly on timeout, leaving
        // the assertions that follow to catch the failure.
        for (int wait = 0; TorchCounter.flashes < flashes && wait < 500; wait++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void tillDisconnectFlashesUntilTheServiceIsStopped() throws Exception {
        settings("till_disconnect");
        Intent call = new Intent().putExtra("indication", 0).putExtra("inc_amount", 1)
                .putExtra("inc_blink", 0);
        ServiceController<FlashAppService> incoming =
                Robolectric.buildService(FlashAppService.class, call).create().startCommand(0, 1);
        waitForFlashes(3);
        // The thread is still running after three flashes with inc_amount 1, which shows that
        // till_disconnect keeps it going.
        assertTrue(incoming.get().mThread.isAlive());
        // destroy has to end the thread; the service never stopped itself.
        incoming.destroy();
        incoming.get().mThread.join(5000);
        assertFalse(incoming.get().mThread.isAlive());
        assertFalse(shadowOf(incoming.get()).isStoppedBySelf());

        ServiceController<OutgoingService> outgoing =
                Robolectric.buildService(OutgoingService.class, call).create().startCommand(0, 1);
        // The counter is not reset between the two halves, so the target is the current total plus
        // 3.
        waitForFlashes(TorchCounter.flashes + 3);
        assertTrue(outgoing.get().mThread.isAlive());
        outgoing.destroy();
        outgoing.get().mThread.join(5000);
        assertFalse(outgoing.get().mThread.isAlive());
        // Index 0 is the incoming service's camera and index 1 the outgoing service's camera.
        assertTrue(shadowOf(TorchCounter.opened.get(0)).isReleased());
        assertTrue(shadowOf(TorchCounter.opened.get(1)).isReleased());
    }
}
