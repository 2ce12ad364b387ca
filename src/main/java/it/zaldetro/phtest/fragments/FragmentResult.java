/*
 * Scores the three styles from the thirty answers in Risultati, shows the result screen and stores
 * the answers. onCreate keeps all three Genitore objects whatever their totals and sorts them
 * highest first, so onCreateView can read positions 0 to 2 without a size check. onCreateView puts
 * the top style in the combined list or, when its two scores differ by more than 15, in one split
 * list with the best of the other two in the opposite list. It then saves the answers to the
 * activity's preferences, uploads them to the Firebase statistics reference only with full
 * consent, and wires the share and rate buttons.
 */
package it.zaldetro.phtest.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;
import com.google.firebase.database.DatabaseReference;

import it.zaldetro.phtest.R;
import it.zaldetro.phtest.analytics.FirebaseAnalyticsManager;
import it.zaldetro.phtest.database.FirebaseManager;
import it.zaldetro.phtest.entities.Genitore;
import it.zaldetro.phtest.entities.Risultati;
import it.zaldetro.phtest.money.BillingManager;
import it.zaldetro.phtest.privacy.PrivacyPolicy;
import it.zaldetro.phtest.uiutilities.AdapterListaStili;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FragmentResult extends Fragment {

/**
 * Holds exactly three styles after onCreate, in descending order of total; onCreateView depends on
 * that count when it reads indexes 1 and 2.
 */
private ArrayList<Genitore> stiliSorted;

    private Genitore autoritario;
    private Genitore permissivo;
    private Genitore assertivo;

    private Button btnRate;
    private LinearLayout llcoffee;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        stiliSorted = new ArrayList<>();

        // Each conviction score sums five of answers 1 to 15 and each action score five of answers
        // 16 to 30, so across the three styles every answer is counted once.
        int convAutoritario =
                Risultati.getRisposta(2) +
                Risultati.getRisposta(4) +
                Risultati.getRisposta(8) +
                Risultati.getRisposta(12) +
                Risultati.getRisposta(13);
        int azioneAutoritario =
                Risultati.getRisposta(17) +
                Risultati.getRisposta(19) +
                Risultati.getRisposta(22) +
                Risultati.getRisposta(24) +
                Risultati.getRisposta(28);
        autoritario = new Genitore(getString(R.string.autoritario),
                getText(R.string.autoritario_desc),
                convAutoritario, azioneAutoritario);
        // Added with no score check, so a style with a zero total still takes part in the ranking
        // and may be picked as the counterpart below.
        stiliSorted.add(autoritario);

        int convPermissivo =
                Risultati.getRisposta(1) +
                Risultati.getRisposta(5) +
                Risultati.getRisposta(7) +
                Risultati.getRisposta(11) +
                Risultati.getRisposta(15);
        int azionePermissivo = Risultati.getRisposta(16) +
                Risultati.getRisposta(20) +
                Risultati.getRisposta(23) +
                Risultati.getRisposta(25) +
                Risultati.getRisposta(29);
        permissivo = new Genitore(getString(R.string.permissivo),
                getText(R.string.permissivo_desc),
                convPermissivo, azionePermissivo);
        stiliSorted.add(permissivo);


        int convAssertivo =
                Risultati.getRisposta(3) +
                Risultati.getRisposta(6) +
                Risultati.getRisposta(9) +
                Risultati.getRisposta(10) +
                Risultati.getRisposta(14);
        int azioneAssertivo =
                Risultati.getRisposta(18) +
                Risultati.getRisposta(21) +
                Risultati.getRisposta(26) +
                Risultati.getRisposta(27) +
                Risultati.getRisposta(30);
        assertivo = new Genitore(getString(R.string.assertivo),
                getText(R.string.assertivo_desc),
                convAssertivo, azioneAssertivo);
        stiliSorted.add(assertivo);


        // Comparing o2 with o1 gives descending totals; the sort is stable, so ties stay in the
        // order autoritario, permissivo, assertivo.
        Collections.sort(stiliSorted, new Comparator<Genitore>() {
                    @Override
                    public int compare(Genitore o1, Genitore o2) {
                        return Integer.compare(o2.getPunteggioTotale(), o1.getPunteggioTotale());
                    }
                });

        // Writes each style's total at error level, using the style name as the log tag.
        for(Genitore g : stiliSorted)
            Log.e(g.getNome(), ""+g.getPunteggioTotale());

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_result, container, false);

        LinearLayout llconvaz = (LinearLayout)v.findViewById(R.id.llconvaz);
        LinearLayout llconvinzione = (LinearLayout)v.findViewById(R.id.llconvinzione);
        LinearLayout llazione = (LinearLayout)v.findViewById(R.id.llazione);

        ArrayList<Genitore> stiliConv = new ArrayList<>();
        ArrayList<Genitore> stiliAz = new ArrayList<>();
        ArrayList<Genitore> stiliConvAz = new ArrayList<>();

        Genitore primo = stiliSorted.get(0);
        // Example: conviction 8 and action 25 give a gap of 17, above 15, and action is larger, so
        // the top style goes to the action list and the conviction list gets index 1 only if its
        // conviction beats index 2's, otherwise index 2, ties included.
        if(Math.abs(primo.getPunteggioConvinzione() - primo.getPunteggioAzione()) > 15) {
            if (primo.getPunteggioAzione() > primo.getPunteggioConvinzione()) {
                stiliAz.add(primo);
                if (stiliSorted.get(1).getPunteggioConvinzione() > stiliSorted.get(2).getPunteggioConvinzione())
                    stiliConv.add(stiliSorted.get(1));
                else stiliConv.add(stiliSorted.get(2));
            } else {
                stiliConv.add(primo);
                if (stiliSorted.get(1).getPunteggioAzione() > stiliSorted.get(2).getPunteggioAzione())
                    stiliAz.add(stiliSorted.get(1));
                else stiliAz.add(stiliSorted.get(2));
            }
        }
        else {
            stiliConvAz.add(primo);
        }

        RecyclerView rv_convaz = (RecyclerView) v.findViewById(R.id.rv_convaz);
        RecyclerView rv_convinzione = (RecyclerView) v.findViewById(R.id.rv_convinzione);
        RecyclerView rv_azione = (RecyclerView) v.findViewById(R.id.rv_azione);

        RecyclerView.LayoutManager mLayoutManagerConvAz = new LinearLayoutManager(getContext());
        RecyclerView.LayoutManager mLayoutManagerConv = new LinearLayoutManager(getContext());
        RecyclerView.LayoutManager mLayoutManagerAz = new LinearLayoutManager(getContext());
        rv_convaz.setLayoutManager(mLayoutManagerConvAz);
        rv_convinzione.setLayoutManager(mLayoutManagerConv);
        rv_azione.setLayoutManager(mLayoutManagerAz);

        AdapterListaStili adapterConvAz = new AdapterListaStili(getContext(), stiliConvAz);
        AdapterListaStili adapterConv = new AdapterListaStili(getContext(), stiliConv);
        AdapterListaStili adapterAz = new AdapterListaStili(getContext(), stiliAz);

        rv_convaz.setAdapter(adapterConvAz);
        rv_convinzione.setAdapter(adapterConv);
        rv_azione.setAdapter(adapterAz);

        // Only the sections whose list received a style stay visible: one on the combined path,
        // two on the split path.
        if(adapterConvAz.getItemCount() == 0)llconvaz.setVisibility(View.GONE);
        if(adapterConv.getItemCount() == 0)llconvinzione.setVisibility(View.GONE);
        if(adapterAz.getItemCount() == 0)llazione.setVisibility(View.GONE);



        // These are this activity's private preferences. Answers are uploaded only when the stored
        // "tec" value is exactly POLICY_ALL_ACCEPTED, under the unique ID with children "1" to "30".
        SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        if(prefs.getInt("tec", PrivacyPolicy.POLICY_NOT_ACCEPTED) == PrivacyPolicy.POLICY_ALL_ACCEPTED){
            DatabaseReference statsRef = FirebaseManager.getReferenceStatistiche();
            String id = Risultati.getUniqueID();
            for(int i = 1; i <= 30; i++){
                statsRef.child(id).child(""+i).setValue(Risultati.getRisposta(i));
            }
        }

        // The answers are stored locally on every call, whatever the consent value, under keys "1"
        // to "30" in the same preferences; apply writes them to disk in the background.
        SharedPreferences.Editor editor = prefs.edit();
        for(int i = 1; i <= 30; i++){
            editor.putInt(""+i, Risultati.getRisposta(i));
        }
        editor.apply();

        String quote = getString(R.string.share_quote_start);
        StringBuilder sb = new StringBuilder();

        // With three styles always ranked, every path fills either the combined list or both split
        // lists, so the quote always gets one of the two endings.
        if(stiliConvAz.size() > 0){
            for(Genitore g : stiliConvAz){
                sb.append(g.getNome());
                sb.append(", ");
            }
            // Strips the trailing separator left by the loop, so "X, " becomes "X".
            sb.replace(sb.length()-2, sb.length(), "");
            quote += String.format(getString(R.string.share_quote_convaz), sb.toString());
        }
        else if(stiliConv.size() > 0 && stiliAz.size() > 0){
            quote += String.format(getString(R.string.share_quote_separati), stiliConv.get(0).getNome(), stiliAz.get(0).getNome());
        }
        ShareLinkContent shareContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=it.zaldetro.phtest"))
                .setQuote(quote)
                .build();
        ShareButton shareFbButton = (ShareButton)v.findViewById(R.id.btn_facebook_share);
        shareFbButton.setShareContent(shareContent);
        // Clicks on the share button are logged through FirebaseAnalyticsManager.logTest with the
        // code 11.
        shareFbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseAnalyticsManager.logTest(11);
            }
        });

        llcoffee = (LinearLayout) v.findViewById(R.id.llcoffee);
        // When BillingManager.visibleAds() returns true the coffee panel is hidden; otherwise it
        // keeps its layout visibility.
        if(BillingManager.visibleAds())
            llcoffee.setVisibility(View.GONE);

        btnRate = (Button)v.findViewById(R.id.rate_button);
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appName = getContext().getPackageName();// application package name
                // The market URI is tried first; if no app can handle it, the
                // ActivityNotFoundException is caught and the store page is opened as a web URL.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
                }
            }
        });

        return v;
    }
}
