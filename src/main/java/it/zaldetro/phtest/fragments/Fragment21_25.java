/*
 * Shows questions 21 onward in a RecyclerView. onCreate numbers each string of a string-array
 * resource as a Domanda, and AdapterListaDomande displays that same list. Pressing forward on a
 * completed page copies every answer into Risultati and asks MainActivity for the 26_30 page.
 */
package it.zaldetro.phtest.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import it.zaldetro.phtest.MainActivity;
import it.zaldetro.phtest.R;
import it.zaldetro.phtest.entities.Domanda;
import it.zaldetro.phtest.entities.Risultati;
import it.zaldetro.phtest.uiutilities.AdapterListaDomande;

import java.util.ArrayList;

public class Fragment21_25 extends Fragment {

    private Button avanti;
    private ArrayList<Domanda> domande;
    private RecyclerView rv_domande;
    private AdapterListaDomande adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        domande=new ArrayList<Domanda>();

        //Recupero dati della domanda dall'XML
        String[] stringhe= getActivity().getResources().getStringArray(R.array.d21_25);

        // The offset 21 continues the numbering from the previous page: i=0 gives 21, and i=4
        // gives 25.
        for(int i=0;i<stringhe.length;i++)
            domande.add(new Domanda(21+i,stringhe[i]));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v= inflater.inflate(R.layout.fragment_domande, container, false);

        TextView txt_domande=(TextView) v.findViewById(R.id.txt_num_pag_domande);
        // 5 places this page fifth of six, just before 26_30.
        txt_domande.setText(String.format(getResources().getString(R.string.su_sei),5));

        rv_domande=(RecyclerView)v.findViewById(R.id.rv_domande);

        LinearLayoutManager layoutManager=new LinearLayoutManager(getContext());
        rv_domande.setLayoutManager(layoutManager);
        adapter=new AdapterListaDomande(domande,getActivity());
        rv_domande.setAdapter(adapter);

        avanti=(Button)v.findViewById(R.id.btn_avanti);
        avanti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An incomplete page only rebinds its rows; the click stores nothing and stays on
                // this page.
                if(!adapter.isCompleted())
                    adapter.notifyDataSetChanged();
                else{
                    // Storing precedes go26_30() so the answers exist before the last page; the
                    // cast assumes MainActivity is the host.
                    for(Domanda d : domande)
                        Risultati.insertRisposta(d.getNumero(),d.getRisposta());
                    ((MainActivity)getActivity()).go26_30();
                }
            }
        });


        return v;
    }
}
