/*
 * Drives the purchase flow through the stub BillingClient, whose static answerForTests code
 * decides what each later launchBillingFlow reports. Each test opens the purchase dialog from the
 * statistics page, or taps the no-ads button. It then checks the dialog, the download button, the
 * toast, the stored purchased_data and no_ads preferences, and any requested permission or started
 * activity.
 */
package it.zaldetro.phtest;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Purchases: BillingManager, DialogPurchase and the no-ads button. */
public class PurchasesTest extends AppHost {

    /**
     * Opening statistics shows the purchase dialog on its own the first time, as StatisticsTest
     * checks, so the latest dialog is the one to tap.
     */
    private Dialog purchaseDialog() {
        openStatistics();
        return latestDialog();
    }

    @Test
    public void unpaidPurchasesLeaveTheBuyButton() {
        Dialog purchase = purchaseDialog();
        // The test expects the stub's default BILLING_UNAVAILABLE for both taps: the dialog stays
        // open and neither flag is stored.
        tapDialog(purchase, R.id.btn_buy_data);
        tapDialog(purchase, R.id.btn_buy_one_time);
        assertTrue(purchase.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_buy_data).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_download_data).getVisibility());
        assertFalse(prefs().getBoolean("purchased_data", false));
        assertFalse(prefs().getBoolean("no_ads", false));
    }

    @Test
    public void alreadyOwnedDataUnlocksTheDownloadAndAsksForStorage() {
        Dialog purchase = purchaseDialog();
        // Set before the tap, because launchBillingFlow reads the code when it is called, and the
        // code stays set until answerForTests is called again.
        BillingClient.answerForTests(BillingClient.BillingResponse.ITEM_ALREADY_OWNED);
        tapDialog(purchase, R.id.btn_buy_data);
        assertFalse(purchase.isShowing());
        assertEquals(activity.getString(R.string.gia_comprato), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean("purchased_data", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_download_data).getVisibility());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void alreadyOwnedNoAdsIsStored() {
        launch();
        BillingClient.answerForTests(BillingClient.BillingResponse.ITEM_ALREADY_OWNED);
        tap(R.id.btn_noads);
        assertTrue(prefs().getBoolean("no_ads", false));
        assertEquals(activity.getString(R.string.gia_comprato) + " " + activity.getString(R.string.noads_end),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aOneTimePurchaseIsConsumedAndExports() throws Exception {
        // The Download folder on the shadow external storage and the storage permission are
        // prepared first, so the export can go on to its chooser.
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Dialog purchase = purchaseDialog();
        BillingClient.answerForTests(BillingClient.BillingResponse.OK);
        tapDialog(purchase, R.id.btn_buy_one_time);

        assertFalse(purchase.isShowing());
        assertEquals(Intent.ACTION_CHOOSER, awaitStartedActivity().getAction());
        assertTrue(prefs().getBoolean("no_ads", false));
        assertFalse(prefs().getBoolean("purchased_data", false));
    }
}
