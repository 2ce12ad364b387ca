/*
 * Shows three Genitore entries, autoritario, permissivo and assertivo, side by side for comparison
 * in a two-column grid. The list is built once in onCreate from string resources and handed to
 * AdapterGrigliaStili in onCreateView. Because the list lives on the fragment, a recreated view
 * reuses the same entries.
 */
package it.zaldetro.phtest.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.zaldetro.phtest.R;
import it.zaldetro.phtest.entities.Genitore;
import it.zaldetro.phtest.uiutilities.AdapterGrigliaStili;

import java.util.ArrayList;

/*******************************************************************************
 * Fragment utilizzato per mostrare al fine di confronto gli stili educativi
 * esistenti.
 ******************************************************************************/


public class FragmentTuttiDisturbi extends Fragment {

    private ArrayList<Genitore>genitori;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //inizializzo e riempo la lista di stili educativi
        genitori = new ArrayList<>();
        // Each name is read as a plain string, while getText keeps any styling in the description
        // resource.
        genitori.add(new Genitore(getString(R.string.autoritario),
                getText(R.string.autoritario_desc)));
        genitori.add(new Genitore(getString(R.string.permissivo),
                getText(R.string.permissivo_desc)));
        genitori.add(new Genitore(getString(R.string.assertivo),
                getText(R.string.assertivo_desc)));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tutti_disturbi, container, false);
        //mostro gli stili educativi in una griglia usando una RecyclerView
        RecyclerView recyclerView = (RecyclerView)v.findViewById(R.id.rv_tutti_disturbi);
        // With two columns, the three entries fill one full row and half of the next.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(new AdapterGrigliaStili(getContext(), genitori));

        return v;
    }
}
