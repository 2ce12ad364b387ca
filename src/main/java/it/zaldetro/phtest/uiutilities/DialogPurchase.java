/*
 * Shows a dialog that offers three ways to unlock content: a full purchase, a one-time purchase,
 * or a free download earned by watching a rewarded video ad. The constructor starts loading the
 * rewarded ad right away and registers its listener. onCreate builds the layout, labels the
 * purchase buttons with prices from BillingManager and wires each button. The rewardEarned flag
 * carries state between the ad callbacks: onRewarded sets it, and onRewardedVideoAdClosed consumes
 * it. Every purchase or reward outcome is reported back to FragmentStats.
 */
package it.zaldetro.phtest.uiutilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import it.zaldetro.phtest.R;
import it.zaldetro.phtest.fragments.FragmentStats;
import it.zaldetro.phtest.money.BillingManager;

public class DialogPurchase extends Dialog {

    private Activity activity;
    private Button purchase;
    private Button purchaseOnce;
    private Button freeDownload;
    private FragmentStats fragmentStat;
    private BillingManager billingManager;
    private Button cancel;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Set true by onRewarded and cleared both before the ad is shown and once the reward is used,
     * so a video closed without a reward never calls itemFreeDownload.
     */
    private boolean rewardEarned;

    public DialogPurchase (Activity activity, FragmentStats fragmentStat, BillingManager billingManager) {

        super(activity);
        this.fragmentStat = fragmentStat;
        this.activity = activity;
        this.billingManager = billingManager;
        // The ad starts loading as soon as the dialog is constructed, so it has time to become
        // ready before the user taps the free button; the isLoaded check in the confirmation
        // handles the case where it has not.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getContext());
        rewardedVideoAd.loadAd(getContext().getString(R.string.reward_free_download),
                new AdRequest.Builder()
                        .addTestDevice("YOUR_TEST_DEVICE_ID")
                        .build());
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                Log.e("CHIUSO VIDEO", "CHIUSO VIDEO");
                // The dialog is dismissed whenever the video closes, whether or not a reward was
                // earned.
                DialogPurchase.this.dismiss();
                if (rewardEarned) {
                    // Resetting the flag before granting means a later close event cannot grant
                    // the free download a second time.
                    rewardEarned = false;
                    DialogPurchase.this.fragmentStat.itemFreeDownload();
                }
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                rewardEarned = true;
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {

            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });

    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_info_purchase);
        cancel = (Button) findViewById(R.id.cancel_button);
        purchase = (Button) findViewById(R.id.btn_buy_data);
        freeDownload = (Button) findViewById(R.id.free_button);
        purchaseOnce = (Button) findViewById(R.id.btn_buy_one_time);
        // Fills the compra format string with the price text returned by
        // billingManager.getPrezzo().
        purchase.setText(String.format(activity.getString(R.string.compra), billingManager.getPrezzo()));
        purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only 0 and 7 close the dialog, and 7 also records the item as purchased and
                // shows the gia_comprato toast. Any other code reports itemNotPurchased and leaves
                // the dialog open.
                int res = billingManager.purchaseAll();
                if (res == 0)
                    DialogPurchase.this.dismiss();
                else if (res == 7) {
                    DialogPurchase.this.fragmentStat.itemPurchased();
                    DialogPurchase.this.dismiss();
                    Toast.makeText(DialogPurchase.this.activity, DialogPurchase.this.activity.getString(R.string.gia_comprato), Toast.LENGTH_SHORT).show();
                } else
                    DialogPurchase.this.fragmentStat.itemNotPurchased();
            }
        });
        purchaseOnce.setText(String.format(activity.getString(R.string.compra_one), billingManager.getPrezzoOnce()));
        purchaseOnce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the full purchase, only 0 counts here; every other code, including 7,
                // goes to itemNotPurchased.
                if (billingManager.purchaseOneTime() == 0) {
                    DialogPurchase.this.dismiss();
                } else
                    DialogPurchase.this.fragmentStat.itemNotPurchased();
            }
        });

        freeDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the user to confirm before showing the video. The purchase dialog stays
                // open behind this alert until the ad closes.
                new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert)
                        .setTitle(activity.getString(R.string.free_download_title))
                        .setMessage(activity.getString(R.string.free_download_msg))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if(rewardedVideoAd.isLoaded()) {
                                    // Clearing the flag ensures that only a reward from this
                                    // viewing can trigger the free download.
                                    rewardEarned = false;
                                    rewardedVideoAd.show();
                                }
                                else Toast.makeText(getContext(), R.string.error_loading_rewarded, Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton(R.string.cancella, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling closes only the confirmation alert; the purchase
                                // dialog stays open.
                                dialog.cancel();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .show();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog without reporting any outcome to fragmentStat.
                DialogPurchase.this.dismiss();
            }
        });
    }
}
