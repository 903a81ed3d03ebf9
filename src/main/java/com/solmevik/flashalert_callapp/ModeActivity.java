/*
 * Lets the user choose in which ringer modes the flash alerts run and whether a call keeps
 * flashing until it ends, storing each choice as a boolean in the "flash_light" preferences that
 * FlashAppBroadcast and the flash services read. Around this it runs banner and interstitial ads.
 * Rate, more apps, share, close, back and the up arrow each set the field type and call
 * startfullAd, which shows a loaded interstitial and runs the action when it closes, or runs it at
 * once when none is loaded. A repeating countdown also offers an interstitial on its own.
 */
package com.solmevik.flashalert_callapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * onClick and setOnClickListener(this) rely on View.OnClickListener coming from MainActivity,
 * since only OnCheckedChangeListener is declared here.
 */
public class ModeActivity extends MainActivity implements
        CompoundButton.OnCheckedChangeListener {
    CheckBox cb_normal, cb_vibrate, cb_silent, cb_till_disconnect;
    SharedPreferences spMode;
    SharedPreferences.Editor editor;
    AudioManager profileCheck;
    UtilityClass util;
    Context ctx;

    private AdView mAdView, mAdViewfooter;
    private InterstitialAd interstitial;
    /**
     * The pending action, read when an interstitial closes or when none is loaded. "1101" opens
     * more apps, "1102" shares, "1103" shows the rate dialog and "1105" finishes; "1104", "1106"
     * and the initial empty string run nothing.
     */
    private String type = "";
    private TextView wait_seconds_homeactivity;
    private CountDownTimer myCountDownTimer;
    /**
     * Both are replaced on each methodCallTimer call, so onPause and onDestroy cancel only the
     * latest timer and handler.
     */
    private Handler handler;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ctx = this;
        util = new UtilityClass();
        RateThisApp.init(new RateThisApp.Config(3, 5));

        // advertiesment code working start
        // add open ads app
        mAdView = findViewById(R.id.adView_modeheader);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // add open ads app
        mAdViewfooter = findViewById(R.id.adView_modefotter);
        AdRequest adRequestfooter = new AdRequest.Builder().build();
        mAdViewfooter.loadAd(adRequestfooter);
        wait_seconds_homeactivity = findViewById(R.id.wait_seconds_homeactivity);
        // The first countdown ends 6 s later on the main thread, after onCreate has assigned
        // interstitial below, so startfullAd finds it set.
        methodCallTimer();
        // Create an interstitial ads app
        interstitial = new InterstitialAd(this);
        // Insert the Ad Unit ID
        interstitial.setAdUnitId(getString(R.string.full_main));

        // Create ad request.
        AdRequest interstitialRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitial.loadAd(interstitialRequest);

        // Runs the pending action only after the user closes the ad, reading type at that moment,
        // and loads a fresh interstitial for the next request.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitial = new InterstitialAd(ModeActivity.this);
                // set the ad unit ID
                interstitial.setAdUnitId(getString(R.string.full_main));

                AdRequest interstitialRequest = new AdRequest.Builder().build();

                // Load the interstitial ad
                interstitial.loadAd(interstitialRequest);
                // Reusing this listener makes every later ad run the same pending-action logic on
                // close.
                interstitial.setAdListener(this);

                if (type.equals("1101")) {
                    UtilityClass.moreapps(getApplicationContext(),
                            "SolmeVikDeveloper");

                } else if (type.equals("1102")) {
                    shareApp();

                } else if (type.equals("1103")) {
                    RateThisApp.showRateDialog(ModeActivity.this);

                } else if (type.equals("1104")) {

                } else if (type.equals("1105")) {
                    finish();

                } else if (type.equals("1106")) {
                }

            }

        });
        // Must run before onResume, whose checkSelection reads spMode and the checkboxes assigned
        // here.
        initVars();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so the bar shows no menu entries.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back: "1105" finishes the screen after the ad closes, or at
        // once if none is loaded.
        if (item.getItemId() == android.R.id.home) {
            type = "1105";
            startfullAd();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void checkSelection() {
        // The keys are the AudioManager ringer mode values as strings (RINGER_MODE_NORMAL 2,
        // VIBRATE 1, SILENT 0), the same keys FlashAppBroadcast builds from getRingerMode(). Both
        // sides default to true, so an unset mode flashes and shows checked. till_disconnect
        // defaults to false, as in the services.
        if (spMode.getBoolean("2", true)) {
            cb_normal.setChecked(true);
        } else {
            cb_normal.setChecked(false);
        }
        if (spMode.getBoolean("1", true)) {
            cb_vibrate.setChecked(true);
        } else {
            cb_vibrate.setChecked(false);
        }
        if (spMode.getBoolean("0", true)) {
            cb_silent.setChecked(true);
        } else {
            cb_silent.setChecked(false);
        }
        if (spMode.getBoolean("till_disconnect", false)) {
            cb_till_disconnect.setChecked(true);
        } else {
            cb_till_disconnect.setChecked(false);
        }
    }

    private void initVars() {
        // The editor is kept and reused, and each onCheckedChanged write commits it synchronously.
        spMode = getSharedPreferences("flash_light", MODE_PRIVATE);
        editor = spMode.edit();
        profileCheck = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        cb_normal = findViewById(R.id.cb_normal);
        cb_vibrate = findViewById(R.id.cb_vibrate);
        cb_silent = findViewById(R.id.cb_silent);
        cb_till_disconnect = findViewById(R.id.cb_till_disconnect);
        RelativeLayout rateus = findViewById(R.id.rateus);
        // Clicks on these rows go to onClick below.
        rateus.setOnClickListener(this);
        RelativeLayout more_apps = findViewById(R.id.more_apps);
        more_apps.setOnClickListener(this);
        RelativeLayout share = findViewById(R.id.share);
        share.setOnClickListener(this);
        RelativeLayout close = findViewById(R.id.close);
        close.setOnClickListener(this);
    }

    private void addListenerToAll() {
        cb_normal.setOnCheckedChangeListener(this);
        cb_vibrate.setOnCheckedChangeListener(this);
        cb_silent.setOnCheckedChangeListener(this);
        cb_till_disconnect.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every row, even close, needs a network connection. Offline, only a toast appears and
        // type stays unchanged.
        if (UtilityClass.isNetConnected(this)) {

            switch (v.getId()) {
                case R.id.rateus:
                    type = "1103";
                    startfullAd();
                    break;
                case R.id.more_apps:
                    type = "1101";
                    startfullAd();
                    break;
                case R.id.share:
                    type = "1102";
                    startfullAd();
                    break;
                case R.id.close:
                    // "1104" runs no action, so close only offers an ad and the screen stays open.
                    type = "1104";
                    startfullAd();
                    break;
            }

        } else {
            UtilityClass
                    .displayToast(
                            this,
                            "Network not available. Please check your network settings and try again.");

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {

        // Each case stores isChecked under its key. Any write triggered by checkSelection on a
        // later resume stores the value that was just read.
        switch (view.getId()) {
            case R.id.cb_normal:
                if (isChecked) {
                    editor.putBoolean("2", true);
                    editor.commit();
                } else {
                    editor.putBoolean("2", false);
                    editor.commit();
                }
                break;
            case R.id.cb_vibrate:
                if (isChecked) {
                    editor.putBoolean("1", true);
                    editor.commit();
                } else {
                    editor.putBoolean("1", false);
                    editor.commit();
                }
                break;
            case R.id.cb_silent:
                if (isChecked) {
                    editor.putBoolean("0", true);
                    editor.commit();
                } else {
                    editor.putBoolean("0", false);
                    editor.commit();
                }
                break;
            case R.id.cb_till_disconnect:
                if (isChecked) {
                    editor.putBoolean("till_disconnect", true);
                    editor.commit();
                } else {
                    editor.putBoolean("till_disconnect", false);
                    editor.commit();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checked again because this also runs after an ad closes, possibly long after onClick's
     * check.
     */
    private void shareApp() {
        if (UtilityClass.isNetConnected(this)) {
            UtilityClass.shareTheApp(this);
        } else {
            UtilityClass
                    .displayToast(
                            this,
                            "Network not available. Please check your network settings and try again.");

        }
    }

    @Override
    protected void onStart() {
        // MainActivity.onStart counts this start for RateThisApp and shows its dialog if needed.
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkSelection();
        // Attached after checkSelection, so showing the stored states on the first resume triggers
        // no preference writes.
        addListenerToAll();
        if (mAdView != null) {
            // mAdViewfooter is assigned next to mAdView in onCreate, so one null check covers
            // both.
            mAdView.resume();
            mAdViewfooter.resume();
        }
        // The countdown stopped by onPause starts again.
        myCountDownTimer.cancel();
        methodCallTimer();
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
            mAdViewfooter.pause();
        }
        // No ad is tried while the screen is hidden, also not while an interstitial covers it.
        myCountDownTimer.cancel();
        // Also drops the pending 10 s restart posted by onFinish, so no new countdown starts while
        // the screen is paused.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    // add full open ads app
    @SuppressWarnings("deprecation")
    private void startfullAd() {

        // The shown ad keeps the listener it was given, which runs the pending action when it
        // closes. The field then gets a new ad loading for the next call, with a listener doing
        // the same.
        if (interstitial.isLoaded()) {
            interstitial.show();

            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(getString(R.string.full_main));

            AdRequest interstitialRequest = new AdRequest.Builder().build();

            // Load the interstitial ad
            interstitial.loadAd(interstitialRequest);

            interstitial.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    interstitial = new InterstitialAd(ModeActivity.this);
                    interstitial.setAdUnitId(getString(R.string.full_main));

                    AdRequest interstitialRequest = new AdRequest.Builder().build();

                    interstitial.loadAd(interstitialRequest);
                    interstitial.setAdListener(this);
                    if (type.equals("1101")) {
                        UtilityClass.moreapps(getApplicationContext(),
                                "SolmeVikDeveloper");

                    } else if (type.equals("1102")) {
                        shareApp();

                    } else if (type.equals("1103")) {
                        RateThisApp.showRateDialog(ModeActivity.this);

                    } else if (type.equals("1104")) {

                    } else if (type.equals("1105")) {
                        finish();

                    } else if (type.equals("1106")) {
                    }

                }

            });
        } else {

            // With no ad loaded, the action runs immediately so the user is not kept waiting. The
            // replacement keeps the listener, so closing it later runs its action.
            AdListener adListener = interstitial.getAdListener();
            // A new object replaces the unloaded one, so each call without an ad retries the load.
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(getString(R.string.full_main));

            AdRequest interstitialRequest = new AdRequest.Builder().build();

            // Load the interstitial ad
            interstitial.loadAd(interstitialRequest);
            interstitial.setAdListener(adListener);
            if (type.equals("1101")) {
                UtilityClass.moreapps(getApplicationContext(),
                        "SolmeVikDeveloper");

            } else if (type.equals("1102")) {
                shareApp();

            } else if (type.equals("1103")) {
                RateThisApp.showRateDialog(ModeActivity.this);

            } else if (type.equals("1104")) {

            } else if (type.equals("1105")) {
                finish();

            } else if (type.equals("1106")) {
            }
        }
    }

    /**
     * Counts down 6 s, shows an ad, then restarts 10 s later. This repeats until onPause or
     * onDestroy cancels it; onResume starts it again.
     */
    private void methodCallTimer() {
        wait_seconds_homeactivity.setVisibility(View.VISIBLE);
        handler = new Handler();
        // Counts 6000 ms with a tick every 1000 ms. The shown seconds are truncated, so 4980 ms
        // left displays 4.
        myCountDownTimer = new CountDownTimer(6000, 1000) {

            public final void onTick(long millisUntilFinished) {
                wait_seconds_homeactivity.setText("Ads will show in "
                        + (int) (millisUntilFinished * 0.001f) + " seconds.");
            }

            // Type "1106" runs no action on close, so this only shows an ad. The next countdown
            // starts 10 s later, giving one attempt about every 16 s while the screen is visible.
            public final void onFinish() {
                wait_seconds_homeactivity.setVisibility(View.GONE);
                type = "1106";
                startfullAd();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // Clears anything else pending on the handler before methodCallTimer
                        // replaces it.
                        handler.removeCallbacksAndMessages(null);
                        methodCallTimer();
                    }
                }, 10000); // in millisec
            }
        };
        myCountDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdView != null) {
            mAdView.destroy();
            mAdViewfooter.destroy();

        }
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
        }
        // handler is non-null here because methodCallTimer already ran in onCreate.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // Like the up arrow, back does not finish directly: "1105" finishes once the ad closes, or
        // at once when none is loaded.
        type = "1105";
        startfullAd();
    }

}
