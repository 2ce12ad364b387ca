/*
 * Checks how answers rank the three styles into the three bracketed slots that ranking() returns,
 * on the my-results page and on the result screen. As the cases below show, slot one holds a style
 * whose conviction and action stay together, slot two the conviction side and slot three the
 * action side. The cases cover ties, the gap of fifteen, lone styles and the share quote.
 */
package it.zaldetro.phtest;

import android.view.View;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The ranking of FragmentResult and FragmentMyResults. */
public class RankingTest extends AppHost {

    /**
     * Saves the answers before launching so the my-results page reads them. Each call relaunches,
     * so one test can check several answer sets.
     */
    private String myResults(int[] answers) {
        saveAnswers(answers);
        launch();
        drawer(R.id.results_fragment);
        return ranking();
    }

    @Test
    public void equalTotalsKeepTheOrderAutoritarioPermissivoAssertivo() {
        assertEquals("[Autoritario] [] []", myResults(answers(3, 3, 3)));
        assertEquals("[Permissivo] [] []", myResults(answers(2, 4, 4)));
    }

    @Test
    public void aGapOfFifteenStaysCombined() {
        // Autoritario: conviction 25, action 10.
        assertEquals("[Autoritario] [] []", myResults(answers(5, 2, 3, 3, 3, 3)));
    }

    @Test
    public void anActionLeaderTakesTheOtherConvictionIndexTwoOnATie() {
        // Autoritario: conviction 5, action 25; permissivo and assertivo both conviction 15.
        assertEquals("[] [Assertivo] [Autoritario]", myResults(answers(1, 5, 3, 1, 3, 1)));
        assertEquals(View.GONE, activity.findViewById(R.id.llconvaz).getVisibility());
    }

    @Test
    public void aSplitLeaderWithFewerThanThreeStylesTakesTheOtherOneIfAny() {
        // Autoritario alone: conviction 25, action 5.
        assertEquals("[] [Autoritario] []", myResults(answers(5, 1, 0, 0, 0, 0)));
        // Autoritario: conviction 5, action 25; permissivo 15 and 15, assertivo unanswered.
        assertEquals("[] [Permissivo] [Autoritario]", myResults(answers(1, 5, 3, 3, 0, 0)));
    }

    @Test
    public void aConvictionLeaderTakesTheHigherActionOnTheResultScreen() {
        launch();
        // Autoritario: conviction 25, action 5; permissivo acts 20, assertivo 15.
        doTest(answers(5, 1, 1, 4, 2, 3), false);
        // Autoritario leads on conviction with 25. Of the others, Permissivo's action of 20 beats
        // Assertivo's 15, so Permissivo fills the action slot.
        assertEquals("[] [Autoritario] [Permissivo]", ranking());
        ShareLinkContent share = (ShareLinkContent) ((ShareButton) activity.findViewById(R.id.btn_facebook_share)).getShareContent();
        // The quote names the conviction style first and the action style second, through
        // share_quote_separati.
        assertEquals(activity.getString(R.string.share_quote_start)
                + activity.getString(R.string.share_quote_separati, "Autoritario", "Permissivo"), share.getQuote());
    }

    @Test
    public void myResultsWithoutAnswersShowTheEmptyMessage() {
        // Thirty zeros leave every question unanswered.
        myResults(new int[30]);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.scroll).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llbuttons).getVisibility());
    }
}
