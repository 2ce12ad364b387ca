/*
 * Loads survey answer records from a Firebase statistics reference, sorts each complete record
 * into one of three styles and draws the three counts on a radar chart. It also exports the
 * records as two semicolon-separated CSV files zipped together, either a limited free export or a
 * full one depending on the purchase state. onCreateView registers a persistent listener through
 * FirebaseManager, and each snapshot recomputes numPop. Both exports later read numPop for
 * progress text, and the free export also uses it for its row limit. An export starts from a
 * button, a purchase callback or the permission result. It then does one single-value read, writes
 * the files on a new thread that posts view updates through threadHandler, zips the two CSVs and
 * opens a share chooser. The fields numPop, count, writer and freeDownload are shared between the
 * main thread, the listeners and the export threads.
 */
package it.zaldetro.phtest.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.opencsv.CSVWriter;

import it.zaldetro.phtest.R;
import it.zaldetro.phtest.database.FirebaseManager;
import it.zaldetro.phtest.money.BillingManager;
import it.zaldetro.phtest.uiutilities.DialogPurchase;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The fragment passes itself to BillingManager and DialogPurchase, and the public itemPurchased,
 * itemNotPurchased and itemFreeDownload methods are the hooks through which outside code can
 * switch the export buttons and start an export.
 */
public class FragmentStats extends Fragment {
    private RadarChart radarChart;
    private Context context;
    /**
     * Holds exactly the three chart entries after each snapshot, because the list is cleared
     * before the three counts are added in the order authoritarian, permissive, assertive.
     */
    private ArrayList<RadarEntry> entryValues;
    private TextView textNumPop, textProg;
    /**
     * numPop counts the records with exactly 30 children in the latest listener snapshot. count is
     * the number of answer rows written so far by the running export; it is changed on the worker
     * thread and read in runnables posted to the main thread, so the text shows whatever value
     * count holds when the runnable actually runs.
     */
    private int numPop, count;

    /**
     * Overlay shown while the first snapshot loads and while an export is being built; only the
     * initial load also blocks touches on the window.
     */
    private CardView cardLoading;

    /**
     * Used for the one-shot reads done by both exports, while the persistent chart listener is
     * registered through FirebaseManager instead.
     */
    private DatabaseReference firebase;
    /**
     * Kept as a field so the same listener object is the one handed to FirebaseManager for
     * registration.
     */
    private ValueEventListener listener;

    /**
     * Bound to the main looper so the export threads can post changes to textProg, cardLoading and
     * toasts onto the UI thread.
     */
    private Handler threadHandler;

    /**
     * A single writer field is reassigned for every file or row opened: the question file twice,
     * the answer header once and then once per answer row.
     */
    private CSVWriter writer;

    private BillingManager billingManager;
    private SharedPreferences sharedPref;
    private Button purchaseData;
    private Button downloadData;
    /**
     * Chooses which export onRequestPermissionsResult restarts once storage permission is granted:
     * false runs createExcel, true runs createFreeExcel. It starts true and only itemPurchased
     * sets it to false.
     */
    private boolean freeDownload;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The billing manager is created once per fragment instance and shared with every purchase
        // dialog opened from this fragment.
        billingManager= new BillingManager(getActivity(), this);
        entryValues = new ArrayList<>();
        // Captured once here; later the error paths cast this value to Activity to reach the
        // window, and the export threads use it for resources, toasts and startActivity.
        context = getContext();
        // Created on the main looper whatever thread calls onCreate, so every posted runnable
        // touches views on the UI thread.
        threadHandler = new Handler(Looper.getMainLooper());
        // With no purchase made in this instance, a permission grant restarts the free export.
        freeDownload = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stats, container, false);

        radarChart = (RadarChart) view.findViewById(R.id.radar_chart);
        cardLoading = (CardView) view.findViewById(R.id.card_loading);
        // The overlay stays visible until onDataChange finishes drawing, or until the read fails
        // in either callback.
        cardLoading.setVisibility(View.VISIBLE);
        // Blocks touches on the whole activity window, not only this fragment. The flag is cleared
        // once the first snapshot has been drawn, or its read has failed, so until then the user
        // cannot tap the export buttons.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        textNumPop = (TextView) view.findViewById(R.id.text_num_popolazione);
        textProg = (TextView) view.findViewById(R.id.text_prog);
        // Shown as 0 before the first snapshot arrives; the listener overwrites it with the count
        // of complete records.
        numPop = 0;
        textNumPop.setText(String.valueOf(numPop));

        // Accedo al riferimento delle statistiche del database
        firebase = FirebaseManager.getReferenceStatistiche();
        // Inizializzo lo shared preferences per conoscere se l'utente ha acquistato l'export dei dati
        sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);

        // Inizializzo i bottoni per l'export
        boolean purchased = sharedPref.getBoolean("purchased_data", false);
        // The purchased flag is read only here, so the choice of which button is visible and wired
        // is made once per view. Afterwards only itemPurchased and itemNotPurchased switch
        // visibility.
        purchaseData = (Button) view.findViewById(R.id.btn_buy_data);
        downloadData = (Button) view.findViewById(R.id.btn_download_data);
        // Without a stored purchase, only the buy button is shown and given a listener.
        if (!purchased) {
            // L'utente non ha acquistato i dati, mostro il bottone per l'acquisto
            purchaseData.setVisibility(View.VISIBLE);
            downloadData.setVisibility(View.GONE);
            // Se cliccato mostro il dialog per l'acquisto
            purchaseData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog receives this fragment and the shared billing manager, the same
                    // arguments as the automatic first-time dialog further down.
                    DialogPurchase dialog = new DialogPurchase(getActivity(),
                            FragmentStats.this,
                            billingManager);
                    dialog.show();
                    // Stretches the dialog window to full width with height fitting its content;
                    // it is applied on the window after show.
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            });
        } else {
            // L'utente ha acquistato i dati, mostro il bottone per il download
            purchaseData.setVisibility(View.GONE);
            downloadData.setVisibility(View.VISIBLE);
            // Se cliccato creo l'excel coi dati
            downloadData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // askPermissions returns false right after asking, so the export is not
                    // started here; it starts from onRequestPermissionsResult once the user grants
                    // access.
                    if (askPermissions()) {
                        createExcel();
                    }
                }
            });
        }

        // Chiamata asincrona per ottenere i dati dal database
        // Conta quanti utenti hanno ciascuno stile prevalente
        // (autoritario, permissivo, assertivo) utilizzando le statistiche
        listener = new ValueEventListener() {
            // Called on the main thread for the first load and again on every later change under
            // the reference, each time rebuilding the counts from the whole snapshot.
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    // Reset before counting so repeated snapshots replace the total instead of
                    // adding to it.
                    numPop = 0;
                    //Array di statistiche
                    int[] stats = new int[3];
                    // Each child is treated as one user record keyed by its id, with one child per
                    // question.
                    for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                        Log.e("UTENTE", dataSnapshot1.getKey());
                        // Only records with exactly 30 children are counted. Each answer is
                        // unboxed through a long cast, so a missing key or a non-integer value
                        // throws and sends the whole snapshot to the catch block instead of
                        // skipping that record.
                        if (dataSnapshot1.getChildrenCount() == 30) {
                            // a: 2-4-8-12-13  b: 17-19-22-24-28  c: 1-5-7-11-15
                            // d: 16-20-23-25-29  e: 3-6-9-10-14  f: 18-21-26-27-30

                            int a = (int) (long) dataSnapshot1.child("2").getValue() + (int) (long) dataSnapshot1.child("4").getValue() + (int) (long) dataSnapshot1.child("8").getValue() +
                                    (int) (long) dataSnapshot1.child("12").getValue() + (int) (long) dataSnapshot1.child("13").getValue();
                            int b = (int) (long) dataSnapshot1.child("17").getValue() + (int) (long) dataSnapshot1.child("19").getValue() + (int) (long) dataSnapshot1.child("22").getValue() +
                                    (int) (long) dataSnapshot1.child("24").getValue() + (int) (long) dataSnapshot1.child("28").getValue();
                            int c = (int) (long) dataSnapshot1.child("1").getValue() + (int) (long) dataSnapshot1.child("5").getValue() + (int) (long) dataSnapshot1.child("7").getValue() +
                                    (int) (long) dataSnapshot1.child("11").getValue() + (int) (long) dataSnapshot1.child("15").getValue();
                            int d = (int) (long) dataSnapshot1.child("16").getValue() + (int) (long) dataSnapshot1.child("20").getValue() + (int) (long) dataSnapshot1.child("23").getValue() +
                                    (int) (long) dataSnapshot1.child("25").getValue() + (int) (long) dataSnapshot1.child("29").getValue();
                            int e = (int) (long) dataSnapshot1.child("3").getValue() + (int) (long) dataSnapshot1.child("6").getValue() + (int) (long) dataSnapshot1.child("9").getValue() +
                                    (int) (long) dataSnapshot1.child("10").getValue() + (int) (long) dataSnapshot1.child("14").getValue();
                            int f = (int) (long) dataSnapshot1.child("18").getValue() + (int) (long) dataSnapshot1.child("21").getValue() + (int) (long) dataSnapshot1.child("26").getValue() +
                                    (int) (long) dataSnapshot1.child("27").getValue() + (int) (long) dataSnapshot1.child("30").getValue();

                            //Calcolo della sommatoria di ciascuna domanda appartenente ai 3 stili.
                            int aut = a + b;
                            // Each style score is the sum of ten answers. For example a = 12 and b
                            // = 10 give aut = 22.
                            int per = c + d;
                            int as = e + f;

                            //Se la somma degli autoritari è maggiore o uguale alle altre due.
                            //L'array statistiche al posto 0 conta gli autoritari, al posto 1 i permissivi, al posto 2 gli assertivi.
                            if ((aut >= per) && (aut >= as)) {
                                // Ties decide the style. aut wins when it is at least as large as
                                // both others. per must be strictly larger than both. Every other
                                // case goes to the assertive slot, so aut = 20, per = 25, as = 25
                                // counts as assertive, while aut = 25, per = 25, as = 10 counts as
                                // authoritarian.
                                stats[0]++;

                                //Altrimenti se la somma dei permissivi è strettamente maggiore delle altre due
                            } else if ((per > aut) && (per > as)) {
                                stats[1]++;

                            } else {
                                stats[2]++;
                            }
                            // Incremented only for complete records, so numPop can be smaller than
                            // the number of children in the snapshot.
                            numPop++;
                        }
                    }
                    // Logged after every record has been classified.
                    Log.e("FINE CICLO", "OK");

                    //Cerco il valore massimo dei 3 conteggi
                    int maxValue = 0;
                    // Starts from 0, so a snapshot with no complete records gives maxValue 0 and a
                    // Y axis of 0 to 1.
                    for (int i : stats)
                        if (i > maxValue)
                            maxValue = i;

                    Log.e("MAX VALUE", "" + maxValue);

                    // The entry order fixes the X index of each style (0, 1, 2), and the label
                    // formatter below relies on those indexes.
                    entryValues.clear();
                    entryValues.add(new RadarEntry(stats[0], "Aut"));
                    entryValues.add(new RadarEntry(stats[1], "Per"));
                    entryValues.add(new RadarEntry(stats[2], "Ass"));


                    // ottengo l'asse X
                    XAxis xAxis = radarChart.getXAxis();

                    // Zero offsets keep the style labels right at the tips of the web.
                    xAxis.setXOffset(0f);
                    xAxis.setYOffset(0f);

                    xAxis.setTextSize(8f);

                    // A new formatter is set for every snapshot and maps each X index to an entry
                    // of R.array.sigle. With a three-entry array, index 2 gives the third label;
                    // with a shorter array the modulo wraps the index back to the start.
                    xAxis.setValueFormatter(new IAxisValueFormatter() {
                        // The label array is read once when the formatter is created, through the
                        // context captured in onCreate.
                        private String[] mFactors = context.getResources().getStringArray(R.array.sigle);

                        @Override
                        public String getFormattedValue(float value, AxisBase axis) {
                            // The float index is truncated to int before the modulo, so 1.0 maps
                            // to the second label.
                            return mFactors[(int) value % mFactors.length];
                        }
                    });

                    // ottengo l'asse Y
                    YAxis yAxis = radarChart.getYAxis();
                    yAxis.setAxisMinimum(0);
                    // One unit of headroom keeps the largest count inside the web. For example
                    // counts 4, 7 and 2 give an axis from 0 to 8.
                    yAxis.setAxisMaximum(maxValue + 1);
                    yAxis.setTextSize(9f);

                    // setto il numero di etichette visualizzabili per asse
                    yAxis.setLabelCount(10, false);
                    // The ring values are hidden, so the chart shows only the shape of the three
                    // counts.
                    yAxis.setDrawLabels(false);

                    // creo il DataSet
                    RadarDataSet set1 = new RadarDataSet(entryValues, getString(R.string.graph_desc));
                    // The filled area and outline use the app accent color.
                    set1.setColor(getResources().getColor(R.color.colorAccent));
                    set1.setDrawFilled(true);

                    ArrayList<IRadarDataSet> sets = new ArrayList<>();
                    sets.add(set1);

                    // setto il DataSet nel grafico
                    RadarData data = new RadarData(sets);
                    // Replaces any earlier chart data with the single data set built from this
                    // snapshot.
                    radarChart.setData(data);
                    radarChart.setDescription(null);

                    // Only after the chart has data are the overlay hidden and touches restored,
                    // so the export buttons become usable once something is on screen.
                    cardLoading.setVisibility(View.INVISIBLE);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                    // Rotation is turned off so the three labels stay where they were placed;
                    // invalidate then redraws with the new data.
                    radarChart.setRotationEnabled(false);
                    radarChart.invalidate();

                    // Setto il numero di utenti;
                    textNumPop.setText(String.valueOf(numPop));

                    // The purchase offer opens automatically at most once per saved preference.
                    // Because this callback runs on every change, the stored flag is what keeps it
                    // from opening again on later snapshots.
                    if (!sharedPref.getBoolean("dialog_showed", false)) {
                        DialogPurchase dialog = new DialogPurchase(getActivity(),
                                FragmentStats.this,
                                FragmentStats.this.billingManager);
                        dialog.show();
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Segno nello shared preferences che il dialog č stato mostrato
                        SharedPreferences.Editor edit = sharedPref.edit();
                        edit.putBoolean("dialog_showed", true);
                        // apply writes the flag in the background, so the editor call returns
                        // immediately on the main thread.
                        edit.apply();
                    }
                } catch (Exception e) {
                    // Any exception while parsing or drawing lands here, including a record with a
                    // missing or non-numeric answer.
                    e.printStackTrace();

                    // In caso di errore chiudo l'ascoltatore
                    FirebaseManager.removeStatsListener();
                    // The window is given back here too, also when the fragment has left its
                    // activity, so a bad record can't leave the whole app untouchable.
                    cardLoading.setVisibility(View.INVISIBLE);
                    ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }

            }

            //Se non riesce a scaricare
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On a failed read the overlay is hidden and touches are restored; the chart keeps
                // whatever data it already had, and the counter stays at its last value.
                cardLoading.setVisibility(View.INVISIBLE);
                ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        };
        // Registration goes through FirebaseManager, and the same helper class is called in the
        // catch block to remove the stats listener.
        FirebaseManager.addStatsListener(listener);

        // The listener is already registered when the view is returned, so its first callback may
        // arrive at any time after this.
        return view;
    }

    /*
    * Chiamata quando l'utente ha acquistato l'item
    * */
    public void itemPurchased() {
        // After a purchase the download button replaces the buy button, and the export starts
        // right away when permission is already held.
        purchaseData.setVisibility(View.GONE);
        downloadData.setVisibility(View.VISIBLE);
        // Set before askPermissions so that, if a permission prompt appears, the grant restarts
        // the full export rather than the free one.
        freeDownload = false;

        if (askPermissions()) {
            createExcel();
        }
    }

    /*
    * Chiamata quando l'acquisto dell'utente non risulta effettuato
    * */
    public void itemNotPurchased() {
        // Puts the buy button back and makes a later permission grant run the free export.
        purchaseData.setVisibility(View.VISIBLE);
        downloadData.setVisibility(View.GONE);
        freeDownload = true;
    }

    /*
    * Chiamata quando l'utente vuole scaricare solo i dati gratuiti
    * */
    public void itemFreeDownload() {
        // Marks the pending export as free before asking, so a permission prompt resumes
        // createFreeExcel.
        freeDownload = true;
        if (askPermissions())
            createFreeExcel();
    }

    /*
    * Crea l'excel contenente solo 15% dei dati con le domande
    * */
    public void createFreeExcel() {
        // Logged each time the free export starts.
        Log.e("FREE", "FREE");

        // The overlay is shown, but touches are not blocked during an export.
        cardLoading.setVisibility(View.VISIBLE);

        // Does a single read of the statistics reference, separate from the persistent chart
        // listener. The resulting snapshot is final and is handed as a whole to the worker thread.
        firebase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                // Avvio un thread di background per la creazione dell'excel con i files di risposte e domande
                Thread threadCreate = new Thread() {
                    // Runs on a new thread so that writing the files, zipping and sharing do not
                    // block the UI thread.
                    @Override
                    public void run() {
                        // The free export uses its own file names under the external Download
                        // folder, so its files never overwrite those of the full export.
                        String path1 = Environment.getExternalStorageDirectory().getPath() + "/Download/PHData_Answers_FREE.csv";
                        String path2 = Environment.getExternalStorageDirectory().getPath() + "/Download/PHData_Questions_FREE.csv";
                        String path3 = Environment.getExternalStorageDirectory().getPath() + "/Download/PHData_FREE.zip";

                        // Removes leftovers of an earlier export so the appends that follow begin
                        // from a fresh file.
                        File file = new File(path1);
                        if (file.exists()) {
                            file.delete();
                        }

                        file = new File(path2);
                        if (file.exists()) {
                            file.delete();
                        }

                        file = new File(path3);
                        if (file.exists()) {
                            file.delete();
                        }

                        try {
                            //Creo il file delle domande
                            writer = new CSVWriter(new FileWriter(path2), ';', CSVWriter.NO_QUOTE_CHARACTER, CSVWriter.DEFAULT_ESCAPE_CHARACTER, "\n");

                            // Fields are joined with ';', no quote character and a bare newline,
                            // and the same settings are used for every writer in this class.
                            writer.writeNext(new String[]{"ID" + "", "Text" + ""});

                            //Carico tutti i vettori di domande dalle risorse
                            String d[] = context.getResources().getStringArray(R.array.d1_5);
                            // Each array holds the text of one block of questions, and its
                            // position in the file is given by the offsets used in the loops
                            // below.
                            String d2[] = context.getResources().getStringArray(R.array.d6_10);
                            String d3[] = context.getResources().getStringArray(R.array.d11_15);
                            String d4[] = context.getResources().getStringArray(R.array.d16_20);
                            String d5[] = context.getResources().getStringArray(R.array.d21_25);
                            String d6[] = context.getResources().getStringArray(R.array.d26_30);

                            // The file is closed and reopened in append mode, so the header stays
                            // first and everything below follows it.
                            writer.close();

                            //Aggiungo alla fine le sigle
                            writer = new CSVWriter(new FileWriter(path2, true), ';', CSVWriter.NO_QUOTE_CHARACTER, CSVWriter.DEFAULT_ESCAPE_CHARACTER, "\n");

                            // Three legend rows for the style codes come before the questions,
                            // with texts taken from string resources.
                            writer.writeNext(new String[]{"As", context.getString(R.string.assertivo) + ""});
                            writer.writeNext(new String[]{"Pe", context.getString(R.string.permissivo) + ""});
                            writer.writeNext(new String[]{"Au", context.getString(R.string.autoritario) + ""});

                            //Aggiungo tutte le domande
                            for (int i = 0; i < d.length; i++) {
                                // Question IDs come from the block offset plus the index within
                                // the array. For example, the first entry of d2 is written with ID
                                // 6.
                                writer.writeNext(new String[]{"" + (i + 1), d[i]});
                            }

                            for (int i = 0; i < d2.length; i++) {
                                writer.writeNext(new String[]{"" + (i + 6), d2[i]});
                            }

                            for (int i = 0; i < d3.length; i++) {
                                writer.writeNext(new String[]{"" + (i + 11), d3[i]});
                            }

                            for (int i = 0; i < d4.length; i++) {
                                writer.writeNext(new String[]{"" + (i + 16), d4[i]});
                            }

                            for (int i = 0; i < d5.length; i++) {
                                writer.writeNext(new String[]{"" + (i + 21), d5[i]});
                            }

                            for (int i = 0; i < d6.length; i++) {
                                writer.writeNext(new String[]{"" + (i + 26), d6[i]});
                            }
                            // Closing here flushes the last question rows to disk before the
                            // answers file is started.
                            writer.close();
                        } catch (IOException e) {
                            // A failure in this part is only logged and the export goes on. If the
                            // questions file was never created, the zip step later throws and the
                            // error toast is shown.
                            e.printStackTrace();
                        }

                        // The limit comes from numPop, counted by the persistent listener, not
                        // from this snapshot. For example numPop = 40 gives a limit of 6 rows.
                        int step = maxFreeSize(numPop);

                        //Mostro il numero di progressi agli utenti
                        threadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The denominator is always numPop, even though this export writes
                                // at most step rows, so the text can stop at a value like 6/40.
                                String currProg = "0/" + (numPop);
                                textProg.setVisibility(View.VISIBLE);
                                textProg.setText(currProg);
                            }
                        });

                        try {
                            //Creo il file con le risposte
                            writer = new CSVWriter(new FileWriter(path1), ';', CSVWriter.NO_QUOTE_CHARACTER, CSVWriter.DEFAULT_ESCAPE_CHARACTER, "\n");

                            //Aggiungo la top row
                            writer.writeNext(new String[]{"User", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17",
                                    "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30"});
                            // After the header is written, every row reopens the file in append
                            // mode and closes it again.
                            writer.close();

                            // Reset before the loop; count is both the row limit counter and the
                            // progress shown to the user.
                            count = 0;

                            for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                                // Rows are taken in the order the snapshot returns its children,
                                // and the loop breaks as soon as step rows have been written.
                                if (count < step) {
                                    // Incomplete records are skipped and do not count toward the
                                    // limit.
                                    if (dataSnapshot1.getChildrenCount() == 30) {
                                        //Scrivo su csv
                                        writer = new CSVWriter(new FileWriter(path1, true), ';', CSVWriter.NO_QUOTE_CHARACTER, CSVWriter.DEFAULT_ESCAPE_CHARACTER, "\n");

                                        // Writes the record key followed by answers 1 to 30 in
                                        // order. A missing answer is written as the text "null",
                                        // because String.valueOf on a null Long returns "null".
                                        writer.writeNext(new String[]{
                                                dataSnapshot1.getKey(), String.valueOf((Long) dataSnapshot1.child("1").getValue()), String.valueOf((Long) dataSnapshot1.child("2").getValue()), String.valueOf((Long) dataSnapshot1.child("3").getValue()), String.valueOf((Long) dataSnapshot1.child("4").getValue()), String.valueOf((Long) dataSnapshot1.child("5").getValue()),
                                                String.valueOf((Long) dataSnapshot1.child("6").getValue()), String.valueOf((Long) dataSnapshot1.child("7").getValue()), String.valueOf((Long) dataSnapshot1.child("8").getValue()), String.valueOf((Long) dataSnapshot1.child("9").getValue()), String.valueOf((Long) dataSnapshot1.child("10").getValue()),
                                                String.valueOf((Long) dataSnapshot1.child("11").getValue()), String.valueOf((Long) dataSnapshot1.child("12").getValue()), String.valueOf((Long) dataSnapshot1.child("13").getValue()), String.valueOf((Long) dataSnapshot1.child("14").getValue()), String.valueOf((Long) dataSnapshot1.child("15").getValue()),
                                                String.valueOf((Long) dataSnapshot1.child("16").getValue()), String.valueOf((Long) dataSnapshot1.child("17").getValue()), String.valueOf((Long) dataSnapshot1.child("18").getValue()), String.valueOf((Long) dataSnapshot1.child("19").getValue()), String.valueOf((Long) dataSnapshot1.child("20").getValue()),
                                                String.valueOf((Long) dataSnapshot1.child("21").getValue()), String.valueOf((Long) dataSnapshot1.child("22").getValue()), String.valueOf((Long) dataSnapshot1.child("23").getValue()), String.valueOf((Long) dataSnapshot1.child("24").getValue()), String.valueOf((Long) dataSnapshot1.child("25").getValue()),
                                                String.valueOf((Long) dataSnapshot1.child("26").getValue()), String.valueOf((Long) dataSnapshot1.child("27").getValue()), String.valueOf((Long) dataSnapshot1.child("28").getValue()), String.valueOf((Long) dataSnapshot1.child("29").getValue()), String.valueOf((Long) dataSnapshot1.child("30").getValue())
                                        });
                                        // Closing after each row flushes it, so an IOException
                                        // partway through leaves the rows written before it in the
                                        // file.
                                        writer.close();

                                        // Only rows actually written advance the counter.
                                        count++;

                                        // One progress update is posted per written row.
                                        threadHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                String currProg = count + "/" + (numPop);
                                                textProg.setVisibility(View.VISIBLE);
                                                textProg.setText(currProg);
                                            }
                                        });
                                    }
                                } else {
                                    // Ends the iteration once the free limit is reached instead of
                                    // checking the remaining children.
                                    break;
                                }
                            }
                        } catch (IOException e) {
                            // A write failure is logged, and the zip step still runs with whatever
                            // has been written so far.
                            e.printStackTrace();
                        }

                        try {
                            // Comprimo i due files in un zip
                            zip(new String[]{path1, path2}, path3);

                            // Refers to the zip just written; this is the only file passed to
                            // shareExcel.
                            file = new File(path3);

                            // The overlay and progress text are hidden on the main thread before
                            // the share chooser opens.
                            threadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    cardLoading.setVisibility(View.INVISIBLE);
                                    textProg.setVisibility(View.GONE);

                                }
                            });

                            // Called from this worker thread; shareExcel builds the send intent
                            // and starts the chooser through the captured context.
                            shareExcel(file);

                            // The two CSV files are deleted once the share has been started,
                            // leaving only the zip in Download.
                            file = new File(path1);
                            if (file.exists()) {
                                file.delete();
                            }

                            file = new File(path2);
                            if (file.exists()) {
                                file.delete();
                            }
                        } catch (IOException e) {
                            // Il toast va mostrato sul thread principale
                            threadHandler.post(new Runnable() {
                                // Runs when zipping or anything after it throws an IOException,
                                // for example when one of the two CSV files is missing.
                                @Override
                                public void run() {
                                    Toast.makeText(context, context.getString(R.string.export_error), Toast.LENGTH_SHORT).show();
                                }
                            });
                            // The zip file may still exist after a failure; it is removed only at
                            // the start of the next free export.
                            e.printStackTrace();
                        }
                    }
                };
                // The thread is started and the callback returns at once, so the main thread does
                // not wait for the export.
                threadCreate.start();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // If the one-shot read fails, only the overlay is hidden; no file is written and
                // no message is shown.
                cardLoading.setVisibility(View.INVISIBLE);

            }
        });
    }

    /*
    * Crea l'excel totale con i files di risposte e domande
    * */
    public void createExcel() {
        // Logged each time the full export starts.
        Log.e("NONFREE", "NONFREE");

        // Shown for the whole export, until the worker thread hides it just before sharing.
        cardLoading.setVisibility(View.VISIBLE);

        // Same flow as the free export, but every complete record is written and the output files
        // have different names.
        firebase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                // Avvio un thread di background per la creazione dell'excel con i files di risposte e domande
                Thread threadCreate = new Thread() {
                    @Override
                    public void run() {
                        // Full export names under the external Download folder; an earlier full
                        // export with the same names is replaced.
                        String path1 = Environment.getExternalStorageDirectory().getPath() + "/Download/DdPData_Answers.csv";
                        String path2 = Environment.getExternalStorageDirectory().getPath() + "/Download/DdPData_Questions.csv";
                        String path3 = Environment.getExternalStorageDirectory().getPath() + "/Download/DdPData.zip";

                        // Deletes the outputs of an earlier full export before writing new ones.
                        File file = new File(path1);
                        if (file.exists()) {
                            file.delete();
                        }

                        file = new File(path2);
                        if (file.exists()) {
                            file.delete();
                        }

                        file = new File(path3);
                        if (file.exists()) {
                            file.delete();
                        }
                        // The question file is built the same way as in the free export: header
                        // first, then the legend rows, then the questions.
                        try {
                            //Creo il file delle domande
                            writer = new CSVWriter(new FileWriter(path2), ';', CSVWriter.NO_QUOTE_CHARACTER, CSVWriter.DEFAULT_ESCAPE_CHARACTER, "\n");

                            // Header row of the question file, written with ';' separators and no
                            // quoting.
                            writer.writeNext(new String[]{"ID" + "", "Text" + ""});

                            //Carico tutti i vettori di domande dalle risorse
                            String d[] = context.getResources().getStringArray(R.array.d1_5);
                            String d2[] = context.getResources().getStringArray(R.array.d6_10);
                            String d3[] = context.getResources().getStringArray(R.array.d11_15);
                            String d4[] = context.getResources().getStringArray(R.array.d16_20);
                            String d5[] = context.getResources().getStringArray(R.array.d21_25);
                            String d6[] = context.getResources().getStringArray(R.array.d26_30);

                            // Closed and reopened in append mode, so the header stays first in the
                            // file.
                            writer.close();

                            //Aggiungo alla fine le sigle
                            writer = new CSVWriter(new FileWriter(path2, true), ';', CSVWriter.NO_QUOTE_CHARACTER, CSVWriter.DEFAULT_ESCAPE_CHARACTER, "\n");

                            // Legend rows for the three style codes, placed before the numbered
                            // questions.
                            writer.writeNext(new String[]{"As", context.getString(R.string.assertivo) + ""});
                            writer.writeNext(new String[]{"Pe", context.getString(R.string.permissivo) + ""});
                            writer.writeNext(new String[]{"Au", context.getString(R.string.autoritario) + ""});

                            //Aggiungo tutte le domande
                            for (int i = 0; i < d.length; i++) {
                                // IDs are the block offset plus the array index, so the first
                                // entry of d4 is written with ID 16.
                                writer.writeNext(new String[]{"" + (i + 1), d[i]});
                            }

                            for (int i = 0; i < d2.length; i++) {
                                writer.writeNext(new String[]{"" + (i + 6), d2[i]});
                            }

                            for (int i = 0; i < d3.length; i++) {
                                writer.writeNext(new String[]{"" + (i + 11), d3[i]});
                            }

                            for (int i = 0; i < d4.length; i++) {
                                writer.writeNext(new String[]{"" + (i + 16), d4[i]});
                            }

                            for (int i = 0; i < d5.length; i++) {
                                writer.writeNext(new String[]{"" + (i + 21), d5[i]});
                            }

                            for (int i = 0; i < d6.length; i++) {
                                writer.writeNext(new String[]{"" + (i + 26), d6[i]});
                            }
                            // Flushes the question file before the answers file is begun.
                            writer.close();
                        } catch (IOException e) {
                            // Only logged; a missing questions file later makes the zip step throw
                            // and the error toast appear.
                            e.printStackTrace();
                        }

                        //Mostro il numero di utenti in totale
                        threadHandler.post(new Runnable() {
                            // Shows 0 out of numPop on the main thread before the rows are
                            // written.
                            @Override
                            public void run() {
                                String currProg = "0/" + (numPop);
                                textProg.setVisibility(View.VISIBLE);
                                textProg.setText(currProg);
                            }
                        });

                        try {
                            //Creo il file con le risposte
                            writer = new CSVWriter(new FileWriter(path1), ';', CSVWriter.NO_QUOTE_CHARACTER, CSVWriter.DEFAULT_ESCAPE_CHARACTER, "\n");
                            //Aggiungo la top row
                            writer.writeNext(new String[]{"User", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17",
                                    "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30"});
                            // The header is written alone, and each row then reopens the file in
                            // append mode.
                            writer.close();

                            // Reset before the loop so the progress counts only rows from this
                            // export.
                            count = 0;

                            for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                                // There is no limit here: every record with exactly 30 children is
                                // written. The final count can differ from numPop if the data
                                // changed after the last listener snapshot.
                                if (dataSnapshot1.getChildrenCount() == 30) {
                                    //Scrivo su csv
                                    writer = new CSVWriter(new FileWriter(path1, true), ';', CSVWriter.NO_QUOTE_CHARACTER, CSVWriter.DEFAULT_ESCAPE_CHARACTER, "\n");

                                    // Key followed by answers 1 to 30. A null answer becomes the
                                    // text "null".
                                    writer.writeNext(new String[]{
                                            dataSnapshot1.getKey(), String.valueOf((Long) dataSnapshot1.child("1").getValue()), String.valueOf((Long) dataSnapshot1.child("2").getValue()), String.valueOf((Long) dataSnapshot1.child("3").getValue()), String.valueOf((Long) dataSnapshot1.child("4").getValue()), String.valueOf((Long) dataSnapshot1.child("5").getValue()),
                                            String.valueOf((Long) dataSnapshot1.child("6").getValue()), String.valueOf((Long) dataSnapshot1.child("7").getValue()), String.valueOf((Long) dataSnapshot1.child("8").getValue()), String.valueOf((Long) dataSnapshot1.child("9").getValue()), String.valueOf((Long) dataSnapshot1.child("10").getValue()),
                                            String.valueOf((Long) dataSnapshot1.child("11").getValue()), String.valueOf((Long) dataSnapshot1.child("12").getValue()), String.valueOf((Long) dataSnapshot1.child("13").getValue()), String.valueOf((Long) dataSnapshot1.child("14").getValue()), String.valueOf((Long) dataSnapshot1.child("15").getValue()),
                                            String.valueOf((Long) dataSnapshot1.child("16").getValue()), String.valueOf((Long) dataSnapshot1.child("17").getValue()), String.valueOf((Long) dataSnapshot1.child("18").getValue()), String.valueOf((Long) dataSnapshot1.child("19").getValue()), String.valueOf((Long) dataSnapshot1.child("20").getValue()),
                                            String.valueOf((Long) dataSnapshot1.child("21").getValue()), String.valueOf((Long) dataSnapshot1.child("22").getValue()), String.valueOf((Long) dataSnapshot1.child("23").getValue()), String.valueOf((Long) dataSnapshot1.child("24").getValue()), String.valueOf((Long) dataSnapshot1.child("25").getValue()),
                                            String.valueOf((Long) dataSnapshot1.child("26").getValue()), String.valueOf((Long) dataSnapshot1.child("27").getValue()), String.valueOf((Long) dataSnapshot1.child("28").getValue()), String.valueOf((Long) dataSnapshot1.child("29").getValue()), String.valueOf((Long) dataSnapshot1.child("30").getValue())
                                    });
                                    // Each row is closed and flushed on its own, so rows written
                                    // before a failure remain in the file.
                                    writer.close();

                                    count++;

                                    // Posts one progress update per row; the runnable reads count
                                    // when it runs, not when it is posted.
                                    threadHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            String currProg = count + "/" + (numPop);
                                            textProg.setVisibility(View.VISIBLE);
                                            textProg.setText(currProg);
                                        }
                                    });
                                }
                            }
                        } catch (IOException e) {
                            // A failure is logged, and the partly written answers file is still
                            // zipped.
                            e.printStackTrace();
                        }

                        try {
                            // Comprimo i due files in un zip
                            zip(new String[]{path1, path2}, path3);

                            // Refers to the archive that is then shared.
                            file = new File(path3);

                            // Hides the overlay and progress on the main thread before the chooser
                            // appears.
                            threadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    cardLoading.setVisibility(View.INVISIBLE);
                                    textProg.setVisibility(View.GONE);

                                }
                            });

                            // The share intent points to the zip file on external storage.
                            shareExcel(file);

                            // Removes the intermediate CSV files after sharing starts; the zip
                            // stays in Download.
                            file = new File(path1);
                            if (file.exists()) {
                                file.delete();
                            }

                            file = new File(path2);
                            if (file.exists()) {
                                file.delete();
                            }
                        } catch (IOException e) {
                            // Il toast va mostrato sul thread principale
                            threadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, context.getString(R.string.export_error), Toast.LENGTH_SHORT).show();
                                }
                            });
                            // The zip may remain after a failure; the next full export deletes it
                            // before writing again.
                            e.printStackTrace();
                        }
                    }
                };
                // The callback returns right away while the new thread builds the files.
                threadCreate.start();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A failed read only hides the overlay; nothing is written and the user sees no
                // message.
                cardLoading.setVisibility(View.INVISIBLE);
            }
        });
    }

    /*
    * Metodo che permette di calcolare il 15% dei dati da scaricare
    * */
    private int maxFreeSize(int numRecords) {
        //Controllo il 10% + 5% dei dati da poter scaricare.

        int number = (numRecords * 15)/100;
        // Integer division truncates, and a result of 0 falls back to every record. For example 40
        // gives 6, while 6 gives 90 / 100 = 0 and therefore all 6, and 0 stays 0. For numRecords
        // above 143165576, numRecords * 15 goes past the int range.
        if (number == 0)
            number = numRecords;
        // The result is compared with the number of rows written, not with the number of records
        // read.
        return number;
    }

    /*
    * Metodo che permette di comprimere in uno zip i vari files
    * */
    private void zip(String[] _files, String zipFileName) throws IOException {
        // Copy buffer of 8192 bytes, used both to wrap each input stream and to read chunks.
        final int BUFFER = 8192;

        // Opening the output truncates or creates the zip. It is opened before the try, so a
        // failure here leaves nothing to close.
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFileName)));

        // Each input stream is opened inside the loop and closed in the inner finally before the
        // next file is opened.
        BufferedInputStream origin = null;
        try {
            byte data[] = new byte[BUFFER];

            // Files are added in array order, answers first and questions second for both exports.
            for (int i = 0; i < _files.length; i++) {
                // A missing input file throws FileNotFoundException here; the outer finally still
                // closes the zip, and the caller shows the error toast.
                FileInputStream fi = new FileInputStream(_files[i]);
                origin = new BufferedInputStream(fi, BUFFER);
                try {
                    // The entry name is the text after the last '/', so the archive is flat. For
                    // example ".../Download/PHData_Answers_FREE.csv" is stored as
                    // "PHData_Answers_FREE.csv".
                    ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
                    // putNextEntry also closes the previous entry, so each file ends up in its own
                    // entry.
                    out.putNextEntry(entry);
                    int count;
                    // read returns the number of bytes filled, up to 8192, or -1 at the end of the
                    // file, so the last partial chunk is copied with its exact length.
                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                } finally {
                    // Runs even when the copy throws, so each input stream is closed before the
                    // error reaches the caller.
                    origin.close();
                }
            }
        } finally {
            // Closing the zip stream finishes the last entry and writes the archive directory; an
            // archive left unclosed would not be readable.
            out.close();
        }
    }

    /*
    * Metodo che permette di chiedere il permesso all'utente di salvare i file
    * */
    public boolean askPermissions() {
        // Controllo se abbiamo il permesso di salvare il file
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Se non lo abbiamo, lo chiediamo all'utente
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    112);
            // Returns false right after asking, so the caller does not export now. The result
            // comes back through onRequestPermissionsResult with request code 112, and true means
            // the permission is already held.
            return false;
        } else
            return true;
    }

    /*
    * Metodo chiamato quando l'utente risponde al permesso
    * */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 112, the one used by askPermissions, is handled; any other code is
        // ignored.
        switch (requestCode) {
            case 112: {
                // Se hanno accettato, se lo salvano
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // On a grant, the export is chosen by freeDownload as last set by the item
                    // callbacks or onCreate. A refusal or empty result does nothing, and the
                    // overlay is never shown.
                    if (!freeDownload) {
                        FragmentStats.this.createExcel();
                    } else
                        FragmentStats.this.createFreeExcel();

                }
            }
        }
    }

    /*
    * Permette la condivisione del file appena scaricato, chiede in quale app si vuole il salvataggio del file
    * */
    private void shareExcel(File file) {
        // Builds an ACTION_SEND intent carrying the zip as its stream extra.
        Intent fileShare = new Intent();
        fileShare.setAction(Intent.ACTION_SEND);
        fileShare.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
        // The zip MIME type limits the chooser to apps that accept this content type.
        fileShare.setType("application/zip");
        // The chooser is started through the context captured in onCreate, with its title taken
        // from R.string.share.
        context.startActivity(Intent.createChooser(fileShare, context.getResources().getText(R.string.share)));
    }
}
