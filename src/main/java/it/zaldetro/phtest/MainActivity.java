/*
 * Hosts the app's single screen and swaps fragments into one container as the user moves between
 * the start page, five blocks of thirty questions, results, statistics, chat and other menu pages.
 * onCreate restores saved answers and the ad setting from the activity's private preferences,
 * signs in anonymously, sets up ads, the drawer and push topics, and handles any notification
 * extra. Fragments and drawer items call the public go* methods, which replace the visible
 * fragment, may show an interstitial, recolour the banner strip and set two back-navigation flags.
 * onBackPressed reads those flags to decide whether back exits the app, returns home or asks for
 * confirmation.
 */
package it.zaldetro.phtest;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.appcoins.util;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.kobakei.ratethisapp.RateThisApp;

import it.zaldetro.phtest.analytics.FacebookAnalyticsManager;
import it.zaldetro.phtest.analytics.FirebaseAnalyticsManager;
import it.zaldetro.phtest.database.FirebaseManager;
import it.zaldetro.phtest.entities.Risultati;
import it.zaldetro.phtest.fragments.Fragment11_15;
import it.zaldetro.phtest.fragments.Fragment16_20;
import it.zaldetro.phtest.fragments.Fragment1_5;
import it.zaldetro.phtest.fragments.Fragment21_25;
import it.zaldetro.phtest.fragments.Fragment26_30;
import it.zaldetro.phtest.fragments.Fragment6_10;
import it.zaldetro.phtest.fragments.FragmentChat;
import it.zaldetro.phtest.fragments.FragmentMyResults;
import it.zaldetro.phtest.fragments.FragmentResult;
import it.zaldetro.phtest.fragments.FragmentStart;
import it.zaldetro.phtest.fragments.FragmentStats;
import it.zaldetro.phtest.fragments.FragmentTeCStat;
import it.zaldetro.phtest.fragments.FragmentTeCTest;
import it.zaldetro.phtest.fragments.FragmentTuttiDisturbi;
import it.zaldetro.phtest.money.BillingManager;
import it.zaldetro.phtest.privacy.PrivacyPolicy;

/**
 * Fragments reach this activity's go* methods to move through the test, so every navigation path
 * ends in a replace on R.id.fragment_container.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The drawer is closed after every navigation and on every back press.
     */
    private DrawerLayout drawerLayout;
    private NavigationView nvDrawer;

    /**
     * Together with goBackHome this encodes what back does: true/false exits the app, false/true
     * returns home, false/false asks first, and true/true (set only by goTeC) matches no branch in
     * onBackPressed, so back just closes the drawer.
     */
    private boolean backAllowed;
    private boolean goBackHome;

    /**
     * These menu fragments are built once in onCreate and reused on every visit, while question,
     * result and TeC fragments are created anew each time.
     */
    private FragmentStart home;
    private FragmentMyResults myResults;
    private FragmentTuttiDisturbi tuttiDisturbi;
    private FragmentTeCStat fragmentTeCStat;
    private FragmentChat fragmentChat;
    private FragmentStats stats;

    private Button btnNoAds;

    /**
     * Created only when BillingManager.visibleAds() is false at start-up; every use below sits
     * behind the same check, so it stays null otherwise.
     */
    private InterstitialAd interAd;

    private LinearLayout llbanner;

    private CardView loading;

    /**
     * Its purchaseNoAds result drives the button handler set up in onCreate.
     */
    private BillingManager billingManager;

    /**
     * The app-scheme page link is tried first; the web address is used only if starting that
     * intent throws.
     */
    private static final String FACEBOOK_URL = "fb://page/1000000000000000";
    private static final String FACEBOOK_URL_ERROR = "https://www.facebook.com/examplepage/";

    /**
     * The order matters: the ad flag must be read from preferences before the banner, interstitial
     * and no-ads button are set up, because each of those branches on BillingManager.visibleAds().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Both wallet checks run before super.onCreate, so they use only the activity as a Context
        // and touch no views.
        walletPopup();
        launchPOA();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        // A missing "no_ads" key reads as false, so on a fresh install visibleAds() is false and
        // ads are loaded.
        BillingManager.setVisibleAds(preferences.getBoolean("no_ads", false));

        loading = findViewById(R.id.card_loading);

        // Installs a VM policy built with no detections enabled, replacing whatever policy was
        // active.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        FirebaseAnalyticsManager.init(this);
        FacebookAnalyticsManager.init(this);
        FirebaseManager.init();

        btnNoAds = findViewById(R.id.btn_noads);

        // Sign-in completes asynchronously; until the callback runs, Risultati's unique ID is
        // whatever it held before, and on failure it is set to an empty string.
        FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    //si è connesso
                    Log.e("LOGGATO", "OK");
                    // The Firebase user id becomes the key Risultati uses for this device's
                    // results.
                    Risultati.setUniqueID(task.getResult().getUser().getUid());
                    Log.e("ID", Risultati.getUniqueID());
                } else {
                    //non è connesso
                    Log.e("NON LOGGATO", "NO");
                    Risultati.setUniqueID("");
                }
            }
        });

        llbanner = findViewById(R.id.llbanner);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The ads SDK is initialised here with the app id from resources, before any AdView or
        // InterstitialAd below loads a request.
        MobileAds.initialize(this, getResources().getString(R.string.app_id));

        // A false value means ads are shown: the banner loads a request marked for the listed test
        // device; a true value hides the banner and the no-ads button.
        if (!BillingManager.visibleAds()) {
            AdView banner_adView = findViewById(R.id.banner_main);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("508A07708C4B98EF64FAE0E6ABB5537D")
                    .build();
            banner_adView.loadAd(adRequest);
        } else {
            //Rimuove l'Ad e il pulsante noAd
            findViewById(R.id.banner_main).setVisibility(View.GONE);
            btnNoAds.setVisibility(View.INVISIBLE);
        }

        drawerLayout = findViewById(R.id.drawer_layout);
        nvDrawer = findViewById(R.id.nvView);
        // Passing null drops the drawer's tint so menu icons keep their own colours.
        nvDrawer.setItemIconTintList(null);
        setupDrawerContent(nvDrawer);

        // The interstitial is preloaded here so the first drawer selection can show it if loading
        // has finished by then.
        if (!BillingManager.visibleAds()) {
            interAd = new InterstitialAd(this);
            interAd.setAdUnitId(getString(R.string.inter_domande));
            interAd.loadAd(new AdRequest.Builder().addTestDevice("508A07708C4B98EF64FAE0E6ABB5537D").build());
        }

        home = new FragmentStart();
        myResults = new FragmentMyResults();
        tuttiDisturbi = new FragmentTuttiDisturbi();
        stats = new FragmentStats();
        fragmentTeCStat = new FragmentTeCStat();
        fragmentChat = new FragmentChat();

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.baseline_menu_24);
        // Home is shown first, matching the backAllowed/goBackHome pair set a few lines below.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, home).commit();

        // Answers are stored under keys "1" to "30"; a missing key restores 0 for that question,
        // so Risultati always receives all thirty entries.
        for (int i = 1; i <= 30; i++) {
            Risultati.insertRisposta(i, preferences.getInt("" + i, 0));
        }

        // Start in the home state, where back leaves the app.
        backAllowed = true;
        goBackHome = false;

        // The push token is fetched only for logging; nothing here stores or sends it.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.w("FIREBASE_MESSAGING", "getInstanceId failed", task.getException());
                    return;
                }

                // Get new Instance ID token
                String token = task.getResult().getToken();

                // Log
                Log.d("FIREBASE_MESSAGING", token);
            }
        });

        // Built after the views so the click handler below can use it.
        billingManager = new BillingManager(this);

        // Only a result of 7 changes anything here: the flag is saved both in preferences and in
        // BillingManager's static state so later visibleAds() checks in this session see it
        // without a restart.
        btnNoAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 7: item already owned
                if (billingManager.purchaseNoAds() == 7) {
                    //Aggiorna SharedPreferences
                    SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
                    editor.putBoolean("no_ads", true);
                    BillingManager.setVisibleAds(true);
                    editor.apply();

                    Toast.makeText(MainActivity.this, getString(R.string.gia_comprato) + " " + getString(R.string.noads_end), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Repeats the hiding of the button in case the flag was already true at start-up; the
        // no-ads handler above does not hide it itself.
        if (BillingManager.visibleAds()) {
            btnNoAds.setVisibility(View.INVISIBLE);
        }

        // Chat notifications default to on, so an absent preference subscribes the device to the
        // "all" topic; turning the preference off unsubscribes on the next launch.
        if (preferences.getBoolean("notifications_chat", true)) {
            FirebaseMessaging.getInstance().subscribeToTopic("all");
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("all");
        }

        // A notification can open the activity with a "status" extra; "facebook" opens the page
        // and "pdtest" opens the store listing of another app, while any other value or none does
        // nothing.
        if (getIntent().getExtras() != null) {
            String dataString = getIntent().getStringExtra("status");
            if (dataString != null && dataString.equals("facebook")) {
                Intent openLink = new Intent(Intent.ACTION_VIEW);
                openLink.setData(Uri.parse(FACEBOOK_URL));
                try {
                    startActivity(openLink);

                    try {
                        FirebaseAnalyticsManager.logFacebookNotification();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    // Reached when the app-scheme link cannot be opened; the analytics call above
                    // runs only after a successful start.
                    openLink = new Intent(Intent.ACTION_VIEW);
                    openLink.setData(Uri.parse(FACEBOOK_URL_ERROR));
                    startActivity(openLink);
                }
            } else if (dataString != null && dataString.equals("pdtest")){
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=it.zaldetro.disturbidellapersonalita")));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=it.zaldetro.disturbidellapersonalita")));
                }
            }
        }

        // Rate APP :
        if (Risultati.testDone()) {
            // The rate prompt is configured only once the test has been completed;
            // RateThisApp.onCreate records the launch and showRateDialogIfNeeded decides from its
            // own counters whether to display.
            Log.w("TEST DONE", "TRUE");
            RateThisApp.Config config = new RateThisApp.Config();
            config.setTitle(R.string.rate_title);
            config.setMessage(R.string.rate_message);
            config.setYesButtonText(R.string.rate_yes);
            config.setNoButtonText(R.string.rate_no);
            config.setCancelButtonText(R.string.rate_cancel);

            RateThisApp.init(config);

            RateThisApp.onCreate(this);
            RateThisApp.showRateDialogIfNeeded(this);
        }

    }

    /**
     * The toolbar's up button was given a menu icon in onCreate, so pressing it opens the drawer
     * instead of navigating up.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false when there is no active network, because getActiveNetworkInfo then yields
     * null; a link still being established counts as connected.
     */
    private boolean checkInternet() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.isConnectedOrConnecting();
    }

    /**
     * Every item is unchecked before handling so only the one selectedDrawerItem checks stays
     * highlighted; returning true marks the selection as handled.
     */
    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                        for (int i = 0; i < nvDrawer.getMenu().size(); i++) {
                            nvDrawer.getMenu().getItem(i).setChecked(false);
                        }
                        selectedDrawerItem(menuItem);
                        return true;
                    }
                });
    }

    /**
     * Shows the shared statistics fragment directly, without the privacy check selectedDrawerItem
     * performs, and leaves the back flags unchanged.
     */
    public void goStat() {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, stats).commit();
        drawerLayout.closeDrawers();
    }

    /**
     * Each case picks a fragment, sets the back flags, recolours the banner and logs a menu index
     * to both analytics services; the replace and drawer close after the switch apply to all
     * cases.
     */
    private void selectedDrawerItem(MenuItem menuitem) {
        // A fresh interstitial request is made on each selection, so the show calls below use
        // whichever ad had already finished loading.
        if (!BillingManager.visibleAds()) {
            interAd.loadAd(new AdRequest.Builder().addTestDevice("508A07708C4B98EF64FAE0E6ABB5537D").build());
        }
        Fragment fragment_i;

        // Menu indexes logged: 0 home (and default), 1 disorders, 2 my results, 3 statistics, 5
        // rate, 6 chat.
        switch (menuitem.getItemId()) {
            case R.id.home_fragment:
                fragment_i = this.home;
                backAllowed = true;
                goBackHome = false;
                if (!BillingManager.visibleAds()) {
                    if (interAd.isLoaded()) {
                        interAd.show();
                    }
                }
                bannerToWhite();
                menuitem.setChecked(true);
                FirebaseAnalyticsManager.logMenu(0);
                FacebookAnalyticsManager.logMenu(0);
                break;
            case R.id.results_fragment:
                fragment_i = this.myResults;
                backAllowed = false;
                goBackHome = true;
                if (!BillingManager.visibleAds()) {
                    if (interAd.isLoaded()) {
                        interAd.show();
                    }
                }
                bannerToWhite();
                FirebaseAnalyticsManager.logMenu(2);
                FacebookAnalyticsManager.logMenu(2);
                menuitem.setChecked(true);
                break;
            case R.id.stat_fragment:
                SharedPreferences prefs = getPreferences(MODE_PRIVATE);
                // A missing "tec" key reads as POLICY_NOT_ACCEPTED, so a new user is sent to the
                // terms fragment rather than the statistics.
                int non_finito = prefs.getInt("tec", PrivacyPolicy.POLICY_NOT_ACCEPTED);
                // Only a stored value other than these two shows the real statistics, and only
                // that branch may show an interstitial.
                if (non_finito == PrivacyPolicy.POLICY_NOT_ACCEPTED || non_finito == PrivacyPolicy.POLICY_TEC_ACCEPTED) {
                    fragment_i = this.fragmentTeCStat;
                } else {
                    fragment_i = this.stats;
                    if (!BillingManager.visibleAds()) {
                        if (interAd.isLoaded()) {
                            interAd.show();
                        }
                    }
                }
                backAllowed = false;
                goBackHome = true;
                bannerToWhite();
                FirebaseAnalyticsManager.logMenu(3);
                FacebookAnalyticsManager.logMenu(3);
                menuitem.setChecked(true);
                break;
            case R.id.disturbi_fragment:
                fragment_i = this.tuttiDisturbi;
                backAllowed = false;
                goBackHome = true;
                if (!BillingManager.visibleAds()) {
                    if (interAd.isLoaded()) {
                        interAd.show();
                    }
                }
                bannerToWhite();
                FirebaseAnalyticsManager.logMenu(1);
                FacebookAnalyticsManager.logMenu(1);
                menuitem.setChecked(true);
                break;
            case R.id.chat_fragment:
                fragment_i = this.fragmentChat;
                backAllowed = false;
                goBackHome = true;
                if (!BillingManager.visibleAds()) {
                    if (interAd.isLoaded()) {
                        interAd.show();
                    }
                }
                FirebaseAnalyticsManager.logMenu(6);
                FacebookAnalyticsManager.logMenu(6);
                bannerToAccent();
                menuitem.setChecked(true);
                break;
            case R.id.rate_fragment:
                // Rating does not stay selected: the first item is checked and the last one
                // unchecked, then home is shown behind the store page that opens.
                nvDrawer.getMenu().getItem(0).setChecked(true);
                nvDrawer.getMenu().getItem(nvDrawer.getMenu().size() - 1).setChecked(false);
                fragment_i = this.home;
                backAllowed = true;
                goBackHome = false;
                bannerToWhite();
                FirebaseAnalyticsManager.logMenu(5);
                FacebookAnalyticsManager.logMenu(5);
                try {
                    // The package name makes this open the listing for the running app; the http
                    // form is used only when no store app handles the market scheme.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;
            default:
                fragment_i = this.home;
                backAllowed = true;
                goBackHome = false;
                bannerToWhite();
                menuitem.setChecked(true);
                FirebaseAnalyticsManager.logMenu(0);
                FacebookAnalyticsManager.logMenu(0);
                break;


        }
        // A NullPointerException from the transaction is printed and ignored, and the drawer still
        // closes afterwards.
        try {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment_i).commit();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        drawerLayout.closeDrawers();
    }

    /**
     * Both flags true means no branch of onBackPressed matches, so back on the terms screen only
     * closes the drawer.
     */
    public void goTeC() {
        FragmentTeCTest fTec = new FragmentTeCTest();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fTec).commit();
        backAllowed = true;
        goBackHome = true;
        bannerToWhite();
    }

    /**
     * Each question block follows the same pattern: when ads are on, a new request is issued, an
     * already loaded ad may be shown, and another request follows; then the block's fragment is
     * shown with both flags false so back asks before leaving the test.
     */
    public void go1_5() {
        if (!BillingManager.visibleAds()) {
            interAd.loadAd(new AdRequest.Builder().build());
            if (interAd.isLoaded()) {
                interAd.show();
            }
            interAd.loadAd(new AdRequest.Builder().build());
        }
        Fragment1_5 f1_5 = new Fragment1_5();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, f1_5).commit();
        backAllowed = false;
        goBackHome = false;
        // Question pages use the primary colour behind the banner, unlike the white used on menu
        // pages.
        bannerToPrimary();
    }

    public void go6_10() {
        if (!BillingManager.visibleAds()) {
            interAd.loadAd(new AdRequest.Builder().build());
            if (interAd.isLoaded()) {
                interAd.show();
            }
            interAd.loadAd(new AdRequest.Builder().build());
        }
        Fragment6_10 f6_10 = new Fragment6_10();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, f6_10).commit();
        backAllowed = false;
        goBackHome = false;
        bannerToPrimary();
    }

    public void go11_15() {
        if (!BillingManager.visibleAds()) {
            interAd.loadAd(new AdRequest.Builder().build());
            if (interAd.isLoaded()) {
                interAd.show();
            }
            interAd.loadAd(new AdRequest.Builder().build());
        }
        Fragment11_15 f11_15 = new Fragment11_15();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, f11_15).commit();
        backAllowed = false;
        goBackHome = false;
        bannerToPrimary();
    }

    public void go16_20() {
        if (!BillingManager.visibleAds()) {
            interAd.loadAd(new AdRequest.Builder().build());
            if (interAd.isLoaded()) {
                interAd.show();
            }
            interAd.loadAd(new AdRequest.Builder().build());
        }
        Fragment16_20 f16_20 = new Fragment16_20();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, f16_20).commit();
        backAllowed = false;
        goBackHome = false;
        bannerToPrimary();
    }

    public void go21_25() {
        if (!BillingManager.visibleAds()) {
            interAd.loadAd(new AdRequest.Builder().build());
            if (interAd.isLoaded()) {
                interAd.show();
            }
            interAd.loadAd(new AdRequest.Builder().build());
        }
        Fragment21_25 f21_25 = new Fragment21_25();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, f21_25).commit();
        backAllowed = false;
        goBackHome = false;
        bannerToPrimary();
    }

    public void go26_30() {
        if (!BillingManager.visibleAds()) {
            interAd.loadAd(new AdRequest.Builder().build());
            if (interAd.isLoaded()) {
                interAd.show();
            }
            interAd.loadAd(new AdRequest.Builder().build());
        }
        Fragment26_30 f26_30 = new Fragment26_30();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, f26_30).commit();
        backAllowed = false;
        goBackHome = false;
        bannerToPrimary();
    }

    /**
     * The result screen uses the same ad pattern as the question blocks but sets goBackHome, so
     * back from it returns home without the confirmation dialog.
     */
    public void goResult() {
        if (!BillingManager.visibleAds()) {
            interAd.loadAd(new AdRequest.Builder().build());
            if (interAd.isLoaded()) {
                interAd.show();
            }
            interAd.loadAd(new AdRequest.Builder().build());
        }
        FragmentResult fresult = new FragmentResult();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fresult).commit();
        backAllowed = false;
        goBackHome = true;
        bannerToWhite();
    }

    /**
     * The drawer is closed first in every case, including the true/true state that does nothing
     * else.
     */
    @Override
    public void onBackPressed() {
        drawerLayout.closeDrawers();
        // Only home sets this pair, so back from home finishes this activity and any below it in
        // the task.
        if (backAllowed && !goBackHome) {
            this.finishAffinity();
        } else if (!backAllowed && goBackHome) {
            for (int i = 0; i < nvDrawer.getMenu().size(); i++) {
                nvDrawer.getMenu().getItem(i).setChecked(false);
            }
            nvDrawer.getMenu().getItem(0).setChecked(true);
            bannerToWhite();
            backAllowed = true;
            goBackHome = false;
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, home).commit();
        } else if (!backAllowed && !goBackHome) {
            for (int i = 0; i < nvDrawer.getMenu().size(); i++) {
                nvDrawer.getMenu().getItem(i).setChecked(false);
            }
            nvDrawer.getMenu().getItem(0).setChecked(true);
            (new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert))
                    .setTitle(getString(R.string.exit_title))
                    .setMessage(getString(R.string.exit_msg))
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming swaps in the reused home fragment and sets the
                                    // flags of home, so a further back leaves the app.
                                    backAllowed = true;
                                    goBackHome = false;
                                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, home).commit();
                                    bannerToWhite();
                                }
                            })
                    .setNegativeButton(R.string.cancella, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
        }
    }

    /**
     * Menu pages and the result screen use white behind the banner, question blocks use the
     * primary colour and chat uses the accent colour.
     */
    private void bannerToWhite() {
        llbanner.setBackgroundColor(getResources().getColor(android.R.color.white));
    }

    private void bannerToPrimary() {
        llbanner.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    private void bannerToRelTest() {
        llbanner.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    private void bannerToAccent() {
        llbanner.setBackgroundColor(getResources().getColor(R.color.colorAccent));
    }

    /**
     * Starts the wallet library's POA process only when a wallet is installed, so this and
     * walletPopup act on opposite outcomes of the same check.
     */
    public void launchPOA() {
        boolean hasWallet = util.hasWalletInstalled(this);
        if (hasWallet) {
            util.startPOA(this.getApplication(), this);
        }
    }

    /**
     * Shows the install dialog only when no wallet is found; onCreate calls it before launchPOA,
     * so at most one of the two acts on a launch.
     */
    public void walletPopup() {
        boolean hasWallet = util.hasWalletInstalled(this);
        if (!hasWallet) {
            util.showWalletInstallDialog(this, "To pay for in-app items, you need to install the AppCoins BDS Wallet.");
        }
    }

}
