/*
 * Lists arrest-warrant search results, one String array per row, inflated from the layout resource
 * given to the constructor. Index 0 and index 3 are joined into the first line, index 1 fills the
 * second line and index 2 the third.
 */
package br.gov.zentador.cidadao.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.gov.zentador.cidadao.android.R;

import java.util.List;

/**
 * Adapter da pesquisa de mandados de prisão.
 * 
 */
public class MandadoPesquisaResultadoAdapter extends ArrayAdapter<String[]> {

	private int rowResourceID;
	private List<String[]> items;

	public MandadoPesquisaResultadoAdapter(Context context, int rowResourceId, List<String[]> items) {
		super(context, rowResourceId, items);
		this.rowResourceID = rowResourceId;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates a new row on every call instead of reusing convertView.
		View v = inflater.inflate(rowResourceID, null);

		String[] campos = items.get(position);
		if (campos != null) {
			TextView numeroMandado = (TextView) v.findViewById(R.id.textView);
			TextView nome = (TextView) v.findViewById(R.id.textView2);
			TextView dataNascimento = (TextView) v.findViewById(R.id.textView3);
			

			// For example, {"123", "Ana", "01/01/1990", "X"} shows "123 - X" as the first line.
			// Each array needs at least four elements.
			numeroMandado.setText(campos[0] + " - " + campos[3]);
			nome.setText(campos[1]);
			dataNascimento.setText(campos[2]);
		}

		return v;

	}

}
