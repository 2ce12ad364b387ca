/*
 * Gates the statistics screen behind consent. It inflates the consent layout and lets the two
 * links open the privacy and terms pages in an embedded WebView overlay. Three checkboxes are kept
 * in step, and the agree button decides what to hand to PrivacyPolicy. The consent level stored
 * under the "tec" preference key is read once when the view is built; at POLICY_TEC_ACCEPTED only
 * the privacy choice stays on screen. Full consent uploads the stored answers to the Firebase
 * statistics node and asks MainActivity to open the statistics, while partial or missing consent
 * shows an alert and stays here.
 */
package it.zaldetro.phtest.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;

import it.zaldetro.phtest.MainActivity;
import it.zaldetro.phtest.R;
import it.zaldetro.phtest.database.FirebaseManager;
import it.zaldetro.phtest.entities.Risultati;
import it.zaldetro.phtest.privacy.PrivacyPolicy;

/*************************************************************************************************
 * Questo fragment serve solo per accedere alle statistiche. Se tali informazioni non sono
 * state accettate o non sono ancora state accettate viene mostrata una visualizzazione ad hoc.
 ************************************************************************************************/
public class FragmentTeCStat extends Fragment {

    /**
     * Consent checkboxes read by the agree handler; acceptAll is a shortcut whose state the
     * listeners below keep in step with the other two.
     */
    private CheckBox acceptAll;
    private CheckBox acceptTeC;
    private CheckBox acceptPrivacy;

    private Button accept;

    /**
     * The overlay holding the WebView is made visible only once a page finishes loading, and
     * closeWebView hides it again.
     */
    private Button closeWebView;
    private LinearLayout llWeb;
    private WebView webTec;

    private SharedPreferences sharedPref;

    /**
     * This is the consent level read from preferences in onCreateView. The agree handler never
     * changes it, so repeated presses keep taking the same branch until the view is built again.
     */
    private int tec;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_consenso, container, false);

        llWeb = (LinearLayout)v.findViewById(R.id.llwebview);
        webTec = (WebView)v.findViewById(R.id.webview_tec);
        closeWebView = (Button)v.findViewById(R.id.btn_close_webview);
        closeWebView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // INVISIBLE rather than GONE keeps the overlay's layout space and the page already
                // loaded; a later link click shows it again after its page loads.
                llWeb.setVisibility(View.INVISIBLE);
            }
        });

        TextView privacy = (TextView)v.findViewById(R.id.text_privacy_link);
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webTec.loadUrl("https://consent-pages.example/privacy.html");
                // A new WebViewClient replaces the previous one on each click, and the overlay is
                // revealed only from onPageFinished, not at the click itself.
                webTec.setWebViewClient(new WebViewClient() {
                    public void onPageFinished(WebView view, String url) {
                        llWeb.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        privacy.setText(getString(R.string.privacy_link));

        // This local TextView shadows the int field of the same name, which is why that field is
        // reached below as this.tec and FragmentTeCStat.this.tec.
        final TextView tec = (TextView)v.findViewById(R.id.text_tec_link);
        tec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webTec.loadUrl("https://consent-pages.example/tec.html");
                webTec.setWebViewClient(new WebViewClient() {
                    public void onPageFinished(WebView view, String url) {
                        llWeb.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        tec.setText(getString(R.string.tec_link));

        acceptAll = (CheckBox)v.findViewById(R.id.check_accept_all);
        acceptTeC = (CheckBox)v.findViewById(R.id.check_accept_tec);
        acceptPrivacy = (CheckBox)v.findViewById(R.id.check_accept_privacy);

        // getPreferences gives a preferences file private to the hosting Activity; when "tec" has
        // never been written, the level defaults to POLICY_NOT_ACCEPTED.
        sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
        this.tec = sharedPref.getInt("tec", PrivacyPolicy.POLICY_NOT_ACCEPTED);
        // With the terms already accepted, the acceptAll box, the acceptTeC box and the terms link
        // are hidden, so only acceptPrivacy can affect the agree branch.
        if(this.tec == PrivacyPolicy.POLICY_TEC_ACCEPTED){
            //ho già accettao l'uso del test
            //quindi mostro solo le stat
            acceptAll.setVisibility(View.INVISIBLE);
            acceptTeC.setVisibility(View.INVISIBLE);
            tec.setVisibility(View.INVISIBLE);
        }

        // Ticking acceptAll ticks both others and unticking it clears both; setChecked does not
        // fire click listeners, so these three handlers never trigger one another.
        acceptAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(acceptAll.isChecked()){
                    acceptTeC.setChecked(true);
                    acceptPrivacy.setChecked(true);
                }
                else {
                    acceptTeC.setChecked(false);
                    acceptPrivacy.setChecked(false);
                }
            }
        });

        // Unticking the terms box clears acceptAll, and ticking it sets acceptAll only if privacy
        // is ticked too, e.g. privacy ticked then terms ticked leaves all three ticked.
        acceptTeC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!acceptTeC.isChecked()){
                    acceptAll.setChecked(false);
                }
                else if(acceptPrivacy.isChecked() && acceptTeC.isChecked()){
                    acceptAll.setChecked(true);
                }
            }
        });

        // Same rule as for the terms box, with the two boxes swapping roles.
        acceptPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!acceptPrivacy.isChecked()){
                    acceptAll.setChecked(false);
                }
                else if(acceptPrivacy.isChecked() && acceptTeC.isChecked()){
                    acceptAll.setChecked(true);
                }
            }
        });

        accept = (Button)v.findViewById(R.id.btn_agree);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Branches on the consent level read at view creation; for any stored value other
                // than the two tested here, the button does nothing.
                if(FragmentTeCStat.this.tec == PrivacyPolicy.POLICY_NOT_ACCEPTED){
                    // Full consent records everything, tries the upload and leaves for the
                    // statistics. getContext() is cast to MainActivity, so the fragment must be
                    // hosted by that Activity.
                    if(acceptAll.isChecked()) {
                        PrivacyPolicy.acceptAll(getActivity());
                        //provo a mandare i risultati
                        uploadResults();
                        //vado alle statistiche
                        ((MainActivity) getContext()).goStat();
                    }
                    else if(acceptTeC.isChecked()
                            && !(acceptAll.isChecked())
                            && !(acceptPrivacy.isChecked())){

                        // Terms ticked without privacy still records the terms acceptance, but the
                        // statistics need privacy consent too, so an alert is shown and the screen
                        // stays.
                        PrivacyPolicy.acceptTec(getActivity());

                        new AlertDialog.Builder(getContext(),
                                android.R.style.Theme_Material_Dialog_Alert)
                                .setTitle(getString(R.string.accept_error_title))
                                .setMessage(getString(R.string.privacy_accept_error_msg))
                                .setPositiveButton(R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                //esco
                                                dialog.dismiss();

                                            }
                                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
                    }
                    else if(!acceptTeC.isChecked()){
                        // Terms not ticked: nothing is recorded and the generic acceptance alert
                        // is shown.
                        new AlertDialog.Builder(getContext(),
                                android.R.style.Theme_Material_Dialog_Alert)
                                .setTitle(getString(R.string.accept_error_title))
                                .setMessage(getString(R.string.accept_error_msg))
                                .setPositiveButton(R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                //esco
                                                dialog.dismiss();

                                            }
                                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
                    }

                }
                else if(FragmentTeCStat.this.tec == PrivacyPolicy.POLICY_TEC_ACCEPTED){
                    // In this state only acceptPrivacy is on screen, so its tick alone decides
                    // between full consent with upload and the privacy alert.
                    if(acceptPrivacy.isChecked()) {
                        PrivacyPolicy.acceptAll(getActivity());
                        //provo a mandare i risultati
                        uploadResults();
                        //vado alle statistiche
                        ((MainActivity) getContext()).goStat();
                    }
                    else{
                        // Without privacy the terms acceptance is handed to PrivacyPolicy again,
                        // and the same privacy alert as in the first branch is shown.
                        PrivacyPolicy.acceptTec(getActivity());

                        new AlertDialog.Builder(getContext(),
                                android.R.style.Theme_Material_Dialog_Alert)
                                .setTitle(getString(R.string.accept_error_title))
                                .setMessage(getString(R.string.privacy_accept_error_msg))
                                .setPositiveButton(R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                //esco
                                                dialog.dismiss();

                                            }
                                        }).setIcon(android.R.drawable.ic_dialog_alert).show();

                    }
                }

            }
        });


        return v;
    }

    /**
     * Sends the stored answers to the statistics node only when Risultati reports the test as
     * done; otherwise nothing is written.
     */
    private void uploadResults(){
        if(Risultati.testDone()) {
            DatabaseReference ref = FirebaseManager.getReferenceStatistiche();
            // Every answer goes under this identifier, so uploading again with the same identifier
            // overwrites the same entries instead of adding new ones.
            String key = Risultati.getUniqueID();

            // Answers 1 to 30 are each written as a separate child keyed by their number as a
            // string, e.g. answer 7 lands at key/7. The writes are issued without waiting for or
            // checking their completion.
            for (int a = 1; a <= 30; a++) {
                ref.child(key).child("" + a).setValue(Risultati.getRisposta(a));
            }
        }
    }
}
