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
			
			// Each item wraps the person's data under the "desaparecido" key.
			json = json.getJSONObject("desaparecido");
			
			// Every key here is required. A missing one throws JSONException, which is caught
			// below, and the fields after it are not set for this row.
			holder.nome.setText(json.getString("nome").trim());
			holder.nomeMae.setText(json.getString("nomeMae").trim());
			try {
				// Converts yyyy-MM-dd to dd/MM/yyyy. An unparsable date is logged and the field is
				// left as it was.
				Date dataNascimento = new SimpleDateFormat("yyyy-MM-dd").parse(json.getString("dataNascimento").trim());
				holder.dataNascimento.setText(new SimpleDateFormat("dd/MM/yyyy").format(dataNascimento));
			} catch (ParseException e) {
				Log.e(HistoricoDesaparecidosPesquisaResultadoAdapter.class.getCanonicalName(), e.getMessage(), e);
			}
			
			// The text is shown as "municipio - ufMunicipio".
			holder.cidadeUf.setText(json.getString("municipio").trim() + " - " + json.getString("ufMunicipio").trim());
			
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

	public Object getItem(int position) {

		Object item = null;

			// A position out of range makes items.get throw JSONException. That is swallowed and
			// null is returned.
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
