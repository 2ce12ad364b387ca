/*
 * Checks the back key screen by screen. On home it finishes the activity, and on the drawer
 * screens and the result it returns to home with the home item checked. On a question page it
 * first asks for confirmation. Each check reads the fragment in the container, the drawer's
 * checked item or isFinishing.
 */
package it.zaldetro.phtest;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;

import org.junit.Test;

import it.zaldetro.phtest.fragments.Fragment1_5;
import it.zaldetro.phtest.fragments.FragmentStart;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Back navigation. */
public class BackTest extends AppHost {

    /**
     * Idles the main looper after the press, so the fragment transactions and dialogs it posts are
     * done before the assertions.
     */
    private void back() {
        activity.onBackPressed();
        idle();
    }

    @Test
    public void backOnHomeExits() {
        launch();
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFromTheDrawerScreensAndTheResultGoesHome() {
        launch();
        NavigationView nav = activity.findViewById(R.id.nvView);
        // Each item is opened from home, since the back before it must have returned there.
        for (int item : new int[]{R.id.disturbi_fragment, R.id.results_fragment, R.id.stat_fragment, R.id.chat_fragment}) {
            drawer(item);
            back();
            assertTrue(shown() instanceof FragmentStart);
            assertTrue(nav.getMenu().findItem(R.id.home_fragment).isChecked());
        }
        // With the terms only and every answer 3, the first back from the result goes home without
        // finishing. Only the second back, now on home, exits.
        doTest(answers(3, 3, 3), false);
        back();
        assertTrue(shown() instanceof FragmentStart);
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void confirmingTheExitGoesHomeAndBackThenLeaves() {
        launch();
        consent(R.id.check_accept_tec);
        // On the first question page, back opens a confirmation AlertDialog. Its positive button
        // goes home rather than leaving the app.
        back();
        ((AlertDialog) latestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shown() instanceof FragmentStart);
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancellingTheConfirmationStaysOnTheQuestions() {
        launch();
        consent(R.id.check_accept_tec);
        back();
        AlertDialog confirm = (AlertDialog) latestDialog();
        // The negative button closes the dialog and leaves page one in place.
        confirm.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(confirm.isShowing());
        assertTrue(shown() instanceof Fragment1_5);
    }
}
