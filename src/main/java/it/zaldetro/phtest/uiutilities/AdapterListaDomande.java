/*
 * Shows a list of Domanda questions, each row holding the question text, a five-choice radio group
 * and an error label. The Domanda objects hold all of the state: the radio listener writes the
 * chosen answer (1 to 5) into them, and onBindViewHolder reads the answer and error flag back to
 * restore each row. isCompleted validates the list by flagging every unanswered question; the
 * flags appear when those rows are next bound.
 */
package it.zaldetro.phtest.uiutilities;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import it.zaldetro.phtest.R;
import it.zaldetro.phtest.entities.Domanda;

import java.util.ArrayList;

public class AdapterListaDomande extends RecyclerView.Adapter<AdapterListaDomande.CViewHolder> {

    private ArrayList<Domanda> struttura;
    private Activity context;

    public AdapterListaDomande(ArrayList<Domanda> list, Activity context) {
        struttura = list;
        this.context = context;
    }

//questo metodo restituisce il numero totale di elementi

//della lista che il recycler view deve gestire
    @Override
    public int getItemCount() {
        return struttura.size();
    }

//questo metodo si occupa di creare l'oggetto che rappresenta

//ciascun elemento nell'interfaccia utente

    @Override
    public CViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()) .inflate(R.layout.quiz_row, parent, false);
        return new CViewHolder(itemView);
    }

//Per ogni posizione dell'elemento esso viene costruito mediante il corrispondente oggetto ViewHolder

    @Override
    public void onBindViewHolder(CViewHolder holder, final int position) {
        holder.textDomanda.setText(struttura.get(position).getTesto());
        // The listener is attached before the saved answer is restored below, so the check() call
        // can fire it and write the same answer back, which also clears the error.
        holder.bottoniRisposte.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( RadioGroup rg, int checkedId )
            {
                // checkedId is the RadioButton selected
                if ( checkedId== R.id.radio_1 )
                {
                    // radio_1 stores 1 and clears the error; the branches below do the same for 2
                    // to 5, and any other id changes nothing.
                    struttura.get(position).setRisposta(1);
                    struttura.get(position).showError(false);
                }
                else if ( checkedId== R.id.radio_2 )
                {
                    struttura.get(position).setRisposta(2);
                    struttura.get(position).showError(false);
                }
                else if ( checkedId== R.id.radio_3 )
                {
                    struttura.get(position).setRisposta(3);
                    struttura.get(position).showError(false);
                }
                else if ( checkedId== R.id.radio_4 )
                {
                    struttura.get(position).setRisposta(4);
                    struttura.get(position).showError(false);
                }
                else if ( checkedId== R.id.radio_5 )
                {
                    struttura.get(position).setRisposta(5);
                    struttura.get(position).showError(false);
                }
            }
        });

        // The label follows isError: isCompleted sets it, and choosing an answer clears it.
        if (struttura.get(position).isError()) {
            holder.textErrore.setVisibility(View.VISIBLE);
        } else {
            holder.textErrore.setVisibility(View.GONE);
        }

        // The answer is restored only when one was given; because getItemViewType returns the
        // position, a recycled holder comes back only for the same question.
        if (struttura.get(position).isRisposta()) {
            if (struttura.get(position).getRisposta()==1 ) {
                holder.bottoniRisposte.check(R.id.radio_1);
            } else if (struttura.get(position).getRisposta()==2) {
                holder.bottoniRisposte.check(R.id.radio_2);
            } else if (struttura.get(position).getRisposta()==3) {
                holder.bottoniRisposte.check(R.id.radio_3);
            } else if (struttura.get(position).getRisposta()==4) {
                holder.bottoniRisposte.check(R.id.radio_4);
            } else if (struttura.get(position).getRisposta()==5) {
                holder.bottoniRisposte.check(R.id.radio_5);
            }
        }
    }

    /**
     * Scans the whole list instead of stopping at the first gap, so every unanswered question is
     * flagged. For example, if only questions 1 and 3 of three are answered, question 2 is flagged
     * and false is returned. An empty list returns true.
     */
    public boolean isCompleted() {
        boolean check = true;

        for (Domanda domanda : struttura) {
            if (!domanda.isRisposta()) {
                check=false;
                domanda.showError(true);
            }
        }

        return check;
    }

//da implementare per ottenere un identificativo dell'elemento

//nella posizione specificata in tale caso utilizziamo la posizione stessa.

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it is stable only while the list is not reordered.
        return position;
    }

//da implementare per ottenere il tipo di layout da utilizzare

//nella posizione specificata.
    @Override
    public int getItemViewType( int position) {
        // Returning the position gives every row its own view type, so RecyclerView pools holders
        // per position and a holder's radio state never moves to another question.
        return position;
    }

    class CViewHolder extends RecyclerView.ViewHolder {
        TextView textDomanda;
        TextView textErrore;
        RadioGroup bottoniRisposte;
        CViewHolder(View itemView) {
            super(itemView);
            //assegno ad ogni elemento il corrispondente id nell'xml

            textDomanda = (TextView) itemView.findViewById(R.id.text_domanda);
            textErrore = (TextView) itemView.findViewById(R.id.text_error);
            bottoniRisposte = (RadioGroup) itemView.findViewById(R.id.btn_risposte);
        }
    }

} //fine classe
