/*
 * Covers both consent screens and the tec preference they store. tec is absent before any
 * agreement, 1 once the terms alone are accepted, and 2 once both terms and privacy are. The test
 * consent opens the first question page with the terms alone. The statistics consent needs both,
 * and otherwise keeps its screen and shows an error dialog. errorShown reads the message of the
 * latest dialog and fails if that dialog is not showing.
 */
package it.zaldetro.phtest;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import it.zaldetro.phtest.entities.Risultati;
import it.zaldetro.phtest.fragments.Fragment1_5;
import it.zaldetro.phtest.fragments.FragmentStats;
import it.zaldetro.phtest.fragments.FragmentTeCStat;
import it.zaldetro.phtest.fragments.FragmentTeCTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Consent before the test (FragmentTeCTest) and before statistics (FragmentTeCStat). */
public class ConsentTest extends AppHost {

    private String errorShown() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private boolean checked(int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    @Test
    public void testTermsOnlyStoreOneAndOpenPageOne() {
        launch();
        consent(R.id.check_accept_tec);
        // With the terms only, tec becomes 1 and the questions start.
        assertEquals(1, prefs().getInt("tec", 0));
        assertTrue(shown() instanceof Fragment1_5);
    }

    @Test
    public void testWithoutTermsShowsTheErrorAndStays() {
        launch();
        consent(R.id.check_accept_privacy);
        assertEquals(activity.getString(R.string.accept_error_msg), errorShown());
        // Privacy without the terms shows the generic error, stays on the consent screen and
        // stores no tec at all.
        assertTrue(shown() instanceof FragmentTeCTest);
        assertFalse(prefs().contains("tec"));
    }

    @Test
    public void acceptAllFollowsTheTwoBoxes() {
        launch();
        tap(R.id.btn_start);
        tap(R.id.check_accept_tec);
        tap(R.id.check_accept_privacy);
        // Ticking both boxes ticks accept all, and unticking one of them unticks it again.
        assertTrue(checked(R.id.check_accept_all));
        tap(R.id.check_accept_tec);
        assertFalse(checked(R.id.check_accept_all));
        // Accept all ticked and then unticked clears both boxes it had set.
        tap(R.id.check_accept_all);
        tap(R.id.check_accept_all);
        assertFalse(checked(R.id.check_accept_tec) || checked(R.id.check_accept_privacy));
    }

    @Test
    public void statisticsWithTermsOnlyStoreOneAndShowThePrivacyError() {
        launch();
        drawer(R.id.stat_fragment);
        // Agreeing with nothing ticked shows the terms error first.
        tap(R.id.btn_agree);
        assertEquals(activity.getString(R.string.accept_error_msg), errorShown());

        tap(R.id.check_accept_tec);
        tap(R.id.btn_agree);
        // With the terms ticked, that part is saved as tec 1 before the privacy error, and the
        // screen stays.
        assertEquals(activity.getString(R.string.privacy_accept_error_msg), errorShown());
        assertEquals(1, prefs().getInt("tec", 0));
        assertTrue(shown() instanceof FragmentTeCStat);
    }

    @Test
    public void statisticsAfterTheTermsAskOnlyForPrivacy() {
        prefs().edit().putInt("tec", 1).commit();
        launch();
        drawer(R.id.stat_fragment);
        assertTrue(shown() instanceof FragmentTeCStat);
        // With tec already 1, the screen hides the accept all box, the terms box and its link, and
        // asks only for privacy.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.check_accept_all).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.check_accept_tec).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.text_tec_link).getVisibility());

        tap(R.id.btn_agree);
        assertEquals(activity.getString(R.string.privacy_accept_error_msg), errorShown());
        assertEquals(1, prefs().getInt("tec", 0));

        tap(R.id.check_accept_privacy);
        tap(R.id.btn_agree);
        // Privacy then lifts tec to 2 and opens statistics.
        assertEquals(2, prefs().getInt("tec", 0));
        assertTrue(shown() instanceof FragmentStats);
    }

    @Test
    public void statisticsConsentUploadsNothingBeforeATest() {
        launch();
        drawer(R.id.stat_fragment);
        tap(R.id.check_accept_all);
        tap(R.id.btn_agree);
        assertEquals(2, prefs().getInt("tec", 0));
        // freshProcess left every answer at 0, so agreeing before any test is finished writes
        // nothing under the user's id.
        assertNull(read(statistiche().child(Risultati.getUniqueID())).getValue());
    }
}
