/*
 * Runs the statistics page's exports end to end. Users are seeded in the database and the
 * statistics page is opened. Each export is then checked by its share chooser and by the CSV files
 * in the zip it leaves in Download. The storage permission is granted before each test, so no
 * export waits on a permission request, and lines reads one zip entry as UTF-8 text, line by line.
 */
package it.zaldetro.phtest;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The data exports of the statistics page, with the storage permission already granted. */
public class ExportTest extends AppHost {

    private File download;

    @Before
    public void storage() {
        // The Download folder under external storage is created before each test, so the zips are
        // looked for there.
        download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void users(int complete) {
        // Complete users get the authoritarian value 1 to 5 in turn, permissive 3 and assertive 2.
        // One more user has only its first 12 answers, and the row counts below leave it out.
        for (int i = 0; i < complete; i++) addUser("user" + i, answers(1 + i % 5, 3, 2));
        addUser("incomplete", java.util.Arrays.copyOf(answers(3, 3, 3), 12));
        openStatistics();
    }

    private Dialog freeDownload() throws InterruptedException {
        Dialog purchase = latestDialog();
        tapDialog(purchase, R.id.free_button);
        ((android.support.v7.app.AlertDialog) latestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Intent.ACTION_CHOOSER, awaitStartedActivity().getAction());
        return purchase;
    }

    /** The lines of each CSV in the zip, by entry name. */
    private List<String> lines(String zip, String entry) throws Exception {
        List<String> lines = new ArrayList<>();
        try (ZipFile file = new ZipFile(new File(download, zip));
             BufferedReader reader = new BufferedReader(new InputStreamReader(file.getInputStream(file.getEntry(entry)), "UTF-8"))) {
            for (String line; (line = reader.readLine()) != null; ) lines.add(line);
        }
        return lines;
    }

    @Test
    public void theFreeExportWritesFifteenPercentOfTheCompleteUsers() throws Exception {
        users(40);
        freeDownload();
        List<String> answers = lines("PHData_FREE.zip", "PHData_Answers_FREE.csv");
        // 40 complete users give 6 data rows, which is 15 percent of 40, under one header line.
        assertEquals(1 + 6, answers.size());
        // user0 has the value 1 on authoritarian questions. The row starts with the id, then
        // questions 1 to 4: permissive 3, authoritarian 1, assertive 2, authoritarian 1.
        assertEquals("user0;3;1;2;1", answers.get(1).substring(0, 13));
        List<String> questions = lines("PHData_FREE.zip", "PHData_Questions_FREE.csv");
        // A header, three further lines, then one line per question, so index 33 is question 30.
        assertEquals(1 + 3 + 30, questions.size());
        assertEquals("ID;Text", questions.get(0));
        assertTrue(questions.get(33).startsWith("30;"));
    }

    @Test
    public void theFreeExportWritesAllUsersBelowSeven() throws Exception {
        users(6);
        freeDownload();
        // With 6 complete users, all six are written.
        assertEquals(1 + 6, lines("PHData_FREE.zip", "PHData_Answers_FREE.csv").size());
    }

    @Test
    public void aPaidDataPurchaseUnlocksTheFullExportOfAllUsers() throws Exception {
        users(8);
        // Billing now answers OK, so buying the data unlocks the full export straight away.
        BillingClient.answerForTests(BillingClient.BillingResponse.OK);
        tapDialog(latestDialog(), R.id.btn_buy_data);

        assertEquals(Intent.ACTION_CHOOSER, awaitStartedActivity().getAction());
        // The purchase also stores no_ads and shows the download button. All 8 complete users are
        // exported.
        assertTrue(prefs().getBoolean("purchased_data", false));
        assertTrue(prefs().getBoolean("no_ads", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_download_data).getVisibility());
        assertEquals(1 + 8, lines("DdPData.zip", "DdPData_Answers.csv").size());
        assertEquals(1 + 3 + 30, lines("DdPData.zip", "DdPData_Questions.csv").size());
    }

    @Test
    public void leavingThePageWhileTheExportRunsStillSharesIt() throws Exception {
        // 2000 users keep the export running while the drawer goes home. awaitStartedActivity
        // polls for up to 400 rounds of 25 ms.
        users(2000);
        BillingClient.answerForTests(BillingClient.BillingResponse.OK);
        tapDialog(latestDialog(), R.id.btn_buy_data);
        drawer(R.id.home_fragment);

        assertEquals(Intent.ACTION_CHOOSER, awaitStartedActivity().getAction());
        assertEquals(1 + 2000, lines("DdPData.zip", "DdPData_Answers.csv").size());
    }
}
