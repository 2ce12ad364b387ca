/*
 * Scores three styles from the thirty answers held in Risultati and shows them on a result screen,
 * or only an empty-state text when no style scored. onCreate sums two groups of five answers per
 * style into a Genitore, keeps only styles with a positive total and sorts them highest first;
 * onCreateView, which the fragment lifecycle runs afterwards, reads that sorted list. The top
 * style alone decides the layout: it goes into the combined list when its two scores are close, or
 * into one split list, paired on the other side with the best of the remaining styles. The same
 * placement builds the quote for the Facebook share button, and the rate button opens the app's
 * store page.
 */
package it.zaldetro.phtest.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;

import it.zaldetro.phtest.R;
import it.zaldetro.phtest.analytics.FirebaseAnalyticsManager;
import it.zaldetro.phtest.entities.Genitore;
import it.zaldetro.phtest.entities.Risultati;
import it.zaldetro.phtest.money.BillingManager;
import it.zaldetro.phtest.uiutilities.AdapterListaStili;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FragmentMyResults extends Fragment {

    /**
     * Holds only styles with a positive total, ordered by total from highest to lowest, so it has
     * zero to three entries; filled in onCreate and read in onCreateView.
     */
    private ArrayList<Genitore> stiliSorted;

    private Genitore autoritario;
    private Genitore permissivo;
    private Genitore assertivo;

    private Button btnRate;

    private LinearLayout llbuttons;
    private LinearLayout llcoffee;
    private TextView textEmpty;
    private ScrollView scrollResults;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        stiliSorted = new ArrayList<>();

        // Answers 1 to 15 are divided among the three conviction sums and 16 to 30 among the three
        // action sums, five each, so every answer counts exactly once across the styles.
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
        // A style whose total is not above zero is left out, which is how the list can end up
        // shorter than three or empty.
        if(autoritario.getPunteggioTotale() > 0)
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
        if(permissivo.getPunteggioTotale() > 0)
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
        if(assertivo.getPunteggioTotale() > 0)
            stiliSorted.add(assertivo);

        // Comparing o2 with o1 sorts by descending total; Collections.sort is stable, so equal
        // totals keep the insertion order autoritario, permissivo, assertivo.
        Collections.sort(stiliSorted, new Comparator<Genitore>() {
            @Override
            public int compare(Genitore o1, Genitore o2) {
                return Integer.compare(o2.getPunteggioTotale(), o1.getPunteggioTotale());
            }
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_result, container, false);
        textEmpty = (TextView) v.findViewById(R.id.text_empty);
        llbuttons = (LinearLayout) v.findViewById(R.id.llbuttons);
        scrollResults = (ScrollView) v.findViewById(R.id.scroll);
        llcoffee = (LinearLayout) v.findViewById(R.id.llcoffee);
        // With no scored style every result section, the button row and the coffee panel are
        // hidden, and the code below that reads index 0 is never reached on an empty list.
        if(stiliSorted.size() == 0) {
            textEmpty.setVisibility(View.VISIBLE);

            llbuttons.setVisibility(View.GONE);
            scrollResults.setVisibility(View.GONE);
            llcoffee.setVisibility(View.GONE);
        }
        else {
            textEmpty.setVisibility(View.GONE);
            llbuttons.setVisibility(View.VISIBLE);
            scrollResults.setVisibility(View.VISIBLE);
            llcoffee.setVisibility(View.VISIBLE);

            LinearLayout llconvaz = (LinearLayout) v.findViewById(R.id.llconvaz);
            LinearLayout llconvinzione = (LinearLayout) v.findViewById(R.id.llconvinzione);
            LinearLayout llazione = (LinearLayout) v.findViewById(R.id.llazione);

            ArrayList<Genitore> stiliConv = new ArrayList<>();
            ArrayList<Genitore> stiliAz = new ArrayList<>();
            ArrayList<Genitore> stiliConvAz = new ArrayList<>();

            Genitore primo = stiliSorted.get(0);
            // A gap over 15 between the top style's two scores splits the result. Example:
            // conviction 30 and action 10 give a gap of 20, and action is not larger, so the top
            // style goes to the conviction list and the action list takes whichever of the next
            // styles scores higher on action. A gap of 15 or less puts the top style alone in the
            // combined list.
            if (Math.abs(primo.getPunteggioConvinzione() - primo.getPunteggioAzione()) > 15) {
                if (primo.getPunteggioAzione() > primo.getPunteggioConvinzione()) {
                    stiliAz.add(primo);
                    // On a tie the style at index 2 is chosen. With fewer than three styles the
                    // other one, if any, is taken.
                    if (stiliSorted.size() < 3) stiliConv.addAll(stiliSorted.subList(1, stiliSorted.size()));
                    else if (stiliSorted.get(1).getPunteggioConvinzione() > stiliSorted.get(2).getPunteggioConvinzione())
                        stiliConv.add(stiliSorted.get(1));
                    else stiliConv.add(stiliSorted.get(2));
                } else {
                    stiliConv.add(primo);
                    if (stiliSorted.size() < 3) stiliAz.addAll(stiliSorted.subList(1, stiliSorted.size()));
                    else if (stiliSorted.get(1).getPunteggioAzione() > stiliSorted.get(2).getPunteggioAzione())
                        stiliAz.add(stiliSorted.get(1));
                    else stiliAz.add(stiliSorted.get(2));
                }
            } else {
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

            // A section is hidden when its list stayed empty; since the combined path fills one
            // list and the split path at most two, at least one section always disappears.
            if (adapterConvAz.getItemCount() == 0) llconvaz.setVisibility(View.GONE);
            if (adapterConv.getItemCount() == 0) llconvinzione.setVisibility(View.GONE);
            if (adapterAz.getItemCount() == 0) llazione.setVisibility(View.GONE);

            String quote = getString(R.string.share_quote_start);
            StringBuilder sb = new StringBuilder();

            // Every path above fills the combined list or at least one split list. A style alone
            // with a wide gap fills one split list, and the quote keeps only its start.
            if (stiliConvAz.size() > 0) {
                // The loop joins names with a comma and space and the replace below strips the
                // final separator; the combined list only ever receives the top style, so the
                // result is a single name.
                for (Genitore g : stiliConvAz) {
                    sb.append(g.getNome());
                    sb.append(", ");
                }
                sb.replace(sb.length()-2, sb.length(), "");
                quote += String.format(getString(R.string.share_quote_convaz), sb.toString());
            }
            else if(stiliConv.size() > 0 && stiliAz.size() > 0) {
                // The first entry of each split list fills the format's two slots, conviction
                // style first, action style second.
                quote += String.format(getString(R.string.share_quote_separati), stiliConv.get(0).getNome(), stiliAz.get(0).getNome());
            }
            // The shared link is a fixed store URL, whereas the rate button below builds its URL
            // from the running package name.
            ShareLinkContent shareContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=it.zaldetro.phtest"))
                    .setQuote(quote)
                    .build();
            ShareButton shareFbButton = (ShareButton) v.findViewById(R.id.btn_facebook_share);
            shareFbButton.setShareContent(shareContent);
            // Clicks on the share button are logged through FirebaseAnalyticsManager.logTest with
            // the code 11.
            shareFbButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirebaseAnalyticsManager.logTest(11);
                }
            });

            llcoffee = (LinearLayout) v.findViewById(R.id.llcoffee);
            // When BillingManager.visibleAds() returns true the coffee panel is hidden again,
            // overriding the VISIBLE set above.
            if (BillingManager.visibleAds())
                llcoffee.setVisibility(View.GONE);

            btnRate = (Button) v.findViewById(R.id.rate_button);
            btnRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String appName = getContext().getPackageName();// application package name
                    // The market URI is tried first; when no installed app handles it,
                    // startActivity throws ActivityNotFoundException and the same page is opened
                    // as a web URL instead.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
                    }
                }
            });
        }

        return v;
    }
}
