package it.zaldetro.phtest;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import it.zaldetro.phtest.entities.Risultati;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts MainActivity as Android does (the host's part only) and drives it as a user: taps,
 * drawer items, back. The screen is tall so that a whole question page is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public abstract class AppHost {

    protected MainActivity activity;
    private ActivityController<MainActivity> controller;

    @Before
    public void freshProcess() {
        // What a new process would start with: an empty database, no user, unpaid billing.
        FirebaseDatabase.getInstance().getReference().removeValue();
        BillingClient.answerForTests(BillingClient.BillingResponse.BILLING_UNAVAILABLE);
        Risultati.setUniqueID(null);
        for (int i = 1; i <= 30; i++) Risultati.insertRisposta(i, 0);
        ShadowLog.clear();
        idle();
    }

    protected MainActivity launch() {
        return launch(null);
    }

    protected MainActivity launch(Intent intent) {
        close();
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Closes the app, as leaving it does, so that its listeners go with it. */
    @After
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MainActivity's own preferences, where the app keeps answers, tec and no_ads. */
    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    }

    protected static DatabaseReference statistiche() {
        return FirebaseDatabase.getInstance().getReference().child("STATISTICHE");
    }

    /** What the database holds at ref now. */
    protected static DataSnapshot read(DatabaseReference ref) {
        final DataSnapshot[] snapshot = new DataSnapshot[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                snapshot[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return snapshot[0];
    }

    /** Stores a user's answers; answers[i] is question i+1. */
    protected static void addUser(String id, int[] answers) {
        for (int i = 0; i < answers.length; i++)
            statistiche().child(id).child("" + (i + 1)).setValue(answers[i]);
        idle();
    }

    protected Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** With both consents already given (tec 2): launch and open statistics from the drawer. */
    protected void openStatistics() {
        prefs().edit().putInt("tec", 2).commit();
        launch();
        drawer(R.id.stat_fragment);
    }

    protected void drawer(int itemId) {
        NavigationView nav = activity.findViewById(R.id.nvView);
        nav.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    protected void tap(View view) {
        view.performClick();
        idle();
    }

    protected void tap(int viewId) {
        tap(activity.findViewById(viewId));
    }

    protected static void tapDialog(Dialog dialog, int viewId) {
        dialog.findViewById(viewId).performClick();
        idle();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Ticks each statement of the page shown with the answer answers[first - 1 + row]. */
    protected void answerPage(int[] answers, int first) {
        RecyclerView rows = activity.findViewById(R.id.rv_domande);
        int[] radios = {R.id.radio_1, R.id.radio_2, R.id.radio_3, R.id.radio_4, R.id.radio_5};
        for (int row = 0; row < rows.getChildCount(); row++) {
            int answer = answers[first - 1 + row];
            if (answer > 0) tap(rows.getChildAt(row).findViewById(radios[answer - 1]));
        }
    }

    /** From home: start, tick one consent box and agree. */
    protected void consent(int checkBoxId) {
        tap(R.id.btn_start);
        tap(checkBoxId);
        tap(R.id.btn_agree);
    }

    /** From home: start, accept all (tec 2) or terms only, and answer the six pages. */
    protected void doTest(int[] answers, boolean acceptAll) {
        consent(acceptAll ? R.id.check_accept_all : R.id.check_accept_tec);
        for (int page = 0; page < 6; page++) {
            answerPage(answers, page * 5 + 1);
            tap(R.id.btn_avanti);
        }
    }

    /** Answers that give each question of a style the same value. */
    protected static int[] answers(int autoritario, int permissivo, int assertivo) {
        return answers(autoritario, autoritario, permissivo, permissivo, assertivo, assertivo);
    }

    /** Answers by style and part: conviction (1-15) and action (16-30). */
    protected static int[] answers(int autConv, int autAz, int perConv, int perAz, int assConv, int assAz) {
        int[][] questions = {{2, 4, 8, 12, 13}, {17, 19, 22, 24, 28}, {1, 5, 7, 11, 15},
                {16, 20, 23, 25, 29}, {3, 6, 9, 10, 14}, {18, 21, 26, 27, 30}};
        int[] values = {autConv, autAz, perConv, perAz, assConv, assAz};
        int[] all = new int[30];
        for (int part = 0; part < 6; part++)
            for (int q : questions[part]) all[q - 1] = values[part];
        return all;
    }

    /** Saves answers as the result screen does, so that the next launch loads them. */
    protected static void saveAnswers(int[] answers) {
        SharedPreferences.Editor editor = prefs().edit();
        for (int i = 0; i < 30; i++) editor.putInt("" + (i + 1), answers[i]);
        editor.commit();
    }

    /** Waits for an export, which runs on its own thread, to start its share chooser. */
    protected Intent awaitStartedActivity() throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) return started;
            Thread.sleep(25);
        }
        return null;
    }

    /** The names a result list shows. */
    protected List<String> names(int recyclerId) {
        RecyclerView rows = activity.findViewById(recyclerId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++)
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.txt_disturbo_nome)).getText().toString());
        return names;
    }

    /** The result screen in one line: the combined list, then conviction and action. */
    protected String ranking() {
        return names(R.id.rv_convaz) + " " + names(R.id.rv_convinzione) + " " + names(R.id.rv_azione);
    }

    protected static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            if (item.msg.equals(message)) return true;
        return false;
    }

    protected static int countLogs(String tag, String message) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            if (item.msg.equals(message)) n++;
        return n;
    }

    protected static Intent status(String value) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("status", value);
    }
}
