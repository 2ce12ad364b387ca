/*
 * Walks through each feature of the app from MainActivity, as a user would: launch, drawer, the
 * six question pages, result, saved results, style dialogs, statistics consent and chart, exports,
 * ad removal, chat, notifications and the rate prompt. Each test starts from AppHost's fresh state
 * and launches. It then drives the screen with taps and drawer items and checks the fragment
 * shown, the preferences, the database, the logs and the started intents.
 */
package it.zaldetro.phtest;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import it.zaldetro.phtest.entities.Risultati;
import it.zaldetro.phtest.fragments.Fragment1_5;
import it.zaldetro.phtest.fragments.Fragment26_30;
import it.zaldetro.phtest.fragments.FragmentChat;
import it.zaldetro.phtest.fragments.FragmentMyResults;
import it.zaldetro.phtest.fragments.FragmentResult;
import it.zaldetro.phtest.fragments.FragmentStart;
import it.zaldetro.phtest.fragments.FragmentStats;
import it.zaldetro.phtest.fragments.FragmentTeCStat;
import it.zaldetro.phtest.fragments.FragmentTeCTest;
import it.zaldetro.phtest.fragments.FragmentTuttiDisturbi;

import java.io.File;
import java.time.Duration;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test for each thing the app does, each driven from MainActivity as a user would. */
public class JobsTest extends AppHost {

    /**
     * Reads llbanner's background colour, assuming that the background is a ColorDrawable.
     */
    private int bannerColor() {
        return ((ColorDrawable) activity.findViewById(R.id.llbanner).getBackground()).getColor();
    }

    @Test
    public void launchShowsHomeSignsInAndLoadsSavedAnswers() {
        // Answers are stored by question number. Question 1 is not saved, so it stays at the 0
        // that freshProcess set.
        prefs().edit().putInt("7", 4).putInt("30", 2).commit();
        launch();

        assertTrue(shown() instanceof FragmentStart);
        // The action bar is set, and with billing unpaid the banner and the no-ads button are both
        // visible.
        assertNotNull(activity.getSupportActionBar());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.banner_main).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_noads).getVisibility());
        // Launch signs in, giving a 28-character alphanumeric id.
        assertTrue(Risultati.getUniqueID().matches("[A-Za-z0-9]{28}"));
        assertEquals(4, Risultati.getRisposta(7));
        assertEquals(2, Risultati.getRisposta(30));
        assertEquals(0, Risultati.getRisposta(1));
        // No wallet is installed, so the wallet check offers it.
        AlertDialog wallet = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(wallet.isShowing());
        assertTrue(shadowOf(wallet).getMessage().toString().contains("Wallet"));
    }

    @Test
    public void drawerSwapsScreensAndRateOpensTheStore() {
        launch();
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        NavigationView nav = activity.findViewById(R.id.nvView);
        // The menu icon is the toolbar's navigation button; the drawer slides in as frames are drawn.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Child 0 of the toolbar is taken to be the navigation button.
        tap(toolbar.getChildAt(0));
        // Advancing the clock one second lets the drawer animation run. The draw below renders the
        // decor view into an offscreen bitmap of its own size.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = activity.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        idle();
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));

        drawer(R.id.disturbi_fragment);
        assertTrue(shown() instanceof FragmentTuttiDisturbi);
        assertTrue(nav.getMenu().findItem(R.id.disturbi_fragment).isChecked());
        // The banner strip is white here and on home, and takes the accent colour only on the
        // chat.
        assertEquals(Color.WHITE, bannerColor());
        // Each switch logs a fragment event carrying the menu item name.
        assertTrue(logged("FirebaseAnalytics", "fragment {menu_item=fragment_disturbi}"));

        drawer(R.id.results_fragment);
        assertTrue(shown() instanceof FragmentMyResults);
        assertTrue(logged("FirebaseAnalytics", "fragment {menu_item=fragment_risultati}"));

        drawer(R.id.stat_fragment);
        // Without consent, statistics opens its consent screen first.
        assertTrue(shown() instanceof FragmentTeCStat);

        drawer(R.id.chat_fragment);
        assertTrue(shown() instanceof FragmentChat);
        assertTrue(nav.getMenu().findItem(R.id.chat_fragment).isChecked());
        assertEquals(activity.getResources().getColor(R.color.colorAccent), bannerColor());
        assertTrue(logged("FirebaseAnalytics", "fragment {menu_item=chat}"));

        drawer(R.id.home_fragment);
        assertTrue(shown() instanceof FragmentStart);
        assertEquals(Color.WHITE, bannerColor());

        drawer(R.id.rate_fragment);
        // Rate starts the store page by a market URI and does not swap the screen: home stays
        // checked and rate does not become checked.
        assertEquals("market://details?id=it.zaldetro.phtest",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(shown() instanceof FragmentStart);
        assertTrue(nav.getMenu().findItem(R.id.home_fragment).isChecked());
        assertFalse(nav.getMenu().findItem(R.id.rate_fragment).isChecked());
    }

    @Test
    public void backOnAQuestionPageAsksBeforeGoingHome() {
        launch();
        consent(R.id.check_accept_all);
        // A question page answers back with a dialog. Its positive button goes home, and the
        // activity keeps running.
        activity.onBackPressed();
        idle();
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) latestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shown() instanceof FragmentStart);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void testRunsFromHomeThroughTheSixPages() {
        launch();
        tap(R.id.btn_start);
        assertTrue(shown() instanceof FragmentTeCTest);
        tap(R.id.check_accept_all);
        tap(R.id.btn_agree);
        // Accept all stores tec 2 and opens page one.
        assertEquals(2, prefs().getInt("tec", 0));
        assertTrue(shown() instanceof Fragment1_5);

        int[] answers = answers(5, 2, 3);
        for (int page = 0; page < 6; page++) {
            // Each page shows its number out of six and five question rows, which needs AppHost's
            // tall screen.
            assertEquals("Pagina " + (page + 1) + " di 6",
                    ((TextView) activity.findViewById(R.id.txt_num_pag_domande)).getText().toString());
            assertEquals(5, ((RecyclerView) activity.findViewById(R.id.rv_domande)).getChildCount());
            answerPage(answers, page * 5 + 1);
            // The sixth page is Fragment26_30, and tapping forward there opens the result.
            if (page == 5) assertTrue(shown() instanceof Fragment26_30);
            tap(R.id.btn_avanti);
        }
        assertTrue(shown() instanceof FragmentResult);
        // Risultati holds each answer by question number, from 1 to 30.
        for (int i = 1; i <= 30; i++) assertEquals(answers[i - 1], Risultati.getRisposta(i));
    }

    @Test
    public void resultRanksSavesUploadsAndShares() {
        launch();
        int[] answers = answers(5, 2, 3);
        doTest(answers, true);

        // answers(5, 2, 3) puts 5 on every authoritarian question. The combined list therefore
        // names Autoritario alone, both part lists are empty and the conviction block is hidden.
        assertEquals("[Autoritario] [] []", ranking());
        assertEquals(View.GONE, activity.findViewById(R.id.llconvinzione).getVisibility());
        // The result screen saves every answer under its question number.
        for (int i = 1; i <= 30; i++) assertEquals(answers[i - 1], prefs().getInt("" + i, 0));
        assertEquals(30, read(statistiche().child(Risultati.getUniqueID())).getChildrenCount());
        // Question 1 is a permissive conviction question, so its uploaded value is 2, read back as
        // a Long.
        assertEquals(2L, read(statistiche().child(Risultati.getUniqueID()).child("1")).getValue());
        ShareLinkContent share = (ShareLinkContent) ((ShareButton) activity.findViewById(R.id.btn_facebook_share)).getShareContent();
        // The share quote names the leading style.
        assertTrue(share.getQuote(), share.getQuote().contains("è: Autoritario"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llcoffee).getVisibility());
        tap(R.id.rate_button);
        assertEquals("market://details?id=it.zaldetro.phtest",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void myResultsRankTheSavedAnswersAfterARestart() {
        launch();
        // With the terms only, permissive 4 is the highest value. freshProcess then clears memory,
        // so the results must come back from the preferences.
        doTest(answers(2, 4, 3), false);
        // A new process: nothing in memory, the answers come back from the preferences.
        freshProcess();
        launch();
        drawer(R.id.results_fragment);
        assertEquals("[Permissivo] [] []", ranking());

        // The info button of the row tells about that style.
        RecyclerView rows = activity.findViewById(R.id.rv_convaz);
        // The info button of the first row opens the style dialog for Permissivo.
        tap(rows.getChildAt(0).findViewById(R.id.btn_info));
        assertEquals("Permissivo", ((TextView) latestDialog().findViewById(R.id.txt_nome_dialog)).getText().toString());
    }

    @Test
    public void stylesGridOpensTheStyleDialog() {
        launch();
        drawer(R.id.disturbi_fragment);
        RecyclerView grid = activity.findViewById(R.id.rv_tutti_disturbi);
        // The grid shows three styles, each with a picture.
        assertEquals(3, grid.getChildCount());
        for (int i = 0; i < 3; i++)
            assertNotNull(((ImageView) grid.getChildAt(i).findViewById(R.id.img_disturbo_grid)).getDrawable());

        // The third cell is Assertivo, and its dialog shows the name, the description and a
        // picture.
        tap(grid.getChildAt(2));
        Dialog info = latestDialog();
        assertEquals("Assertivo", ((TextView) info.findViewById(R.id.txt_nome_dialog)).getText().toString());
        assertEquals(activity.getText(R.string.assertivo_desc).toString(),
                ((TextView) info.findViewById(R.id.txt_disturbo_desc)).getText().toString());
        assertNotNull(((ImageView) info.findViewById(R.id.img_disturbo)).getDrawable());

        // Closing the dialog shows one interstitial, counted against the log before it.
        int shownBefore = countLogs("Ads", "interstitial shown");
        tapDialog(info, R.id.btn_exit);
        assertFalse(info.isShowing());
        assertEquals(shownBefore + 1, countLogs("Ads", "interstitial shown"));
    }

    @Test
    public void statisticsConsentUploadsTheResultsAndOpensStatistics() {
        int[] answers = answers(3, 4, 5);
        // The answers are saved before launch so that the app loads them, and the consent then
        // uploads them.
        saveAnswers(answers);
        launch();
        drawer(R.id.stat_fragment);
        assertTrue(shown() instanceof FragmentTeCStat);
        tap(R.id.check_accept_all);
        tap(R.id.btn_agree);

        assertEquals(2, prefs().getInt("tec", 0));
        assertTrue(shown() instanceof FragmentStats);
        // Question 30 is an assertive action question, so it carries 5. The population of one is
        // this user.
        assertEquals(5L, read(statistiche().child(Risultati.getUniqueID()).child("30")).getValue());
        assertEquals("1", ((TextView) activity.findViewById(R.id.text_num_popolazione)).getText().toString());
        // Once tec is 2 the drawer opens statistics directly.
        drawer(R.id.home_fragment);
        drawer(R.id.stat_fragment);
        assertTrue(shown() instanceof FragmentStats);
    }

    @Test
    public void statisticsCountUsersByLeadingStyleAndDrawTheChart() {
        // Users a and b lead with authoritarian and c with assertive. The chart entries are
        // therefore 2, 0 and 1 in the order authoritarian, permissive, assertive, and the
        // population is 3.
        addUser("a", answers(5, 1, 1));
        addUser("b", answers(5, 1, 1));
        addUser("c", answers(1, 1, 5));
        openStatistics();

        assertEquals("3", ((TextView) activity.findViewById(R.id.text_num_popolazione)).getText().toString());
        IRadarDataSet set = ((RadarChart) activity.findViewById(R.id.radar_chart)).getData().getDataSets().get(0);
        assertEquals(2f, set.getEntryForIndex(0).getValue(), 0);
        assertEquals(0f, set.getEntryForIndex(1).getValue(), 0);
        assertEquals(1f, set.getEntryForIndex(2).getValue(), 0);
        // The loading card is hidden once the counts are drawn.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.card_loading).getVisibility());
        // The purchase dialog opens by itself.
        assertNotNull(latestDialog().findViewById(R.id.free_button));
    }

    @Test
    public void freeDownloadWatchesTheVideoAndExportsAfterThePermission() throws Exception {
        // Unlike ExportTest, no permission is granted up front, so the export must wait for the
        // request.
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        addUser("a", answers(5, 1, 1));
        openStatistics();

        Dialog purchase = latestDialog();
        tapDialog(purchase, R.id.free_button);
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) latestDialog();
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // After the video the purchase dialog is closed and the app asks for the storage
        // permission. No zip exists yet.
        assertFalse(purchase.isShowing());

        // The video was watched; the export waits for the storage permission.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        File zip = new File(download, "PHData_FREE.zip");
        assertFalse(zip.exists());
        // Earlier intents are cleared, so the wait below finds only the chooser.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is passed to the activity's callback as the system would pass it, and this
        // starts the export.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        Intent chooser = awaitStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        try (ZipFile file = new ZipFile(zip)) {
            assertNotNull(file.getEntry("PHData_Answers_FREE.csv"));
            assertNotNull(file.getEntry("PHData_Questions_FREE.csv"));
        }
    }

    @Test
    public void noAdsButtonAndPurchaseRemoveAdsOnTheNextLaunch() {
        launch();
        // Billing is unavailable after freshProcess, so the first tap stores nothing.
        tap(R.id.btn_noads);
        assertFalse(prefs().getBoolean("no_ads", false));

        BillingClient.answerForTests(BillingClient.BillingResponse.OK);
        tap(R.id.btn_noads);
        // With billing OK, no_ads is stored and a toast confirms it.
        assertTrue(prefs().getBoolean("no_ads", false));
        assertEquals(activity.getString(R.string.noads_end), ShadowToast.getTextOfLatestToast());

        // On the next launch the banner is gone and the button is hidden. Switching screens then
        // shows no interstitial.
        launch();
        assertEquals(View.GONE, activity.findViewById(R.id.banner_main).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_noads).getVisibility());
        int shownBefore = countLogs("Ads", "interstitial shown");
        drawer(R.id.disturbi_fragment);
        drawer(R.id.home_fragment);
        assertEquals(shownBefore, countLogs("Ads", "interstitial shown"));
    }

    @Test
    public void chatShowsTheWarningAndTheMessages() {
        launch();
        drawer(R.id.chat_fragment);
        LinearLayout boxes = activity.findViewById(R.id.layout1);
        // The warning opens the chat under the ADMIN sender.
        assertEquals("ADMIN", ((TextView) boxes.getChildAt(0)).getText().toString());

        ((EditText) activity.findViewById(R.id.messageArea)).setText("Ciao a tutti");
        tap(R.id.sendButton);
        assertEquals(activity.getString(R.string.tu), ((TextView) boxes.getChildAt(2)).getText().toString());
        assertEquals("Ciao a tutti", ((TextView) boxes.getChildAt(3)).getText().toString());
        DataSnapshot sent = read(FirebaseDatabase.getInstance().getReference().child("CHAT")).getChildren().iterator().next();
        // The stored key is digits, an underscore, then user and the first 11 characters of the
        // unique id.
        assertTrue(sent.getKey().matches("\\d+_user" + Risultati.getUniqueID().substring(0, 11)));
        assertEquals("Ciao a tutti", sent.getValue());
    }

    @Test
    public void facebookNotificationOpensThePageAndTheTopicFollowsThePreference() {
        // A status extra of facebook makes launch open the page URI and log the click.
        launch(status("facebook"));
        assertEquals("fb://page/1000000000000000", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(logged("FirebaseAnalytics", "facebook_notification_click"));
        // With no preference stored, launch subscribes to topic all.
        assertTrue(logged("FirebaseMessaging", "subscribed to all"));
        // Exactly one service in the package is declared for messaging events.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage("it.zaldetro.phtest");
        assertEquals(1, activity.getPackageManager().queryIntentServices(event, 0).size());

        // With notifications_chat off, the next launch unsubscribes.
        prefs().edit().putBoolean("notifications_chat", false).commit();
        launch();
        assertTrue(logged("FirebaseMessaging", "unsubscribed from all"));
    }

    @Test
    public void ratePromptComesOnceTheTestIsDoneAndLaunchesAreCounted() {
        // With a finished test saved, launches are counted: the second launch shows no rate prompt
        // and the third does.
        saveAnswers(answers(3, 3, 3));
        launch();
        launch();
        assertFalse(activity.getString(R.string.rate_title).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        launch();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.rate_title), shadowOf(rate).getTitle().toString());
        // The neutral button closes the prompt without rating, so the prompt can come back.
        rate.getButton(Dialog.BUTTON_NEUTRAL).performClick();
        idle();

        // Asked again when a style dialog is closed.
        drawer(R.id.disturbi_fragment);
        RecyclerView grid = activity.findViewById(R.id.rv_tutti_disturbi);
        tap(grid.getChildAt(0));
        tapDialog(latestDialog(), R.id.btn_exit);
        // Closing a style dialog shows a new rate prompt, and its positive button opens the store
        // page.
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != rate && again.isShowing());
        again.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=it.zaldetro.phtest", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
