/*
 * Checks that the first question page blocks advancing while a question is unanswered, marking
 * only that row with its error and storing nothing. Once the question is answered, the page moves
 * on.
 */
package it.zaldetro.phtest;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import it.zaldetro.phtest.entities.Risultati;
import it.zaldetro.phtest.fragments.Fragment1_5;
import it.zaldetro.phtest.fragments.Fragment6_10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The question pages. */
public class QuestionPagesTest extends AppHost {

    @Test
    public void anUnansweredQuestionShowsItsErrorAndThePageStays() {
        launch();
        consent(R.id.check_accept_tec);
        int[] answers = answers(4, 4, 4);
        // Zero leaves the third question, row 2, unanswered.
        answers[2] = 0;
        answerPage(answers, 1);
        tap(R.id.btn_avanti);

        assertTrue(shown() instanceof Fragment1_5);
        RecyclerView rows = activity.findViewById(R.id.rv_domande);
        for (int row = 0; row < 5; row++)
            assertEquals(row == 2 ? View.VISIBLE : View.GONE, rows.getChildAt(row).findViewById(R.id.text_error).getVisibility());
        // getRisposta counts from 1, so row 2 is question 3. Question 1 still reading 0 shows that
        // nothing was stored.
        assertEquals(0, Risultati.getRisposta(1));

        tap(rows.getChildAt(2).findViewById(R.id.radio_1));
        tap(R.id.btn_avanti);
        assertTrue(shown() instanceof Fragment6_10);
        assertEquals(1, Risultati.getRisposta(3));
        assertEquals(4, Risultati.getRisposta(5));
    }
}
