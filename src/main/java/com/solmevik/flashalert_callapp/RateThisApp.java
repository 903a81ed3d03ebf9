/*
 * Counts app launches and remembers the time of the first start in the private "flash_light"
 * preferences, then shows a three-button rate dialog once enough days and launches have passed and
 * the user has not opted out. onStart has to run on each launch for the count to grow. init has to
 * run before showRateDialogIfNeeded, because that method reads the static config. Rate and Never
 * both set the same opt-out flag for good, while Later resets the start time and the count so the
 * wait begins again.
 */
package com.solmevik.flashalert_callapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

/**
 * Asks the user to rate the app once it has been installed for some days and started some times.
 * The first start's time, the launch count and the opt-out are kept in "flash_light".
 */
public class RateThisApp {
    private static final String KEY_FIRST_START = "rate_first_start";
    private static final String KEY_LAUNCHES = "rate_launches";
    private static final String KEY_OPT_OUT = "rate_opt_out";
    /**
     * Milliseconds in one day; integer division by it turns an elapsed time into whole days,
     * dropping any partial day.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Shared by every call and null until init runs; showRateDialogIfNeeded reads its fields
     * without a check.
     */
    private static Config config;

    /**
     * The criteria: days since the first start and number of launches.
     */
    public static class Config {
        final int days;
        final int launches;

        public Config(int days, int launches) {
            this.days = days;
            this.launches = launches;
        }
    }

    public static void init(Config config) {
        RateThisApp.config = config;
    }

    /**
     * Records the first start's time once and counts this launch.
     */
    public static void onStart(Context context) {
        SharedPreferences preferences = preferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // The time is written only when the key is missing, so later starts keep the first time;
        // only the Later button moves it forward.
        if (!preferences.contains(KEY_FIRST_START)) {
            editor.putLong(KEY_FIRST_START, System.currentTimeMillis());
        }
        // A missing count reads as 0, so the first launch stores 1.
        editor.putInt(KEY_LAUNCHES, preferences.getInt(KEY_LAUNCHES, 0) + 1);
        // commit writes synchronously, so a check made right after this call already sees the new
        // count.
        editor.commit();
    }

    public static void showRateDialogIfNeeded(Context context) {
        SharedPreferences preferences = preferences(context);
        // With no start time stored, the default is now, which gives 0 days. Example: a start 3.5
        // days ago gives 302,400,000 / 86,400,000 = 3 days, since the fraction is truncated.
        long days = (System.currentTimeMillis()
                - preferences.getLong(KEY_FIRST_START, System.currentTimeMillis())) / DAY;
        // All three conditions must hold. With Config(3, 5), 4 days and 5 launches shows the
        // dialog, but 4 days and 4 launches does not. Showing the dialog records nothing, so it
        // appears again on each call until a button changes the stored values.
        if (!preferences.getBoolean(KEY_OPT_OUT, false) && days >= config.days
                && preferences.getInt(KEY_LAUNCHES, 0) >= config.launches) {
            showRateDialog(context);
        }
    }

    public static void showRateDialog(final Context context) {
        final SharedPreferences preferences = preferences(context);
        new AlertDialog.Builder(context).setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the store page for this package through a market: URI built from
                        // the running package name.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                "market://details?id=" + context.getPackageName())));
                        // After the store has been opened, the opt-out stops every later automatic
                        // prompt.
                        preferences.edit().putBoolean(KEY_OPT_OUT, true).commit();
                    }
                })
                .setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The count starts again from now.
                        preferences.edit().putLong(KEY_FIRST_START, System.currentTimeMillis())
                                .putInt(KEY_LAUNCHES, 0).commit();
                    }
                })
                .setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Never writes the same flag as Rate, so the two choices cannot be told
                        // apart later.
                        preferences.edit().putBoolean(KEY_OPT_OUT, true).commit();
                    }
                })
                .create().show();
    }

    private static SharedPreferences preferences(Context context) {
        // The tests use this same file for the flash settings; the rate_ prefix keeps these keys
        // apart from theirs.
        return context.getSharedPreferences("flash_light", Context.MODE_PRIVATE);
    }
}
