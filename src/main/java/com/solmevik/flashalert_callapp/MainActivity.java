/*
 * Shows and stores the flash alert settings for calls and messages, keeping switches, checkboxes
 * and seek bars in step with the private flash_light preferences. Each switch or checkbox toggle
 * records its new state and a string tag in type, then calls startfullAd. If an interstitial is
 * loaded, startfullAd shows it and the change is applied when the ad closes; otherwise the change
 * is applied at once. Releasing a seek bar stores its value and starts UpdateTask, which blinks
 * the camera flash in the background as a preview using the shared flashAmount, delayTime and
 * threadFlag fields. A repeating countdown also tries to show an interstitial, and camera, SMS and
 * phone state permissions are requested at start and before any switch change.
 */
package com.solmevik.flashalert_callapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECEIVE_SMS;

public class MainActivity extends AppCompatActivity implements OnCheckedChangeListener,
        DialogInterface.OnClickListener, View.OnClickListener {
    /**
     * Labels for the incoming, outgoing and message counts; a stored value of 0 is shown as 1.
     */
    TextView tv3_fAmount, tv6_fAmount, tv10_fAmount;
    CheckBox cb_incoming, cb_outgoing;
    Switch swct_call, swct_msg;
    /**
     * Set true when a preview starts and false when a seek bar is touched; UpdateTask reads it
     * from its background thread to end its loop early.
     */
    boolean threadFlag;
    Context context;
    /**
     * Inputs for the next UpdateTask: the number of blinks, never below 1 when set from a bar, and
     * the blink-speed progress that becomes a pause of delayTime*10+2 ms.
     */
    int flashAmount, delayTime;
    SharedPreferences spSetting;
    /**
     * One editor is shared by every write on this screen, and each change is committed right after
     * it is made.
     */
    SharedPreferences.Editor editor;
    /**
     * The most recent preview task, cancelled when the user starts dragging any seek bar.
     */
    UpdateTask ut;
    /**
     * Pending states read by startfullAd or an ad's close handler; switchChecked serves both
     * switches.
     */
    private boolean incomingChecked, outgoingChecked, switchChecked;
    SeekBar sb_incoming_amount, sb_incoming_blink, sb_outgoing_amount,
            sb_outgoing_blink, sb_msg_blink;
    RelativeLayout setting;
    private static final int PERMISSION_REQUEST_CODE = 200;
    private InterstitialAd interstitial;
    private AdView mAdView, mAdViewfooter;
    /**
     * Tag for the change waiting on startfullAd: 1101 incoming box, 1102 outgoing box, 1103 call
     * switch, 1104 message switch, 1105 open the mode screen, 1106 the timer with no setting
     * change.
     */
    private String type = "";
    /**
     * Both the timer and the handler are recreated on every methodCallTimer call, so onPause,
     * onResume and onDestroy only reach the latest pair.
     */
    private CountDownTimer myCountDownTimer;
    private Handler handler;
    private TextView wait_seconds_homeactivity;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        // The request is asynchronous, so the screen keeps loading whether or not the user grants
        // anything.
        if (!checkPermission()) {
            // Redirect To Permission Page
            requestPermission();
        }
        //rate us
        RateThisApp.Config config = new RateThisApp.Config(3, 5);
        RateThisApp.init(config);
        //ads settings
        mAdView = findViewById(R.id.adView_mainheader);
        // Header and footer banners each get their own request.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdViewfooter = findViewById(R.id.adView_mainfotter);
        AdRequest adRequestfooter = new AdRequest.Builder().build();
        mAdViewfooter.loadAd(adRequestfooter);
        wait_seconds_homeactivity = findViewById(R.id.wait_seconds_homeactivity);
        // Starts the first countdown; onResume cancels it and starts a fresh one, so only one
        // timer is running after the screen appears.
        methodCallTimer();
        // The first interstitial loads here, and its listener applies the change named by type
        // once that ad is closed.
        interstitial = new InterstitialAd(MainActivity.this);
        interstitial.setAdUnitId(getString(R.string.full_main));
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        interstitial.loadAd(interstitialRequest);
        interstitial.setAdListener(new AdListener() {
            public void onAdClosed() {
                // A closed interstitial can't be shown again, so a new one is loaded and given
                // this same listener before the pending change is applied.
                interstitial = new InterstitialAd(MainActivity.this);
                interstitial.setAdUnitId(getString(R.string.full_main));
                AdRequest interstitialRequest = new AdRequest.Builder().build();
                interstitial.loadAd(interstitialRequest);
                interstitial.setAdListener(this);
                // type and the checked flags are read at close time, so the last toggle made
                // before the ad closed is the one applied.
                if (type.equals("1101")) {
                    if (incomingChecked) {
                        editor.putBoolean("incoming_call", true);
                        editor.commit();
                        sb_incoming_amount.setEnabled(true);
                        sb_incoming_blink.setEnabled(true);
                    } else {
                        editor.putBoolean("incoming_call", false);
                        editor.commit();
                        sb_incoming_amount.setEnabled(false);
                        sb_incoming_blink.setEnabled(false);
                    }
                } else if (type.equals("1102")) {
                    if (outgoingChecked) {
                        editor.putBoolean("outgoing_call", true);
                        editor.commit();
                        sb_outgoing_amount.setEnabled(true);
                        sb_outgoing_blink.setEnabled(true);
                    } else {
                        editor.putBoolean("outgoing_call", false);
                        editor.commit();
                        sb_outgoing_amount.setEnabled(false);
                        sb_outgoing_blink.setEnabled(false);
                    }

                } else if (type.equals("1103")) {
                    if (switchChecked) {
                        editor.putBoolean("switch_call", true);
                        cb_incoming.setEnabled(true);
                        cb_outgoing.setEnabled(true);
                        // Changing a box here fires its listener when its state actually changes,
                        // which sets type to 1101 or 1102 and calls startfullAd again.
                        cb_incoming.setChecked(true);
                        cb_outgoing.setChecked(true);
                    } else {
                        editor.putBoolean("switch_call", false);
                        cb_incoming.setChecked(false);
                        cb_outgoing.setChecked(false);
                        cb_incoming.setEnabled(false);
                        cb_outgoing.setEnabled(false);

                    }
                    // One commit covers both the on and off branches.
                    editor.commit();
                } else if (type.equals("1104")) {
                    if (switchChecked) {
                        editor.putBoolean("switch_msg", true);
                        sb_msg_blink.setEnabled(true);
                    } else {
                        editor.putBoolean("switch_msg", false);
                        sb_msg_blink.setEnabled(false);
                    }
                    editor.commit();
                } else if (type.equals("1105")) {
                    // The menu item and the setting button both use tag 1105, so the mode screen
                    // opens only after the ad is closed.
                    startActivity(new Intent(MainActivity.this, ModeActivity.class));

                } else if (type.equals("1106")) {
                }
            }
        });
        // Assigns spSetting, editor and the views; the listener above touches them only when a
        // shown ad closes, which can't happen before onCreate returns.
        initVars();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Returning true lets the inflated main_menu appear.
        menuInflater.inflate(R.menu.main_menu, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_setting:
                // Same tag as the setting button, so both routes open the mode screen through
                // startfullAd.
                type = "1105";
                startfullAd();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Method to check views
     */
    private void checkViews() {
        // Missing keys default to off, so a fresh install starts with every switch and box
        // unchecked; a disabled call switch also disables both boxes, and each unchecked box
        // disables its two bars.
        if (spSetting.getBoolean("switch_call", false)) {
            swct_call.setChecked(true);
            cb_incoming.setEnabled(true);
            cb_outgoing.setEnabled(true);
        } else {
            swct_call.setChecked(false);
            cb_incoming.setEnabled(false);
            cb_outgoing.setEnabled(false);
        }
        if (spSetting.getBoolean("switch_msg", false)) {
            swct_msg.setChecked(true);
            sb_msg_blink.setEnabled(true);
        } else {
            swct_msg.setChecked(false);
            sb_msg_blink.setEnabled(false);
        }
        if (spSetting.getBoolean("incoming_call", false)) {
            cb_incoming.setChecked(true);
            sb_incoming_amount.setEnabled(true);
            sb_incoming_blink.setEnabled(true);
        } else {
            cb_incoming.setChecked(false);
            sb_incoming_amount.setEnabled(false);
            sb_incoming_blink.setEnabled(false);
        }
        if (spSetting.getBoolean("outgoing_call", false)) {
            cb_outgoing.setChecked(true);
            sb_outgoing_amount.setEnabled(true);
            sb_outgoing_blink.setEnabled(true);
        } else {
            cb_outgoing.setChecked(false);
            sb_outgoing_amount.setEnabled(false);
            sb_outgoing_blink.setEnabled(false);
        }
        // Same 0-as-1 rule as the preview: stored 0 shows ( 1 ), stored 12 shows ( 12 ); defaults
        // are 30 for calls and 5 for messages.
        tv3_fAmount
                .setText(spSetting.getInt("incoming_amount_progress", 30) == 0 ? "Flashes Amount ( 1 )"
                        : "Flashes Amount ( "
                        + spSetting.getInt("incoming_amount_progress", 30)
                        + " )");
        tv6_fAmount
                .setText(spSetting.getInt("outgoing_amount_progress", 30) == 0 ? "Flashes Amount ( 1 )"
                        : "Flashes Amount ( "
                        + spSetting.getInt("outgoing_amount_progress", 30)
                        + " )");
        tv10_fAmount
                .setText(spSetting.getInt("msg_amount_progress", 5) == 0 ? "Blink per msg ( 1 )"
                        : "Blink per msg ( "
                        + spSetting.getInt("msg_amount_progress", 5) + " )");
        // On later resumes the bar listeners are already attached, so these calls also fire
        // onProgressChanged and rewrite the same labels.
        sb_incoming_amount.setProgress(spSetting.getInt(
                "incoming_amount_progress", 30));
        sb_incoming_blink.setProgress(spSetting.getInt(
                "incoming_blink_progress", 30));
        sb_outgoing_amount.setProgress(spSetting.getInt(
                "outgoing_amount_progress", 30));
        sb_outgoing_blink.setProgress(spSetting.getInt(
                "outgoing_blink_progress", 30));
        sb_msg_blink
                .setProgress(spSetting.getInt("msg_amount_progress", 5));
    }

    /**
     * Method to init vars
     */
    private void initVars() {
        // init setting
        spSetting = getSharedPreferences("flash_light", MODE_PRIVATE);
        // Every setting lives in the private flash_light preferences; this single editor is kept
        // for all later writes.
        editor = spSetting.edit();
        // button1 is a layout used as the setting button; its click goes through startfullAd with
        // tag 1105.
        setting = findViewById(R.id.button1);
        setting.setOnClickListener(this);
        // init text view
        tv3_fAmount = findViewById(R.id.textView3);
        tv6_fAmount = findViewById(R.id.textView6);
        tv10_fAmount = findViewById(R.id.textView10);
        swct_call = findViewById(R.id.swct_call);
        swct_msg = findViewById(R.id.swct_msg);
        // init check box
        cb_incoming = findViewById(R.id.cb_incoming);
        cb_outgoing = findViewById(R.id.cb_outgoing);
        // init seck bar
        sb_incoming_amount = findViewById(R.id.sb_incoming_amount);
        sb_incoming_blink = findViewById(R.id.sb_incoming_blink);
        sb_outgoing_amount = findViewById(R.id.sb_outgoing_amount);
        sb_outgoing_blink = findViewById(R.id.sb_outgoing_blink);
        sb_msg_blink = findViewById(R.id.sb_msg_blink);
    }

    /**
     * Method to add listener to Cbox
     */
    private void addListenerToCbox() {
        // A separate listener class per box records which box changed and its state.
        cb_incoming.setOnCheckedChangeListener(new IncomingCheckListener());
        cb_outgoing.setOnCheckedChangeListener(new OutgoingCheckListener());
    }

    /**
     * Method to add listeners to the seek bars and switches
     */
    private void addListenerTo() {
        // seek bar listeners
        sb_incoming_amount.setOnSeekBarChangeListener(new SbarListener(
                MainActivity.this, sb_incoming_amount));
        // Each bar gets its own SbarListener holding that bar, so one class can tell all five bars
        // apart by reference.
        sb_incoming_blink.setOnSeekBarChangeListener(new SbarListener(
                MainActivity.this, sb_incoming_blink));
        sb_outgoing_amount.setOnSeekBarChangeListener(new SbarListener(
                MainActivity.this, sb_outgoing_amount));
        sb_outgoing_blink.setOnSeekBarChangeListener(new SbarListener(
                MainActivity.this, sb_outgoing_blink));
        sb_msg_blink.setOnSeekBarChangeListener(new SbarListener(
                MainActivity.this, sb_msg_blink));
        // switch listener
        swct_call.setOnCheckedChangeListener(this);
        // Both switches go to the activity's onCheckedChanged, which tells them apart by view id.
        swct_msg.setOnCheckedChangeListener(this);
    }

    // Outgoing
    class OutgoingCheckListener implements OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // Only records the new state and tag; the stored preference and the bars' enabled
            // state change in startfullAd or when the ad closes.
            outgoingChecked = isChecked;
            type = "1102";
            startfullAd();

        }
    }

    // Incoming
    class IncomingCheckListener implements OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Records the state for the incoming box; startfullAd then writes incoming_call and
            // enables or disables the two incoming bars.
            incomingChecked = isChecked;
            type = "1101";
            startfullAd();
        }
    }

    /**
     * Handles all five seek bars; sbView fixes which preference key, label and partner bar each
     * instance uses.
     */
    class SbarListener implements OnSeekBarChangeListener {
        Context context;
        SeekBar sbView;

        public SbarListener(Context context, SeekBar sbView) {
            this.context = context;
            this.sbView = sbView;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Only the three count bars have live labels; the two blink-speed bars update nothing
            // while dragged.
            if (sb_incoming_amount == sbView) {
                tv3_fAmount.setText(progress == 0 ? "Flashes Amount ( 1 )"
                        : "Flashes Amount ( " + progress + " )");
            }
            if (sb_outgoing_amount == sbView) {
                tv6_fAmount.setText(progress == 0 ? "Flashes Amount ( 1 )"
                        : "Flashes Amount ( " + progress + " )");
            }
            if (sb_msg_blink == sbView) {
                tv10_fAmount.setText(progress == 0 ? "Blink per msg ( 1 )"
                        : "Blink per msg ( " + progress + " )");
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Clearing threadFlag before cancel(true) makes the loop break right after its
            // interrupted sleep, so a drag never overlaps with flashing.
            if (ut != null) {
                threadFlag = false;
                ut.cancel(true);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Set before starting the task so the new preview isn't stopped at once.
            threadFlag = true;
            // Saves the released bar and pairs it with the stored value of its partner: releasing
            // incoming amount at 4 with incoming blink stored at 30 gives 4 flashes 302 ms apart.
            if (sb_incoming_amount == sbView) {
                editor.putInt("incoming_amount_progress", sbView.getProgress());
                editor.commit();
                flashAmount = sbView.getProgress();
                delayTime = spSetting.getInt("incoming_blink_progress", 30);
            } else if (sb_incoming_blink == sbView) {
                editor.putInt("incoming_blink_progress", sbView.getProgress());
                editor.commit();
                delayTime = sbView.getProgress();
                flashAmount = spSetting.getInt("incoming_amount_progress", 30);
            } else if (sb_outgoing_amount == sbView) {
                editor.putInt("outgoing_amount_progress", sbView.getProgress());
                editor.commit();
                flashAmount = sbView.getProgress();
                delayTime = spSetting.getInt("outgoing_blink_progress", 30);
            } else if (sb_outgoing_blink == sbView) {
                editor.putInt("outgoing_blink_progress", sbView.getProgress());
                editor.commit();
                delayTime = sbView.getProgress();
                flashAmount = spSetting.getInt("outgoing_amount_progress", 30);
            } else if (sb_msg_blink == sbView) {
                editor.putInt("msg_amount_progress", sbView.getProgress());
                editor.commit();
                // The message bar has no speed bar of its own, so its preview borrows the incoming
                // blink speed.
                delayTime = spSetting.getInt("incoming_blink_progress", 30);
                flashAmount = sbView.getProgress();
            }
            // Progress 0 still flashes once, matching the ( 1 ) shown on the labels.
            if (flashAmount == 0) {
                flashAmount = 1;
            }
            // A new task each time, since an AsyncTask instance can be executed only once.
            ut = new UpdateTask();
            ut.execute();
        }

    }

    // on click
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1:
                type = "1105";
                startfullAd();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Without all three permissions the toggle only triggers a new request; type,
        // switchChecked and the stored value stay as they were.
        if (!checkPermission()) {
            // Redirect To Permission Page
            requestPermission();
        } else {
            switch (buttonView.getId()) {
                case R.id.swct_call:
                    switchChecked = isChecked;
                    type = "1103";
                    startfullAd();
                    break;
                case R.id.swct_msg:
                    switchChecked = isChecked;
                    type = "1104";
                    startfullAd();
                    break;
            }
        }
    }

    /**
     * Blinks the back camera flash flashAmount times off the UI thread as a preview, then frees
     * the camera; flashAmount, delayTime and threadFlag are read from the activity while it runs.
     */
    private class UpdateTask extends AsyncTask<Void, Void, Void> {

        Camera camera;
        Parameters parameters;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                camera = Camera.open();
                parameters = camera.getParameters();
            } catch (RuntimeException e) {
                // With no back camera (open gives null) or one held by another app, no preview.
                return null;
            }
            // Flash mode is switched with the preview running.
            camera.startPreview();
            for (int i = 0; i < flashAmount; i++) {
                // Each blink turns the torch on and straight back off; the visible gap between
                // blinks comes from the sleep.
                startF();
                stopF();
                try {
                    // Blink progress 30 gives 30*10+2 = 302 ms, progress 0 gives 2 ms.
                    Thread.sleep((delayTime * 10) + 2);
                } catch (InterruptedException e) {
                    // An interrupt from cancel(true) ends the sleep early and lands here, and the
                    // loop goes on to the threadFlag check below.
                    e.printStackTrace();
                }
                // threadFlag is cleared when the user starts dragging a seek bar
                // threadFlag is checked only after a flash and its sleep, so every run flashes at
                // least once. Clearing the flag from the UI thread stops the loop within one
                // interval.
                if (!threadFlag) {
                    break;
                }

            }
            // Stops the preview and releases the camera so the next task's Camera.open can get it.
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            return null;
        }

        /**
         * Reads fresh parameters each time so the other camera settings stay as the camera reports
         * them, then selects torch mode.
         */
        private void startF() {
            if (camera != null) {
                parameters = camera.getParameters();
                parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
            }
        }

        /**
         * Writes parameters only when torch mode is actually on, so an already-off flash costs
         * just a read.
         */
        private void stopF() {
            if (camera != null) {
                parameters = camera.getParameters();
                if (Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
                    parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                }
            }
        }
    }

    // ----- Check Permission
    private boolean checkPermission() {
        // True only when camera, SMS receipt and phone state are all granted; one missing makes
        // callers request all three again.
        int result = ContextCompat.checkSelfPermission(this,
                CAMERA);
        int result1 = ContextCompat.checkSelfPermission(this,
                RECEIVE_SMS);
        int result2 = ContextCompat.checkSelfPermission(this,
                READ_PHONE_STATE);
        return result == PackageManager.PERMISSION_GRANTED
                && result1 == PackageManager.PERMISSION_GRANTED
                && result2 == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        // Results come back in onRequestPermissionsResult under code 200, in this same order.
        ActivityCompat.requestPermissions(MainActivity.this, new String[]{CAMERA,
                RECEIVE_SMS, READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Results are read by their position in the request; an array shorter than three
                // is ignored.
                if (grantResults.length > 2) {
                    // CAMERA
                    boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    // RECEIVE_SMS
                    boolean smsAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    // READ_PHONE_STATE
                    boolean phoneStateAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    // Nothing more to do when all three are granted.
                    if (cameraAccepted && smsAccepted && phoneStateAccepted) {
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Explains and asks again only when the system says a rationale should
                            // be shown for the camera; otherwise the denial is left as is.
                            if (shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
                                showMessageOKCancel(
                                        "You need to allow access to both the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermissions(
                                                            new String[]{
                                                                    android.Manifest.permission.CAMERA,
                                                                    android.Manifest.permission.RECEIVE_SMS,
                                                                    android.Manifest.permission.READ_PHONE_STATE},
                                                            PERMISSION_REQUEST_CODE);
                                                }
                                            }
                                        });
                                // Returns straight away; the dialog's OK button makes the next
                                // request.
                                return;
                            }
                        }
                    }
                }
                break;
            case 201:
                // Results under code 201 open the mode screen whatever was granted.
                startActivity(new Intent(MainActivity.this, ModeActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener
            okListener) {
        // Cancel has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(MainActivity.this).setMessage(message)
                .setPositiveButton("OK", okListener).setNegativeButton("Cancel", null)
                .create().show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        RateThisApp.onStart(this);
        // If the criteria is satisfied, "Rate this app" dialog will be shown
        RateThisApp.showRateDialogIfNeeded(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Widgets are set from preferences before listeners are attached, so on the first resume
        // the restored states don't trigger ads or writes.
        checkViews();
        // Listeners are attached again on each resume, replacing the earlier ones on the same
        // views.
        addListenerTo();
        addListenerToCbox();
        // The countdown stopped by onPause starts again.
        myCountDownTimer.cancel();
        // Each call makes a new timer and handler; cancelling the previous timer just before keeps
        // a single countdown, including dropping the one onCreate started.
        methodCallTimer();
        // Both banners are assigned together in onCreate, so checking mAdView covers the footer
        // too.
        if (mAdView != null) {
            mAdView.resume();
            mAdViewfooter.resume();
        }
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
            mAdViewfooter.pause();
        }
        // No ad is tried while the screen is hidden, also not while an interstitial covers it.
        myCountDownTimer.cancel();
        // Drops a restart still pending from onFinish, so the 10 second wait can't restart the
        // countdown while paused.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    /**
     * Applies the change named by type, either after a shown interstitial closes or at once when
     * none is loaded; both paths leave a new interstitial loading for the next call.
     */
    private void startfullAd() {

        if (interstitial.isLoaded()) {

            // The shown ad keeps the listener it already had, so its close runs that listener's
            // branch for type, not the one attached below.
            interstitial.show();
            // The replacement gets a new listener with the same branches, used only when the
            // replacement itself is shown and closed.
            interstitial = new InterstitialAd(MainActivity.this);
            interstitial.setAdUnitId(getString(R.string.full_main));
            AdRequest interstitialRequest = new AdRequest.Builder().build();
            interstitial.loadAd(interstitialRequest);
            interstitial.setAdListener(new AdListener() {
                public void onAdClosed() {
                    interstitial = new InterstitialAd(MainActivity.this);
                    interstitial.setAdUnitId(getString(R.string.full_main));
                    AdRequest interstitialRequest = new AdRequest.Builder().build();
                    interstitial.loadAd(interstitialRequest);
                    interstitial.setAdListener(this);
                    if (type.equals("1101")) {
                        if (incomingChecked) {
                            editor.putBoolean("incoming_call", true);
                            editor.commit();
                            sb_incoming_amount.setEnabled(true);
                            sb_incoming_blink.setEnabled(true);
                        } else {
                            editor.putBoolean("incoming_call", false);
                            editor.commit();
                            sb_incoming_amount.setEnabled(false);
                            sb_incoming_blink.setEnabled(false);
                        }
                    } else if (type.equals("1102")) {
                        if (outgoingChecked) {
                            editor.putBoolean("outgoing_call", true);
                            editor.commit();
                            sb_outgoing_amount.setEnabled(true);
                            sb_outgoing_blink.setEnabled(true);
                        } else {
                            editor.putBoolean("outgoing_call", false);
                            editor.commit();
                            sb_outgoing_amount.setEnabled(false);
                            sb_outgoing_blink.setEnabled(false);
                        }

                    } else if (type.equals("1103")) {
                        // switchChecked is shared by both switches. It holds the state of whichever
                        // switch was toggled last, which matches type because both are set
                        // together.
                        if (switchChecked) {
                            editor.putBoolean("switch_call", true);
                            cb_incoming.setEnabled(true);
                            cb_outgoing.setEnabled(true);
                            cb_incoming.setChecked(true);
                            cb_outgoing.setChecked(true);
                        } else {
                            editor.putBoolean("switch_call", false);
                            cb_incoming.setChecked(false);
                            cb_outgoing.setChecked(false);
                            cb_incoming.setEnabled(false);
                            cb_outgoing.setEnabled(false);

                        }
                        editor.commit();
                    } else if (type.equals("1104")) {
                        if (switchChecked) {
                            editor.putBoolean("switch_msg", true);
                            sb_msg_blink.setEnabled(true);
                        } else {
                            editor.putBoolean("switch_msg", false);
                            sb_msg_blink.setEnabled(false);
                        }
                        editor.commit();
                    } else if (type.equals("1105")) {
                        startActivity(new Intent(MainActivity.this, ModeActivity.class));

                    } else if (type.equals("1106")) {
                    }
                }
            });
        } else {
            // The replacement keeps the listener, so closing it later applies that change.
            AdListener adListener = interstitial.getAdListener();
            interstitial = new InterstitialAd(MainActivity.this);
            interstitial.setAdUnitId(getString(R.string.full_main));
            AdRequest interstitialRequest = new AdRequest.Builder().build();
            interstitial.loadAd(interstitialRequest);
            interstitial.setAdListener(adListener);
            // With no ad to wait for, the change is applied now using the same branches as the
            // close handlers.
            if (type.equals("1101")) {
                if (incomingChecked) {
                    editor.putBoolean("incoming_call", true);
                    editor.commit();
                    sb_incoming_amount.setEnabled(true);
                    sb_incoming_blink.setEnabled(true);
                } else {
                    editor.putBoolean("incoming_call", false);
                    editor.commit();
                    sb_incoming_amount.setEnabled(false);
                    sb_incoming_blink.setEnabled(false);
                }
            } else if (type.equals("1102")) {
                if (outgoingChecked) {
                    editor.putBoolean("outgoing_call", true);
                    editor.commit();
                    sb_outgoing_amount.setEnabled(true);
                    sb_outgoing_blink.setEnabled(true);
                } else {
                    editor.putBoolean("outgoing_call", false);
                    editor.commit();
                    sb_outgoing_amount.setEnabled(false);
                    sb_outgoing_blink.setEnabled(false);
                }

            } else if (type.equals("1103")) {
                if (switchChecked) {
                    editor.putBoolean("switch_call", true);
                    cb_incoming.setEnabled(true);
                    cb_outgoing.setEnabled(true);
                    cb_incoming.setChecked(true);
                    cb_outgoing.setChecked(true);
                } else {
                    editor.putBoolean("switch_call", false);
                    cb_incoming.setChecked(false);
                    cb_outgoing.setChecked(false);
                    cb_incoming.setEnabled(false);
                    cb_outgoing.setEnabled(false);

                }
                editor.commit();
            } else if (type.equals("1104")) {
                if (switchChecked) {
                    editor.putBoolean("switch_msg", true);
                    sb_msg_blink.setEnabled(true);
                } else {
                    editor.putBoolean("switch_msg", false);
                    sb_msg_blink.setEnabled(false);
                }
                editor.commit();
            } else if (type.equals("1105")) {
                // Without a loaded ad the mode screen opens right away.
                startActivity(new Intent(MainActivity.this, ModeActivity.class));

            } else if (type.equals("1106")) {
            }
        }
    }

    // Counts down before showing an interstitial, then repeats after a pause
    private void methodCallTimer() {
        // The label shows during the countdown and onFinish hides it again.
        wait_seconds_homeactivity.setVisibility(View.VISIBLE);
        handler = new Handler();
        // Six seconds ticking once a second; with the 10 second wait below, an ad is tried about
        // every 16 seconds while the screen is shown.
        myCountDownTimer = new CountDownTimer(6000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Remaining time is truncated to whole seconds: 4980 ms left shows 4.
                wait_seconds_homeactivity.setText("Ads will show in " + (int) (millisUntilFinished * 0.001f) + " seconds.");
            }

            @Override
            public void onFinish() {
                wait_seconds_homeactivity.setVisibility(View.GONE);
                // Tag 1106 leads to no setting change, so this call only shows an ad if one is
                // loaded.
                type = "1106";
                startfullAd();
                // After 10 seconds a new countdown starts, repeating until onPause or onDestroy
                // removes the pending post.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // Clears this handler before methodCallTimer replaces it with a new one.
                        handler.removeCallbacksAndMessages(null);
                        methodCallTimer();
                    }
                }, 10 * 1000);
            }
        };
        myCountDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Banners are destroyed together, guarded the same way as in onResume.
        if (mAdView != null) {
            mAdView.destroy();
            mAdViewfooter.destroy();
        }
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
        }
        // Drops any pending countdown restart so no new timer starts after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
