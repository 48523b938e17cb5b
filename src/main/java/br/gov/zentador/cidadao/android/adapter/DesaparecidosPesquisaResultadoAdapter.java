/*
 * Backs a paged list of missing-person search results, with a loading row after the last result
 * when more may exist. getView draws result rows from the JSON objects in items and returns the
 * loading row for the position just past them. Drawing that row calls cacheInBackground, which
 * runs ConsultaDesaparecidosTask for the next page of 10 starting at items.length(). On success
 * the page is appended to items, and onDataReady drops the loading row and refreshes the list. The
 * flags buscando, possuiMaisItens and keepOnAppending decide whether a request may start and
 * whether the loading row is counted.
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
import br.gov.zentador.cidadao.android.dto.desaparecido.ParametrosConsulta;
import br.gov.zentador.cidadao.android.listener.PosConsultaDesaparecidos;
import br.gov.zentador.cidadao.android.task.ConsultaDesaparecidosTask;
import br.gov.zentador.cidadao.android.utils.DialogUtils;
import br.gov.zentador.cidadao.android.utils.JsonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter da pesquisa de pessoas desaparecidas.
 * 
 */
public class DesaparecidosPesquisaResultadoAdapter extends BaseAdapter {

	/**
	 * The loading row, inflated once per page request and returned for every draw of that position
	 * until onDataReady or an error clears it. This is what stops repeated draws from starting
	 * more requests.
	 */
	private View pendingView = null;
	/**
	 * Whether the loading row is counted and shown. It stays true after a request starts, since
	 * cacheInBackground returns true, and becomes false only through onException.
	 */
	private AtomicBoolean keepOnAppending = new AtomicBoolean(true);
	private int pendingResource = -1;
	private boolean isSerialized = false;
	private boolean runInBackground = true;
	/**
	 * True while a page request is running; cacheInBackground starts nothing while it is set.
	 */
	private AtomicBoolean buscando = new AtomicBoolean(false);
	/**
	 * Cleared when a page comes back empty, which ends paging for the rest of this adapter's life.
	 */
	private boolean possuiMaisItens = true;
	private Context context;

	/**
	 * Results loaded so far. Each successful page replaces this with a concatenated array.
	 */
	protected JSONArray items;
	private ParametrosConsulta parametrosConsulta;

	public DesaparecidosPesquisaResultadoAdapter(Context context, JSONArray items, ParametrosConsulta parametrosConsulta) {
		this.items = items;
		this.context = context;
		this.parametrosConsulta = parametrosConsulta;
		pendingResource = R.layout.pending_row;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View pendingView;
		// The loading row sits at position items.length(), and only when at least 10 results are
		// loaded. For example, with 10 items and paging still on, position 10 gets the loading row
		// and positions 0 to 9 get result rows.
		if (position == items.length() && keepOnAppending.get() && items.length() >= 10 
				&& possuiMaisItens) {
			// Only the first draw of the loading row for a page creates it and asks for data.
			if (this.pendingView == null) {
				this.pendingView = getPendingView(parent);

				try {
					setKeepOnAppending(cacheInBackground());
				} catch (Exception e) {
					setKeepOnAppending(onException(this.pendingView, e));
				}
			}
			pendingView = this.pendingView;
		} else {
			pendingView = getRowView(position, convertView, parent);
		}
		return pendingView;
	}

	/**
	 * Reuses the recycled view and its holder when one is given; otherwise it inflates the row
	 * layout and stores the four TextViews in a holder tag.
	 */
	private View getRowView(int position, View convertView, ViewGroup parent) {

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

		JSONObject json = (JSONObject) getItem(position);

		// Every field is written on each call, using "-" for null, so a recycled row shows nothing
		// left over from the previous person.
		try {
			if (!json.isNull("nome")) {
				holder.nome.setText(json.getString("nome").trim());
			} else {
				holder.nome.setText("-");
			}

			if (!json.isNull("nomeMae")) {
				holder.nomeMae.setText(json.getString("nomeMae").trim());
			} else {
				holder.nomeMae.setText("-");
			}

			if (!json.isNull("dataNascimento")) {
				try {
					// Converts yyyy-MM-dd to dd/MM/yyyy, for example "1990-05-20" becomes
					// "20/05/1990". An unparsable date is logged and shown as "-".
					Date dataNascimento = new SimpleDateFormat("yyyy-MM-dd").parse(json.getString("dataNascimento").trim());
					holder.dataNascimento.setText(new SimpleDateFormat("dd/MM/yyyy").format(dataNascimento));
				} catch (ParseException e) {
					Log.e(DesaparecidosPesquisaResultadoAdapter.class.getCanonicalName(), e.getMessage(), e);
					holder.dataNascimento.setText("-");
				}
			} else {
				holder.dataNascimento.setText("-");
			}

			// Joins city and state as "city - UF" and trims the result. With only the state the
			// text is "- UF"; with neither it is "-".
			StringBuilder ufMunicipio = new StringBuilder();
			if (!json.isNull("municipio")) {
				ufMunicipio.append(json.getString("municipio").trim());
			}

			if (!json.isNull("ufMunicipio")) {
				ufMunicipio.append(" - " + json.getString("ufMunicipio").trim());
			}

			if (ufMunicipio.toString().trim().length() > 0) {
				holder.cidadeUf.setText(ufMunicipio.toString().trim());
			} else {
				holder.cidadeUf.setText("-");
			}

		} catch (JSONException e) {
			Log.e(DesaparecidosPesquisaResultadoAdapter.class.getCanonicalName(), e.getMessage(), e);
		} catch (Exception e) {
			Log.e(DesaparecidosPesquisaResultadoAdapter.class.getCanonicalName(), e.getMessage(), e);
		}

		return v;
	}

	/**
	 * Requests the page at offset items.length() with size 10, unless a request is already
	 * running. It always returns true, so the loading row stays until the callbacks change the
	 * flags.
	 */
	private boolean cacheInBackground() throws Exception {

		if (!buscando.get()) {
			buscando.set(true);

			ConsultaDesaparecidosTask consultaDesaparecidos = new ConsultaDesaparecidosTask(new PosConsultaDesaparecidos() {

				@Override
				public void executarSucesso(JSONObject json) {
					DialogUtils.hideLoading();
					try {
						
						// An empty page means the search has no more results, so the loading row
						// is dropped from the count.
						if(json.getJSONArray("desaparecidos").length() == 0) {
							possuiMaisItens = false;
						}
						
						items = JsonUtils.concatArray(items, json.getJSONArray("desaparecidos"));
					} catch (JSONException e) {
						Log.e(DesaparecidosPesquisaResultadoAdapter.class.getCanonicalName(), e.getMessage(), e);
					}

					// buscando is reset only after the refresh. Redrawing the loading row during
					// that refresh therefore cannot start another request.
					DesaparecidosPesquisaResultadoAdapter.this.onDataReady();
					buscando.set(false);
				}

				@Override
				public void executarErro(String errorMessage) {
					buscando.set(false);
					// The loading row asks for the page again the next time it is drawn.
					pendingView = null;
					DialogUtils.hideLoading();
					DialogUtils.showAlertError(context, errorMessage, null);
				}

			}, items.length(), 10);

			// The current search parameters are sent again for each page; only the offset changes.
			consultaDesaparecidos.execute(parametrosConsulta);

		}

		return true;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returning false turns paging off, so a failure to start a request removes the loading row
	 * for good.
	 */
	protected boolean onException(View pending, Exception e) {
		Log.e("EndlessAdapter", "Exception in cacheInBackground()", e);

		return (false);
	}

	/**
	 * Refreshes the list only when the flag actually changes, because getCount depends on it.
	 */
	private void setKeepOnAppending(boolean newValue) {
		boolean oldValue = keepOnAppending.get();

		keepOnAppending.set(newValue);

		if (oldValue != keepOnAppending.get()) {
			notifyDataSetChanged();
		}
	}

	protected View getPendingView(ViewGroup parent) {
		if (context == null) {
			throw new RuntimeException("You must either override " + "getPendingView() or supply a pending "
					+ "View resource via the constructor");
		}

		LayoutInflater inflater = null;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		return (inflater.inflate(pendingResource, parent, false));
	}

	public void onDataReady() {
		pendingView = null;
		notifyDataSetChanged();
	}

	/**
	 * Adds one slot for the loading row under the same three conditions that getView checks.
	 */
	public int getCount() {
		return (items.length() >= 10 && possuiMaisItens 
				&& keepOnAppending.get() ? items.length() + 1 : 
					items.length());
	}

	/**
	 * Type -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, so the list never recycles the loading row
	 * into a result row.
	 */
	public int getItemViewType(int position) {
		int exposedCount = items.length();

		return (exposedCount >= 10 && position == exposedCount ? -1 : super
				.getItemViewType(position));
	}

	public int getViewTypeCount() {
		return (items.length() >= 10 ? super.getViewTypeCount() + 1 : 
			super.getViewTypeCount());
	}

	public boolean areAllItemsEnabled() {
		return (false);
	}

	/**
	 * Only result rows can be clicked; the loading row cannot.
	 */
	public boolean isEnabled(int position) {
		return (position < items.length());
	}

	/**
	 * Returns null for the loading-row position and for any index the JSONArray rejects.
	 */
	public Object getItem(int position) {

		Object item = null;

		int exposedCount = items.length();

		if (exposedCount < 10 || position < exposedCount) {
			try {
				item = items.get(position);
			} catch (JSONException e) {

			}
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
