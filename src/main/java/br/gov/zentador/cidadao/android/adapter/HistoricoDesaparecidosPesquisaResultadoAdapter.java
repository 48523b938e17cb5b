/*
 * Shows saved missing-person history entries in a list, one row per JSON object in items. Each
 * entry holds the person under the key "desaparecido". getView copies the name, mother's name,
 * birth date and city/state into the same row layout the search results use.
 */
package br.gov.zentador.cidadao.android.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.gov.zentador.cidadao.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter do histórico da pesquisa de pessoas desaparecidas.
 * 
 */
public class HistoricoDesaparecidosPesquisaResultadoAdapter extends BaseAdapter {

	private Context context;

	protected JSONArray items;

	public HistoricoDesaparecidosPesquisaResultadoAdapter(Context context, JSONArray items) {
		this.items = items;
		this.context = context;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Uses the ViewHolder pattern: a recycled view brings its holder through the tag, and a
		// new view gets one built from its four TextViews.
		View v = convertView;
		DesaparecidoHolder holder = new DesaparecidoHolder();

		if (convertView == null) {

			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.listview_desaparecidos_pesquisa_resultado, null);

			TextView nome = (TextView) v.findViewById(R.id.txNome);
			TextView nomeMae = (TextView) v.findViewById(R.id.txNomeMae);
			TextView dataNascimento = (TextView) v.findViewById(R.id.txDataNascimento);
			TextView cidadeUf = (TextView) v.findViewById(R.id.txCidadeUf);
			
			holder.nome = nome;
			holder.nomeMae = nomeMae;
			holder.dataNascimento = dataNascimento;
			holder.cidadeUf = cidadeUf;
			

			v.setTag(holder);

		} else {
			holder = (DesaparecidoHolder) v.getTag();
		}

		JSONObject json;
		try {
			json = (JSONObject) getItem(position);
			
			// Each history entry wraps the person's data in a nested "desaparecido" object. A
			// missing key throws JSONException, which is logged, and the row keeps its earlier
			// text.
			json = json.getJSONObject("desaparecido");
			
			// A missing key is shown as "-", so a recycled row keeps nothing of the person before.
			holder.nome.setText(json.optString("nome", "-").trim());
			holder.nomeMae.setText(json.optString("nomeMae", "-").trim());
			try {
				// Converts yyyy-MM-dd to dd/MM/yyyy. An unparsable date is logged and shown as "-".
				Date dataNascimento = new SimpleDateFormat("yyyy-MM-dd").parse(json.optString("dataNascimento").trim());
				holder.dataNascimento.setText(new SimpleDateFormat("dd/MM/yyyy").format(dataNascimento));
			} catch (ParseException e) {
				Log.e(HistoricoDesaparecidosPesquisaResultadoAdapter.class.getCanonicalName(), e.getMessage(), e);
				holder.dataNascimento.setText("-");
			}
			
			// Each part falls back to "-" on its own. A missing city with state "SP" gives "- -
			// SP", and both missing give "- - -".
			holder.cidadeUf.setText(json.optString("municipio", "-").trim() + " - " + json.optString("ufMunicipio", "-").trim());
			
		} catch (JSONException e) {
			Log.e(HistoricoDesaparecidosPesquisaResultadoAdapter.class.getCanonicalName(), e.getMessage(), e);
		} catch (Exception e) {
			Log.e(HistoricoDesaparecidosPesquisaResultadoAdapter.class.getCanonicalName(), e.getMessage(), e);
		}
		

		return v;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getCount() {
		return items.length();
	}

	/**
	 * Returns null when the index is out of the JSONArray's range.
	 */
	public Object getItem(int position) {

		Object item = null;

			try {
				item = items.get(position);
			} catch (JSONException e) {

			}

		return item;
	}

	/**
	 * Classe responsável por popular o LISTVIEW
	 * 
	 */
	private class DesaparecidoHolder {
		
		public TextView nome;
		public TextView nomeMae;
		public TextView dataNascimento;
		public TextView cidadeUf;
		

	}

}
