// Small working replacement for the RateThisApp library: counts launches in its own
// SharedPreferences file and, from the third launch on, asks the user to rate the app until
// they answer yes or no. Cancel asks again at the next check. Without init it shows nothing.
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Decides when to ask for a rating from the launch count alone, whereas the real RateThisApp
 * library also asks once enough days have passed since install.
 */
public class RateThisApp {
    private static final String PREFS = "RateThisApp";
    private static final String KEY_LAUNCHES = "launches";
    private static final String KEY_ANSWERED = "answered";
    private static final int LAUNCHES_BEFORE_ASKING = 3;

    private static Config config;

    public static class Config {
        private int title;
        private int message;
        private int yesButtonText;
        private int noButtonText;
        private int cancelButtonText;

        public Config() {
        }

        public void setTitle(int stringId) {
            title = stringId;
        }

        public void setMessage(int stringId) {
            message = stringId;
        }

        public void setYesButtonText(int stringId) {
            yesButtonText = stringId;
        }

        public void setNoButtonText(int stringId) {
            noButtonText = stringId;
        }

        public void setCancelButtonText(int stringId) {
            cancelButtonText = stringId;
        }
    }

    public static void init(Config c) {
        config = c;
    }

    public static void onCreate(Context context) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().putInt(KEY_LAUNCHES, prefs.getInt(KEY_LAUNCHES, 0) + 1).apply();
    }

    // Returns whether the dialog was shown.
    public static boolean showRateDialogIfNeeded(final Context context) {
        SharedPreferences prefs = prefs(context);
        if (config == null || prefs.getBoolean(KEY_ANSWERED, false)
                || prefs.getInt(KEY_LAUNCHES, 0) < LAUNCHES_BEFORE_ASKING) {
            return false;
        }
        // Each text is shown only if it was configured.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The real library falls back to its own default strings for any text that is not set,
        // while this stub leaves that text or button out.
        if (config.title != 0) {
            builder.setTitle(config.title);
        }
        if (config.message != 0) {
            builder.setMessage(config.message);
        }
        if (config.yesButtonText != 0) {
            builder.setPositiveButton(config.yesButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    stopAsking(context);
                    openStorePage(context);
                }
            });
        }
        if (config.noButtonText != 0) {
            builder.setNegativeButton(config.noButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    stopAsking(context);
                }
            });
        }
        // Cancel (or back) stores nothing, so a later check asks again.
        if (config.cancelButtonText != 0) {
            builder.setNeutralButton(config.cancelButtonText, null);
        }
        builder.show();
        return true;
    }

    private static void stopAsking(Context context) {
        prefs(context).edit().putBoolean(KEY_ANSWERED, true).apply();
    }

    private static void openStorePage(Context context) {
        String id = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
