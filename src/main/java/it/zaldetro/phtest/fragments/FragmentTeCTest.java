/*
 * Asks for consent before the test starts, using the same consent layout as the statistics gate.
 * Two links open the privacy and terms pages in an embedded WebView overlay, three checkboxes are
 * kept in step, and the agree button decides. Unlike the statistics gate it reads no stored
 * consent and hides nothing, and the terms alone are enough to go on. Full or terms-only
 * acceptance is handed to PrivacyPolicy before MainActivity.go1_5 moves on, while an unticked
 * terms box only shows an alert.
 */
package it.zaldetro.phtest.fragments;

import android.content.DialogInterface;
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

import it.zaldetro.phtest.MainActivity;
import it.zaldetro.phtest.R;
import it.zaldetro.phtest.privacy.PrivacyPolicy;

/*********************************************************************************************
 * Fragment usato per mostrare l'informativa sulla privacy. Viene chiamato quando si inizia
 * il test.
 ********************************************************************************************/
public class FragmentTeCTest extends Fragment {

    private CheckBox acceptAll;
    private CheckBox acceptTeC;
    private CheckBox acceptPrivacy;

    private Button accept;

    private Button closeWebView;
    private LinearLayout llWeb;
    private WebView webTec;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_consenso, container, false);
        //inizzializo l'area per mostrare le pagine web
        llWeb = (LinearLayout)v.findViewById(R.id.llwebview);
        webTec = (WebView)v.findViewById(R.id.webview_tec);

        //inizializzo il bottone per chiudere la web view
        closeWebView = (Button)v.findViewById(R.id.btn_close_webview);
        // INVISIBLE keeps the overlay's space and its loaded page; a link click shows it again
        // once the new page finishes.
        closeWebView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llWeb.setVisibility(View.INVISIBLE);
            }
        });
        //inizializzo il link per visualizzare l'informativa sulla privacy
        TextView privacy = (TextView)v.findViewById(R.id.text_privacy_link);
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //carico l'informativa sulla privacy
                webTec.loadUrl("https://consent-pages.example/privacy.html");
                // A new client replaces the previous one on each click, so the overlay appears
                // only after loading ends, not when the link is tapped.
                webTec.setWebViewClient(new WebViewClient() {
                    public void onPageFinished(WebView view, String url) {
                        //mostro l'area web
                        llWeb.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        privacy.setText(getString(R.string.privacy_link));
        //inizializzo il link per visualizzare l'informativa sull'uso del test
        TextView tec = (TextView)v.findViewById(R.id.text_tec_link);
        tec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //carico l'informativa sull'uso del test
                webTec.loadUrl("https://consent-pages.example/tec.html");
                // Same pattern as the privacy link, pointing the shared WebView at the terms page
                // instead.
                webTec.setWebViewClient(new WebViewClient() {
                    public void onPageFinished(WebView view, String url) {
                        //mostro l'area web
                        llWeb.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        tec.setText(getString(R.string.tec_link));

        //inizializzo le caselle di spunta da selezionare per l'accettazione
        acceptAll = (CheckBox)v.findViewById(R.id.check_accept_all);
        acceptTeC = (CheckBox)v.findViewById(R.id.check_accept_tec);
        acceptPrivacy = (CheckBox)v.findViewById(R.id.check_accept_privacy);

        //se seleziono "accetto tutto" metto il resto a true.
        //se deseleziono basta una qualsiasi lo metto a false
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

        // Unticking the terms box clears acceptAll, and ticking it restores acceptAll only when
        // privacy is ticked too. setChecked does not fire click listeners, so these handlers
        // cannot loop.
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

        // Same rule for the privacy box, with the terms box as its partner.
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

        //selezionati i checkbox premo ok
        accept = (Button)v.findViewById(R.id.btn_agree);
        // Privacy is optional here: terms and privacy together count as full acceptance, while
        // terms alone still let the test start.
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //se ho selezionat accetto tutto vado avanti tutto true
                if(acceptAll.isChecked()) {
                    // go1_5 is reached by casting getContext() to MainActivity, so this fragment
                    // must be hosted by that Activity.
                    PrivacyPolicy.acceptAll(getActivity());
                    ((MainActivity) getContext()).go1_5();
                }
                else if(acceptTeC.isChecked()
                        && !(acceptAll.isChecked())
                        && !(acceptPrivacy.isChecked())){
                    //accetto solo l'uso del test e vado avanti
                    PrivacyPolicy.acceptTec(getActivity());
                    ((MainActivity) getContext()).go1_5();
                }
                //non proseguo se non ho selezionato
                else if(!acceptTeC.isChecked()){
                    // Reached whenever the terms box is unticked, whatever the privacy box says;
                    // e.g. privacy alone ticked gives this alert and records nothing.
                    new AlertDialog.Builder(getContext(),
                            android.R.style.Theme_Material_Dialog_Alert)
                            .setTitle(getString(R.string.accept_error_title))
                            .setMessage(getString(R.string.accept_error_msg))
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    //esco
                                    dialog.dismiss();

                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert).show();

                }
            }
        });

        return v;
    }
}
