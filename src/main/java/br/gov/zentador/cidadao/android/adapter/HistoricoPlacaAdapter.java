/*
 * Shows the history of plate searches, where each saved string holds a plate and a status code
 * separated by ";". getView writes the plate into a newly inflated row and colours it by status. A
 * code equal to CodigoSituacao.SemRestricao shows the plate in green, a code equal to RouboFurto
 * shows it in red, and any other code keeps the layout's default colour.
 */
package br.gov.zentador.cidadao.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.gov.zentador.cidadao.android.R;
import br.gov.zentador.cidadao.android.enums.CodigoSituacao;

import java.util.List;

/**
 * 
 * Adaptador de exibição do histórico de consulta por placa.
 * 
 */
public class HistoricoPlacaAdapter extends ArrayAdapter<String> {

	private int rowResourceID;
	private List<String> items;

	public HistoricoPlacaAdapter(Context context, List<String> items) {
		super(context, R.layout.listview_historico_placa, items);

		this.rowResourceID = R.layout.listview_historico_placa;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflates a new row on every call, so convertView is never reused.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(rowResourceID, null);

		// Cada item tem o formato "placa;situacao"
		String[] partes = items.get(position).split(";");
		if (partes != null) {

			TextView placa = (TextView) v.findViewById(R.id.txHistoricoPlaca);
			placa.setText(partes[0]);

			// The status part may be the literal text "null" when no status was saved. In that
			// case no colour is applied.
			if(partes[1] != null && !"null".equalsIgnoreCase(partes[1])) {
				// A status that is not a whole number makes parseInt throw NumberFormatException.
				int situacao = Integer.parseInt(partes[1]);
				if(situacao == CodigoSituacao.SemRestricao.value())
					placa.setTextColor(Color.parseColor("#2CA05A"));
				else if (situacao == CodigoSituacao.RouboFurto.value())
					placa.setTextColor(Color.parseColor("#B94646"));
			}
			
		}

		return v;

	}

}
