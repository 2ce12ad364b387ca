/*
 * Fills the statistics store through addUser, opens the statistics page and checks the population
 * count, the radar chart's values, the end of loading and the purchase dialog that opens by
 * itself.
 */
package it.zaldetro.phtest;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The statistics page (FragmentStats). */
public class StatisticsTest extends AppHost {

    @Test
    public void onlyCompleteUsersCountAndTiesFollowTheRules() {
        addUser("autPerTie", answers(4, 4, 1));
        addUser("allTie", answers(3, 3, 3));
        addUser("per", answers(1, 5, 1));
        addUser("perAssTie", answers(1, 4, 4));
        // Cut to 29 answers by copyOf, so of the five users only the four complete ones are
        // counted.
        addUser("incomplete", java.util.Arrays.copyOf(answers(1, 5, 1), 29));
        openStatistics();

        assertEquals("4", ((TextView) activity.findViewById(R.id.text_num_popolazione)).getText().toString());
        IRadarDataSet set = ((RadarChart) activity.findViewById(R.id.radar_chart)).getData().getDataSets().get(0);
        // The three entries sum to 4, one per counted user, so each tied user counts for exactly
        // one style.
        assertEquals(2f, set.getEntryForIndex(0).getValue(), 0);
        assertEquals(1f, set.getEntryForIndex(1).getValue(), 0);
        assertEquals(1f, set.getEntryForIndex(2).getValue(), 0);
    }

    @Test
    public void aUserWithAnAnswerThatIsNoWholeNumberStillLeavesTheWindowUsable() {
        addUser("decimal", answers(3, 3, 3));
        // Overwrites that user's answer 7 with 2.5, a value that is not a whole number.
        statistiche().child("decimal").child("7").setValue(2.5);
        openStatistics();

        // A hidden card_loading and a cleared FLAG_NOT_TOUCHABLE show that loading ended and the
        // window takes touches again.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.card_loading).getVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void thePurchaseDialogOpensByItselfOnlyOnce() {
        openStatistics();
        Dialog purchase = latestDialog();
        assertTrue(purchase.isShowing());
        tapDialog(purchase, R.id.cancel_button);
        assertTrue(prefs().getBoolean("dialog_showed", false));

        drawer(R.id.home_fragment);
        drawer(R.id.stat_fragment);
        // Leaving and returning makes no new dialog: the same instance is still the latest and
        // stays hidden.
        assertSame(purchase, latestDialog());
        assertFalse(purchase.isShowing());
    }
}
