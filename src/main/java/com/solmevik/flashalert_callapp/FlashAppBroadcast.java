/*
 * Turns phone-state, outgoing-call and SMS broadcasts into starts and stops of the two flash
 * services, following switches in the "flash_light" preferences that ModeActivity also writes.
 * Nothing happens unless the current ringer mode is enabled. A ringing call or an SMS starts
 * FlashAppService, and an outgoing call starts OutgoingService. Answering stops FlashAppService
 * unless till_disconnect is set, and going idle stops whichever service is switched on.
 */
package com.solmevik.flashalert_callapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

public class FlashAppBroadcast extends BroadcastReceiver {
	AudioManager profileCheck;
	Context con;
	SharedPreferences spReceiver;
	boolean outgoing;

	@Override
	public void onReceive(Context context, Intent intent) {
		outgoing = false;
		con = context;

		profileCheck = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		spReceiver = context.getSharedPreferences("flash_light",
				Context.MODE_PRIVATE);
		// flash only when enabled for the current ringer mode
		if (spReceiver.getBoolean(String.valueOf(profileCheck.getRingerMode()),
				true)) {
			// Phone-state intents carry EXTRA_STATE. Outgoing-call and SMS intents lack it, so
			// getStringExtra returns null, all three state tests fail, and the action tests below
			// decide.
			if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent
					.getStringExtra(TelephonyManager.EXTRA_STATE))) {

				if (spReceiver.getBoolean("switch_call", false)
						&& spReceiver.getBoolean("incoming_call", false)) {
					Intent myService = new Intent(context,
							FlashAppService.class);
					// Indication 0 makes the service flash the call count, or flash until
					// disconnect when till_disconnect is set.
					myService.putExtra("indication", 0);
					myService.putExtra("inc_amount", spReceiver.getInt(
							"incoming_amount_progress", 30));
					// Both services sleep inc_blink × 10 + 2 ms between blinks, so the default 30
					// gives 302 ms.
					myService.putExtra("inc_blink", spReceiver.getInt(
							"incoming_blink_progress", 30));
					context.startService(myService);
				}
			} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(intent
					.getStringExtra(TelephonyManager.EXTRA_STATE))) {
				if (spReceiver.getBoolean("switch_call", false)
						&& !spReceiver.getBoolean("till_disconnect", false)) {
					context.stopService(new Intent(context,
							FlashAppService.class));
				}
			} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(intent
					.getStringExtra(TelephonyManager.EXTRA_STATE))) {
				// Idle means the call ended, so this also stops a till_disconnect flash that was
				// left running after answering.
				if (spReceiver.getBoolean("switch_call", false)) {
					context.stopService(new Intent(context,
							FlashAppService.class));
				}
				if (spReceiver.getBoolean("outgoing_call", false)) {
					context.stopService(new Intent(context,
							OutgoingService.class));
				}
			}

			else if (intent.getAction().equalsIgnoreCase(
					Intent.ACTION_NEW_OUTGOING_CALL)) {
				if (spReceiver.getBoolean("switch_call", false)
						&& spReceiver.getBoolean("outgoing_call", false)) {
					outgoing = true;
					Intent myService = new Intent(context,
							OutgoingService.class);
					myService.putExtra("indication", 0);
					myService.putExtra("inc_amount", spReceiver.getInt(
							"outgoing_amount_progress", 30));
					myService.putExtra("inc_blink", spReceiver.getInt(
							"outgoing_blink_progress", 30));
					context.startService(myService);
				}
			}

			else if (intent.getAction().equalsIgnoreCase(
					"android.provider.Telephony.SMS_RECEIVED")) {
				if (spReceiver.getBoolean("switch_msg", false)) {
					Intent myService = new Intent(context,
							FlashAppService.class);
					myService.putExtra("indication", 3);
					myService.putExtra("inc_amount",
							spReceiver.getInt("msg_amount_progress", 5));
					// The gap between blinks comes from the incoming-call key. Only the count has
					// its own message key, with default 5.
					myService.putExtra("inc_blink", spReceiver.getInt(
							"incoming_blink_progress", 30));
					context.startService(myService);
				}
			}
		}
	}
}
