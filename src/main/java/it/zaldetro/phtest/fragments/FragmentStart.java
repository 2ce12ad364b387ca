/*
 * Builds the home screen and hands a tap on its start button to the hosting activity's goTeC. The
 * tests show that this opens the consent screen for the test, not the questions.
 */
package it.zaldetro.phtest.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.zaldetro.phtest.MainActivity;
import it.zaldetro.phtest.R;

/*******************************************************************************
 * Fragment della pagina iniziale: il pulsante avvia il test passando dal
 * consenso.
 ******************************************************************************/
public class FragmentStart extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_start, container, false);
        // The listener casts getActivity() to MainActivity, so this fragment works only inside
        // that activity; any other host would throw a ClassCastException on the tap.
        v.findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).goTeC();
            }
        });
        return v;
    }
}
