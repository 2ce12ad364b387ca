package it.zaldetro.phtest.uiutilities;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import it.zaldetro.phtest.MainActivity;
import it.zaldetro.phtest.R;
import it.zaldetro.phtest.entities.Genitore;

import java.util.ArrayList;

public class AdapterGrigliaStili extends RecyclerView.Adapter<AdapterGrigliaStili.CViewHolder> {

    private ArrayList<Genitore> struttura;
    private Context context;

    public AdapterGrigliaStili(Context context, ArrayList<Genitore> list) {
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
        View itemView = LayoutInflater.from(parent.getContext()) .inflate(R.layout.disturbi_grid_cell, parent, false);
        return new CViewHolder(itemView);
    }

//Per ogni posizione dell'elemento esso viene costruito mediante il corrispondente oggetto ViewHolder

    @Override
    public void onBindViewHolder(CViewHolder holder, final int position) {
        holder.textNome.setText(struttura.get(position).getNome());
        if (struttura.get(position).getNome().equals(context.getString(R.string.permissivo))) {
            holder.imgStile.setImageResource(R.drawable.per);
        } else if (struttura.get(position).getNome().equals(context.getString(R.string.autoritario))) {
            holder.imgStile.setImageResource(R.drawable.aut);
        } else if (struttura.get(position).getNome().equals(context.getString(R.string.assertivo))) {
            holder.imgStile.setImageResource(R.drawable.ass);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInfoStile dialogInfoStile = new DialogInfoStile( (MainActivity)context, struttura.get(position));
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
        ImageView imgStile;
        CViewHolder(View itemView) {
            super(itemView);
            //assegno ad ogni elemento il corrispondente id nell'xml

            textNome = (TextView) itemView.findViewById(R.id.text_nome_disturbo_grid);
            imgStile = (ImageView) itemView.findViewById(R.id.img_disturbo_grid);
        }
    }

} //fine classe
