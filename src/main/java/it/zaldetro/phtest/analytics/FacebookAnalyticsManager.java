/*
 * Sends fixed-name app events to the Facebook SDK logger: one for the privacy choice, one per test
 * phase and one per menu item. All three log methods share the static logger, so init must run
 * once with a Context before any of them; until then the logger is null. Each method maps its
 * argument straight to an event name and sends no parameters.
 */
package it.zaldetro.phtest.analytics;

import android.content.Context;

import com.facebook.appevents.AppEventsLogger;

public class FacebookAnalyticsManager {
    private static AppEventsLogger logger;

    public static void init(Context context){
        logger = AppEventsLogger.newLogger(context);
    }

    /**
     * The flag alone chooses which of the two events is sent.
     */
    public static void logTeC(boolean accettata){
        if(accettata) logger.logEvent("privacy_policy_accepted");
        else logger.logEvent("privacy_policy_declined");
    }

    /**
     * Phase 0 logs the start, phases 1 to 9 log one completion event each, and phase 10 logs the
     * end. Any other value matches no case and logs nothing, because there is no default branch.
     */
    public static void logTest(int fase){
        switch(fase){
            case 0:
                logger.logEvent("start_test");
                break;
            case 1:
                logger.logEvent("1_D_done");
                break;
            case 2:
                logger.logEvent("2_I_done");
                break;
            case 3:
                logger.logEvent("3_P_done");
                break;
            case 4:
                logger.logEvent("4_E_done");
                break;
            case 5:
                logger.logEvent("5_O_done");
                break;
            case 6:
                logger.logEvent("6_A_done");
                break;
            case 7:
                logger.logEvent("7_B_done");
                break;
            case 8:
                logger.logEvent("8_S_done");
                break;
            case 9:
                logger.logEvent("9_N_done");
                break;
            case 10:
                logger.logEvent("done_test");
                break;
        }
    }

    /**
     * Items 0 to 6 each map to one event, and any other value logs nothing.
     */
    public static void logMenu(int item){
        switch(item){
            case 0:
                logger.logEvent("fragment_home");
                break;
            case 1:
                logger.logEvent("fragment_disturbi");
                break;
            case 2:
                logger.logEvent("fragment_risultati");
                break;
            case 3:
                logger.logEvent("fragment_statistiche");
                break;
            case 4:
                logger.logEvent("fragment_traduzione");
                break;
            case 5:
                logger.logEvent("fragment_rate");
                break;
            case 6:
                logger.logEvent("fragment_chat");
                break;
        }
    }
}
