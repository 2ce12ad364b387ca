/*
 * Checks how the chat screen turns the CHAT children of the database into boxes in layout1. Each
 * message is a sender TextView followed by a text TextView, on the left for others and on the
 * right for the user's own. The first two boxes are the screen's opening warning, so the first
 * message sits at index 2.
 */
package it.zaldetro.phtest;

import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The chat (FragmentChat). */
public class ChatTest extends AppHost {

    private LinearLayout openChat() {
        launch();
        drawer(R.id.chat_fragment);
        return activity.findViewById(R.id.layout1);
    }

    private void send(String text) {
        ((EditText) activity.findViewById(R.id.messageArea)).setText(text);
        tap(R.id.sendButton);
    }

    private static int gravity(TextView box) {
        return ((LinearLayout.LayoutParams) box.getLayoutParams()).gravity;
    }

    @Test
    public void othersShowTheirSenderOnTheLeftOwnMessagesOnTheRight() {
        // Written before the screen opens, so the message is already stored when the chat starts
        // listening. The key is a number, an underscore and the sender that is shown.
        FirebaseDatabase.getInstance().getReference().child("CHAT").child("1700000000_userAbc").setValue("Buongiorno");
        LinearLayout boxes = openChat();
        TextView sender = (TextView) boxes.getChildAt(2);
        assertEquals("userAbc", sender.getText().toString());
        assertEquals("Buongiorno", ((TextView) boxes.getChildAt(3)).getText().toString());
        assertEquals(Gravity.START, gravity(sender));

        send("Salve");
        // The user's own message is labelled with R.string.tu rather than an id, and aligned END.
        assertEquals(activity.getString(R.string.tu), ((TextView) boxes.getChildAt(4)).getText().toString());
        assertEquals(Gravity.END, gravity((TextView) boxes.getChildAt(4)));
    }

    @Test
    public void emptyTextIsNotSent() {
        LinearLayout boxes = openChat();
        send("");
        assertNull(read(FirebaseDatabase.getInstance().getReference().child("CHAT")).getValue());
        // An empty text writes nothing under CHAT and adds no box beyond the two of the warning.
        assertEquals(2, boxes.getChildCount());
    }

    @Test
    public void everyTenthBoxShowsTheInterstitial() {
        LinearLayout boxes = openChat();
        // Counted before the messages, so that ads logged at launch are left out.
        int shownBefore = countLogs("Ads", "interstitial shown");
        for (int i = 1; i <= 9; i++)
            FirebaseDatabase.getInstance().getReference().child("CHAT").child("17000000" + i + "0_userX").setValue("m" + i);
        idle();
        // Two warning boxes plus two boxes for each of the nine messages: 2 + 18 = 20. The
        // interstitial log must rise by exactly one.
        assertEquals(20, boxes.getChildCount());
        assertEquals(shownBefore + 1, countLogs("Ads", "interstitial shown"));
    }
}
