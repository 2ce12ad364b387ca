package it.zaldetro.phtest.uiutilities;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import it.zaldetro.phtest.MainActivity;
import it.zaldetro.phtest.R;
import it.zaldetro.phtest.entities.Genitore;

import java.util.ArrayList;

public class AdapterListaStili extends RecyclerView.Adapter<AdapterListaStili.CViewHolder> {

    private ArrayList<Genitore> struttura;
    private Context context;

    public AdapterListaStili(Context context, ArrayList<Genitore> list) {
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
        View itemView = LayoutInflater.from(parent.getContext()) .inflate(R.layout.disturbo_row, parent, false);
        return new CViewHolder(itemView);
    }

//Per ogni posizione dell'elemento esso viene costruito mediante il corrispondente oggetto ViewHolder

    @Override
    public void onBindViewHolder(CViewHolder holder, final int position) {
        holder.textNome.setText(struttura.get(position).getNome());

        holder.btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInfoStile dialogInfoStile = new DialogInfoStile( (MainActivity) context, struttura.get(position));
                dialogInfoStile.show();
                dialogInfoStile.show();
                dialogInfoStile.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        });

    }


//da implementare per ottenere un identificativo dell'elemento

//nella posizione specificata in tale caso utilizziamo la posizione stessa.

    @Override
    public long getItemId(int position) {
        return position;
    }

//da implementare per ottenere il tipo di layout da utilizzare

//nella posizione specificata.
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    class CViewHolder extends RecyclerView.ViewHolder {
        TextView textNome;
        ImageButton btnInfo;


        CViewHolder(View itemView) {
            super(itemView);
            //assegno ad ogni elemento il corrispondente id nell'xml


            textNome = (TextView) itemView.findViewById(R.id.txt_disturbo_nome);
            btnInfo = (ImageButton) itemView.findViewById(R.id.btn_info);
        }
    }



} //fine classe
