/*
 * Records the user's consent level. Each accept method logs the choice to both analytics managers
 * and saves one of the POLICY_ constants under the key tec in the activity's private preferences.
 */
package it.zaldetro.phtest.privacy;

import android.app.Activity;
import android.content.SharedPreferences;

import it.zaldetro.phtest.analytics.FacebookAnalyticsManager;
import it.zaldetro.phtest.analytics.FirebaseAnalyticsManager;

public class PrivacyPolicy {
    /**
     * This class writes only 1 and 2 to tec.
     */
    public static final int POLICY_NOT_ACCEPTED = 0;
    public static final int POLICY_TEC_ACCEPTED = 1;
    public static final int POLICY_ALL_ACCEPTED = 2;

    /**
     * Passes true to both loggers and saves 2.
     */
    public static void acceptAll(Activity activity) {
        FirebaseAnalyticsManager.logTeC(true);
        FacebookAnalyticsManager.logTeC(true);
        SharedPreferences.Editor editor = activity.getPreferences(Activity.MODE_PRIVATE).edit();
        editor.putInt("tec", POLICY_ALL_ACCEPTED);
        editor.apply();
    }

    /**
     * Passes false to both loggers and saves 1.
     */
    public static void acceptTec(Activity activity) {
        FirebaseAnalyticsManager.logTeC(false);
        FacebookAnalyticsManager.logTeC(false);
        SharedPreferences.Editor editor = activity.getPreferences(Activity.MODE_PRIVATE).edit();
        editor.putInt("tec", POLICY_TEC_ACCEPTED);
        editor.apply();
    }
}
