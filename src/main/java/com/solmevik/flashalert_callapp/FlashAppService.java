package com.solmevik.flashalert_callapp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.IBinder;

/**
 * Blinks the camera torch on a background thread. Each start reopens the camera and replaces the
 * running thread.
 */
public class FlashAppService extends Service {
	Camera.Parameters parameters;
	Camera camera;

	Thread mThread;
	int whichOne;
	int delayTime = 50;
	int flashAmount = 2;
	boolean isRunning, threadFlag = true;
	SharedPreferences spService;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			camera = Camera.open();
			parameters = camera.getParameters();
			threadFlag = true;
			isRunning = true;
			// 0 selects the call pattern (count, or until disconnect), 3 a message's count, 1 a
			// single blink and 2 five blinks. A missing extra gives 1.
			whichOne = intent.getIntExtra("indication", 1);
			spService = getSharedPreferences("flash_light", MODE_PRIVATE);
			flashAmount = intent.getIntExtra("inc_amount", 1);
			// A count of 0 would run no blinks, so it is raised to 1.
			if (flashAmount == 0)
				flashAmount = 1;
			delayTime = intent.getIntExtra("inc_blink", 1);
			if (mThread != null) {
				mThread.interrupt();
			}
			mThread = new FlashThread(getApplicationContext());
			mThread.start();

		} catch (Exception e) {
			// If the camera cannot be opened, onDestroy skips interrupting mThread. A camera opened
			// here that no thread uses (a sticky restart's null intent) is released, so later
			// starts can open it.
			threadFlag = false;
			if (camera != null && (mThread == null || !mThread.isAlive())) {
				camera.release();
				camera = null;
			}
			return super.onStartCommand(intent, flags, startId);
		}
		return Service.START_STICKY;

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Clearing isRunning ends the blink loops at their next check, even when an interrupt is
		// caught inside sleep and the interrupted flag is cleared.
		isRunning = false;

		if (threadFlag) {
			mThread.interrupt();
		}
	}

	private synchronized void startF() {
		if (camera != null) {
			parameters = camera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(parameters);
		}
	}

	/**
	 * Turns the torch off only if it is on, so a torch already off is left untouched.
	 */
	private synchronized void stopF() {

		if (camera != null) {
			parameters = camera.getParameters();
			if (Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameters);
			}
		}
	}

	class FlashThread extends Thread {

		Context context;

		public FlashThread(Context context) {
			this.context = context;
		}

		public void run() {

			// Preview starts before any torch change. After the pattern, the camera is always
			// released so the next start can open it again.
			camera.startPreview();
			switch (whichOne) {
			case 0:
			case 3:
				// A message flashes its count even with till_disconnect, as no idle broadcast
				// follows it to stop the service.
				if (whichOne == 0 && spService.getBoolean("till_disconnect", false)) {
					tillDisconnect();
				} else {
					myCall();
				}
				break;
			case 1:
				// On then straight off with no pause: one short blink.
				startF();
				stopF();
				break;
			case 2:
				myNotification();
				break;
			default:
				break;
			}

			if (camera != null) {

				camera.setPreviewCallback(null);

				camera.stopPreview();

				camera.release();

				camera = null;
			}
		}

		void tillDisconnect() {

			while (!isInterrupted() && isRunning) {

				startF();
				stopF();

				try {
					// The pause is delayTime * 10 + 2 ms; the default 30 gives 302 ms between
					// blinks.
					sleep(delayTime * 10 + 2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}

		void myCall() {
			for (int i = 0; i < flashAmount; i++) {

				startF();
				stopF();

				try {
					sleep(delayTime * 10 + 2);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (!isRunning) {
					break;
				}
			}
			// Only the counted patterns stop the service themselves. tillDisconnect waits for the
			// receiver to stop it.
			stopSelf();
		}

		synchronized void myMessage() {
			for (int i = 0; i < 3; i++) {

				startF();
				stopF();

				try {
					sleep(delayTime * 10 + 2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}

		void myNotification() {
			for (int i = 0; i < 5; i++) {

				startF();
				stopF();

				try {
					sleep(delayTime * 10 + 2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
			stopSelf();
		}
	}
}
