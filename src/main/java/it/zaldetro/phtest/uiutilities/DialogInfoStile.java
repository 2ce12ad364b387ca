/*
 * Dialog that shows a parenting style's name, description and image for a Genitore, plus an
 * interstitial ad while BillingManager.visibleAds() is false. The ad starts loading in the
 * constructor so it may be ready when the user presses exit. On exit the dialog closes, shows the
 * ad if it has loaded, requests a new one, and may then show a rating prompt.
 */
package it.zaldetro.phtest.uiutilities;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.kobakei.ratethisapp.RateThisApp;

import it.zaldetro.phtest.R;
import it.zaldetro.phtest.entities.Genitore;
import it.zaldetro.phtest.money.BillingManager;

public class DialogInfoStile extends Dialog {

    private TextView nomeStile;
    private TextView descStile;
    private ImageView imgStile;
    private Button exit;
    private Genitore genitore;
    private Activity activity;
    /**
     * Created only when visibleAds() is false at construction time.
     */
    private InterstitialAd interAd;

    public DialogInfoStile(Activity context, Genitore gen) {
        super(context);
        genitore = gen;
        activity = context;
        if (!BillingManager.visibleAds()) {
            interAd = new InterstitialAd(getContext());
            interAd.setAdUnitId(getContext().getString(R.string.inter_domande));
            interAd.loadAd(new AdRequest.Builder().addTestDevice("508A07708C4B98EF64FAE0E6ABB5537D").build());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; Android rejects window features
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.disturbo_dialog);

        nomeStile = (TextView) findViewById(R.id.txt_nome_dialog);
        descStile = (TextView)findViewById(R.id.txt_disturbo_desc);
        imgStile = (ImageView) findViewById(R.id.img_disturbo);
        exit = (Button)findViewById(R.id.btn_exit);

        nomeStile.setText(genitore.getNome());
        descStile.setText(genitore.getDescrizione());
        // The image is chosen by comparing the name with localized strings; a name that matches
        // none of them keeps the layout's default image.
        if (genitore.getNome().equals(activity.getString(R.string.permissivo))) {
            imgStile.setImageResource(R.drawable.per);
        } else if (genitore.getNome().equals(activity.getString(R.string.autoritario))) {
            imgStile.setImageResource(R.drawable.aut);
        } else if (genitore.getNome().equals(activity.getString(R.string.assertivo))) {
            imgStile.setImageResource(R.drawable.ass);
        }

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The flag is read again here, and a new ad is requested whether or not one was
                // shown.
                if (!BillingManager.visibleAds()) {
                    if (interAd.isLoaded()) {
                        interAd.show();
                    }
                    interAd.loadAd(new AdRequest.Builder().build());
                }
                // The rating dialog appears only if RateThisApp's own conditions are met.
                RateThisApp.showRateDialogIfNeeded(getContext());
            }
        });
    }
}
