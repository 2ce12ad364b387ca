/*
 * Runs a public chat backed by FirebaseManager, with an interstitial ad shown between messages
 * when BillingManager.visibleAds() returns false. The first onCreateView builds and caches the
 * view, posts an admin warning, and makes the send button push text to Firebase without drawing it
 * locally. Every onCreateView registers a child listener; that listener draws each incoming
 * message once, using the messaggi map to skip keys already shown. onDetach removes the listener.
 * addMessageBox draws one bubble, counts bubbles, and shows the ad on every tenth.
 */
package it.zaldetro.phtest.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import it.zaldetro.phtest.R;
import it.zaldetro.phtest.database.FirebaseManager;
import it.zaldetro.phtest.entities.Risultati;
import it.zaldetro.phtest.money.BillingManager;

import java.util.HashMap;

public class FragmentChat extends Fragment {

    Context context;
    LinearLayout layout;
    ScrollView scrollView;
    ImageView sendButton;
    EditText messageArea;
    String userAnonID;
    /**
     * Cached root view; once set, later onCreateView calls reuse it and its widgets instead of
     * inflating again.
     */
    View view;
    /**
     * Keys of messages already drawn, mapped to their text; this is what prevents duplicates when
     * the listener is registered again or replays children.
     */
    HashMap<String, String> messaggi;
    /**
     * Counts every bubble drawn, including the admin warning, to time the interstitial.
     */
    int messageCount;
    InterstitialAd interAd;

    public FragmentChat() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view == null) {
            messaggi = new HashMap<String, String>();
            messageCount = 0;

            // interAd exists only when visibleAds() returns false here; addMessageBox checks the
            // same call before touching it.
            if(!BillingManager.visibleAds()) {
                interAd = new InterstitialAd(getContext());
                interAd.setAdUnitId(getString(R.string.inter_domande));
                AdRequest adRequestInter = new AdRequest.Builder()
                        .addTestDevice("508A07708C4B98EF64FAE0E6ABB5537D")
                        .build();

                interAd.loadAd(adRequestInter);
            }

            // substring(0,11) needs an ID of at least 11 characters, otherwise it throws; this
            // same ID later marks which incoming messages are the user's own.
            userAnonID = "user"+ Risultati.getUniqueID().substring(0,11);

            view = inflater.inflate(R.layout.chat_fragment, container, false);

            layout = (LinearLayout) view.findViewById(R.id.layout1);
            scrollView = (ScrollView) view.findViewById(R.id.scrollView);
            sendButton = (ImageView) view.findViewById(R.id.sendButton);
            messageArea = (EditText) view.findViewById(R.id.messageArea);
            context = getContext();

            // Drawing the warning sets messageCount to 1, so it counts toward the ten-message ad
            // interval.
            addMessageBox("ADMIN", getString(R.string.chat_warning), 2);
            messageArea.setHint(R.string.chat_hint);

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String messageText = messageArea.getText().toString();

                    // Empty input is not sent. A sent message appears only when Firebase delivers
                    // it back through onChildAdded below.
                    if (!messageText.equals("")) {
                        FirebaseManager.aggiungiMessaggio(userAnonID, messageText);
                        messageArea.setText("");
                    }
                }
            });
        }

        // This registration sits outside the null check, so it repeats each time the view is
        // requested; the messaggi check keeps replays from drawing twice.
        FirebaseManager.addListenerMessaggi(new ChildEventListener() {

            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                String key = dataSnapshot.getKey();
                // The sender comes from the second underscore-separated part of the key (key "a_b"
                // gives user "b"); a key without "_" would throw ArrayIndexOutOfBoundsException,
                // and a non-string value fails the cast.
                String temp[] = dataSnapshot.getKey().split("_");
                String user = temp[1];
                String message = (String) dataSnapshot.getValue();

                if(!messaggi.containsKey(key)) {
                    // Type 1 draws the user's own message on the right under the string
                    // R.string.tu; type 2 draws anyone else's on the left under their anonymous
                    // ID.
                    if (user.equals(userAnonID)) {
                        addMessageBox(context.getString(R.string.tu), message, 1);
                    } else {
                        addMessageBox(user, message, 2);
                    }
                    // Posting the scroll delays it until after the new views are laid out, so the
                    // list reaches the real bottom.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                    messaggi.put(key,message);
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Paired with addListenerMessaggi; without this, callbacks would keep adding views to a
        // detached layout.
        FirebaseManager.removeListenerMessaggi();
    }

    /**
     * Appends a bold sender label and a tinted bubble to layout. Type 1 aligns right with
     * colorPrimaryDark; any other value aligns left with colorPrimary. It then counts the message
     * and may show the interstitial.
     */
    public void addMessageBox(String user, String message, int type) {
        // A new ad request is loaded for every message, so an ad may be ready when the count
        // reaches a multiple of ten.
        if(!BillingManager.visibleAds()) {
            AdRequest adRequestInter = new AdRequest.Builder()
                    .addTestDevice("508A07708C4B98EF64FAE0E6ABB5537D")
                    .build();

            interAd.loadAd(adRequestInter);
        }

        TextView userTextView = new TextView(context);
        userTextView.setTypeface(Typeface.DEFAULT_BOLD);
        userTextView.setText(user);

        TextView textView = new TextView(context);
        textView.setTextColor(getResources().getColor(android.R.color.white));
        textView.setPadding(6,6,6,6);
        textView.setTextSize(24);
        textView.setText(message);

        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Both text views share this one params object, so the label and its bubble always get the
        // same gravity.
        lp2.weight = 1.0f;

        if(type == 1) {
            lp2.gravity = Gravity.END;
            Drawable mDraw = getResources().getDrawable(R.drawable.chat2);
            mDraw = tintDrawable(mDraw,ColorStateList.valueOf(getResources().getColor(R.color.colorPrimaryDark)));
            textView.setBackground(mDraw);
        }
        else{
            lp2.gravity = Gravity.START;
            Drawable mDraw = getResources().getDrawable(R.drawable.chat3);
            mDraw = tintDrawable(mDraw,ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            textView.setBackground(mDraw);
        }

        userTextView.setLayoutParams(lp2);
        textView.setLayoutParams(lp2);
        layout.addView(userTextView);
        layout.addView(textView);
        scrollView.fullScroll(View.FOCUS_DOWN);
        messageCount++;
        // The ad shows on counts 10, 20, 30 and so on, and only if loading has finished; otherwise
        // that turn is skipped until the next multiple.
        if((messageCount%10 == 0) && (!BillingManager.visibleAds()) && interAd.isLoaded()){
            interAd.show();
        }
    }

    /**
     * Wrapping with DrawableCompat lets the tint list apply on older API levels; callers must use
     * the returned drawable, not the original.
     */
    private Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

}
