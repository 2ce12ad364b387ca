/*
 * Wraps the Play Billing client for in-app purchases. Each constructor opens a connection and,
 * once setup reports OK, asynchronously queries prices for a fixed set of SKUs into prezzo and
 * prezzoOneTime. The purchase methods only launch the billing flow; the outcome arrives later in
 * onPurchasesUpdated, which writes flags into the activity's private preferences, sets the static
 * ad flag, and either notifies the stats fragment or shows a toast. Getters called right after
 * construction return the initial values, because the price query has not answered yet. The static
 * flag is shared by every instance and is read by DialogInfoStile.
 */
package it.zaldetro.phtest.money;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import it.zaldetro.phtest.R;
import it.zaldetro.phtest.fragments.FragmentStats;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {
    private final BillingClient billingClient;
    private final Activity activity;
    /**
     * Price of SKU data; it stays empty if setup or the query fails.
     */
    private String prezzo;
    /**
     * Holds the data_one_time price with the first constructor or the no_ads price with the
     * second; it is null until the query answers.
     */
    private String prezzoOneTime;
    /**
     * Static, so a purchase recorded through one instance is seen by every caller of visibleAds()
     * in the process; nothing here reads the saved no_ads preference back into it.
     */
    private static boolean noAds;
    /**
     * Set only by the first constructor; the data and data_one_time purchase branches call
     * itemPurchased on it.
     */
    private FragmentStats fragmentStats;


    /**
     * Constructor for the stats screen: it queries prices for data and data_one_time.
     */
    public BillingManager(Activity activity, FragmentStats fragStats) {
        this.activity = activity;
        fragmentStats = fragStats;

        prezzo = "";
        // Registering this object as the listener routes every purchase result to
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this.activity).setListener(this).build();
        // The connection is asynchronous, so the constructor returns before any price is known.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // The SKU query runs only after a successful setup; on failure a warning is logged
                // and the prices keep their initial values.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    Log.i("BILLING", "onBillingSetupFinished() response: " + responseCode);
                    List<String> skuList = new ArrayList<>();
                    skuList.add("data");
                    skuList.add("data_one_time");
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                            if (responseCode == BillingClient.BillingResponse.OK) {
                                if (skuDetailsList != null) {
                                    Log.i("SKU", "" + skuDetailsList.size());
                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        String sku = skuDetails.getSku();
                                        String price = skuDetails.getPrice();
                                        Log.i(sku, price);
                                        // Matching by SKU id makes the order of the returned list
                                        // irrelevant, and unknown SKUs are ignored.
                                        if ("data".equals(sku)) {
                                            prezzo = price;
                                        } else if ("data_one_time".equals(sku)) {
                                            prezzoOneTime = price;
                                        }
                                    }
                                }
                            }
                        }
                    });
                } else {
                    Log.w("Billing", "onBillingSetupFinished() error code: " + responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnection is only logged; nothing here restarts the connection.
                Log.w("BILLING", "onBillingServiceDisconnected()");
            }
        });
    }

    /**
     * Constructor for the ad-removal screen: it queries only no_ads, stores its price in
     * prezzoOneTime and leaves fragmentStats unset.
     */
    public BillingManager(Activity activity) {
        this.activity = activity;

        prezzo = "";
        billingClient = BillingClient.newBuilder(this.activity).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    Log.i("BILLING", "onBillingSetupFinished() response: " + responseCode);
                    List<String> skuList = new ArrayList<>();
                    skuList.add("no_ads");
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                            if (responseCode == BillingClient.BillingResponse.OK) {
                                if (skuDetailsList != null) {
                                    Log.i("SKU", "" + skuDetailsList.size());
                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        String sku = skuDetails.getSku();
                                        String price = skuDetails.getPrice();
                                        Log.i(sku, price);
                                        if ("no_ads".equals(sku)) {
                                            prezzoOneTime = price;
                                        }
                                    }
                                }
                            }
                        }
                    });
                } else {
                    Log.w("Billing", "onBillingSetupFinished() error code: " + responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w("BILLING", "onBillingServiceDisconnected()");
            }
        });
    }

    /**
     * Returns the static flag, which becomes true after a successful data, data_one_time or no_ads
     * purchase; DialogInfoStile loads and shows interstitials only while it is false.
     */
    public static boolean visibleAds() {
        return noAds;
    }

    public static void setVisibleAds(boolean add) {
        noAds = add;
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        // Only an OK code with a non-null list is processed; cancellations and other errors are
        // ignored, except ITEM_ALREADY_OWNED below.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // data is never consumed, so it stays owned; it records both purchased_data and
                // no_ads.
                if (purchase.getSku().equals("data")) {
                    SharedPreferences.Editor editor = activity.getPreferences(Activity.MODE_PRIVATE).edit();
                    editor.putBoolean("purchased_data", true);
                    editor.putBoolean("no_ads", true);
                    setVisibleAds(true);
                    editor.apply();
                    fragmentStats.itemPurchased();

                } else if (purchase.getSku().equals("data_one_time")) {
                    // data_one_time is consumed after the flags are saved, so it can be bought
                    // again; the stats fragment is told only in the consume callback, whatever
                    // code that callback receives.
                    SharedPreferences.Editor editor = activity.getPreferences(Activity.MODE_PRIVATE).edit();
                    editor.putBoolean("no_ads", true);
                    setVisibleAds(true);
                    editor.apply();
                    billingClient.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(int responseCode, String purchaseToken) {
                            fragmentStats.itemPurchased();
                        }
                    });

                } else if (purchase.getSku().equals("no_ads")) {
                    // no_ads only hides ads and confirms with a toast; it is not consumed.
                    SharedPreferences.Editor editor = activity.getPreferences(Activity.MODE_PRIVATE).edit();
                    editor.putBoolean("no_ads", true);
                    setVisibleAds(true);
                    editor.apply();
                    Toast.makeText(activity, activity.getString(R.string.noads_end), Toast.LENGTH_SHORT).show();

                }
            }
        } else if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
            // An already-owned item restores only purchased_data; the no_ads preference and the
            // static flag stay unchanged.
            SharedPreferences.Editor editor = activity.getPreferences(Activity.MODE_PRIVATE).edit();
            editor.putBoolean("purchased_data", true);
            editor.apply();
        }
    }

    /**
     * Returns the launch response code from the client; the purchase result itself is delivered
     * later to onPurchasesUpdated.
     */
    public int purchaseAll() {
        BillingFlowParams.Builder params = BillingFlowParams.newBuilder().setSku("data").setType(BillingClient.SkuType.INAPP);
        return billingClient.launchBillingFlow(activity, params.build());
    }

    public int purchaseOneTime() {
        BillingFlowParams.Builder params = BillingFlowParams.newBuilder().setSku("data_one_time").setType(BillingClient.SkuType.INAPP);
        return billingClient.launchBillingFlow(activity, params.build());
    }

    public int purchaseNoAds() {
        BillingFlowParams.Builder params = BillingFlowParams.newBuilder().setSku("no_ads").setType(BillingClient.SkuType.INAPP);
        return billingClient.launchBillingFlow(activity, params.build());
    }

    /**
     * Returns the data price, or an empty string until the price query answers.
     */
    public String getPrezzo() {
        return prezzo;
    }

    /**
     * Returns the data_one_time or no_ads price, depending on which constructor ran; it is null
     * before the query answers.
     */
    public String getPrezzoOnce() {
        return prezzoOneTime;
    }

}
