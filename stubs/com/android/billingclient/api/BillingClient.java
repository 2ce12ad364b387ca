// Stand-in for the Play Billing client: it connects, knows no products and answers unpaid
// (launchBillingFlow returns BILLING_UNAVAILABLE). Only a test, through answerForTests, can make
// it answer paid (OK) or already owned (ITEM_ALREADY_OWNED). Callbacks are posted to the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public interface BillingResponse {
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_ALREADY_OWNED = 7;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static int answer = BillingResponse.BILLING_UNAVAILABLE;

    // Only tests call this. It sets the code every later launchBillingFlow answers with:
    // OK (a purchase of the sku is reported), ITEM_ALREADY_OWNED, or BILLING_UNAVAILABLE (the
    // default). It stays set until called again.
    public static void answerForTests(int responseCode) {
        answer = responseCode;
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(BillingResponse.OK, new ArrayList<SkuDetails>());
            }
        });
    }

    // Answers with the code set by answerForTests. On OK the listener gets a purchase of the sku with
    // a new token; otherwise it gets the code with null purchases, as the real client reports a
    // failed flow.
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final int code = answer;
        final List<Purchase> purchases;
        if (code == BillingResponse.OK) {
            purchases = new ArrayList<>();
            purchases.add(new Purchase(params.getSku(), UUID.randomUUID().toString()));
        } else {
            purchases = null;
        }
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPurchasesUpdated(code, purchases);
                }
            });
        }
        return code;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(BillingResponse.OK, purchaseToken);
            }
        });
    }
}
