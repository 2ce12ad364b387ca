/*
 * Sends analytics events to Firebase Analytics. Each event has a fixed name, and its detail goes
 * in a Bundle as a string parameter rather than in the name. Every log method uses the static
 * instance stored by init, so init must run first. The test phases 0 to 10 and menu items 0 to 6
 * use the same numbering as FacebookAnalyticsManager, and phase 11 adds a share event.
 */
package it.zaldetro.phtest.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsManager {

    private static FirebaseAnalytics mFirebaseAnalytics;

    public static void init(Context context){
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static void logTeC(boolean accettata){
        Bundle params = new Bundle();
        // The choice is sent as the text "true" or "false", not as a boolean value.
        params.putString("privacy_accepted", (accettata?"true":"false"));
        mFirebaseAnalytics.logEvent("privacy_policy", params);
    }

    public static void logTranslate(String language, String statement) {
        Bundle params = new Bundle();
        params.putString("language", language);
        params.putString("statement", statement);
        mFirebaseAnalytics.logEvent("translation", params);
    }

    public static void logFacebookNotification(){
        // Passing null sends the event with no parameters.
        mFirebaseAnalytics.logEvent("facebook_notification_click", null);
    }

    /**
     * A value outside 0 to 11 still sends the test event, with fase left as the empty string it
     * starts with. The Facebook version sends nothing in that case.
     */
    public static void logTest(int fase){
        String faseString = "";
        switch(fase){
            case 0:
                faseString = "start_test";
                break;
            case 1:
                faseString = "1_D_done";
                break;
            case 2:
                faseString = "2_I_done";
                break;
            case 3:
                faseString = "3_P_done";
                break;
            case 4:
                faseString = "4_E_done";
                break;
            case 5:
                faseString = "5_O_done";
                break;
            case 6:
                faseString = "6_A_done";
                break;
            case 7:
                faseString = "7_B_done";
                break;
            case 8:
                faseString = "8_S_done";
                break;
            case 9:
                faseString = "9_N_done";
                break;
            case 10:
                faseString = "done_test";
                break;
            case 11:
                faseString = "facebook_share_content";
                break;
        }
        Bundle params = new Bundle();
        params.putString("fase", faseString);
        mFirebaseAnalytics.logEvent("test", params);
    }

    /**
     * Item 6 is sent as "chat", not "fragment_chat" as on the Facebook side. Values outside 0 to 6
     * send an empty menu_item.
     */
    public static void logMenu(int item){
        String menuItem = "";
        switch(item){
            case 0:
                menuItem = "fragment_home";
                break;
            case 1:
                menuItem = "fragment_disturbi";
                break;
            case 2:
                menuItem = "fragment_risultati";
                break;
            case 3:
                menuItem = "fragment_statistiche";
                break;
            case 4:
                menuItem = "fragment_traduzione";
                break;
            case 5:
                menuItem = "fragment_rate";
                break;
            case 6:
                menuItem = "chat";
                break;
        }
        Bundle params = new Bundle();
        params.putString("menu_item", menuItem);
        mFirebaseAnalytics.logEvent("fragment", params);
    }
}
