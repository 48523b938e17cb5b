/*
 * Shows the most recent warrant lookups saved in the local HISTORICO table as a tappable list, and
 * opens the full details of a tapped entry. onResume calls atualizarLista each time the fragment
 * becomes visible, and atualizarLista refills the adapter that onCreateView created empty. A tap
 * checks connectivity, shows a loading dialog and starts ConsultaDetalhamentoMandadoTask with the
 * row's first column. updateMandadoDetalhado wraps a result in a Message for
 * handlerMandadoDetalhado, so the UI work runs on the thread that created the fragment. The
 * handler flattens the warrant into a 3x5 string grid and swaps the content frame to
 * FragmentDetalhamentoMandado.
 */
package br.gov.zentador.cidadao.android;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.gov.zentador.cidadao.android.adapter.MandadoPesquisaResultadoAdapter;
import br.gov.zentador.cidadao.android.dto.RetornoMandadoDetalhado;
import br.gov.zentador.cidadao.android.dto.cnj.MandadoPrisao;
import br.gov.zentador.cidadao.android.sqlite.DatabaseHelper;
import br.gov.zentador.cidadao.android.task.ConsultaDetalhamentoMandadoTask;
import br.gov.zentador.cidadao.android.utils.DialogUtils;
import br.gov.zentador.cidadao.android.utils.NetworkUtils;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FragmentHistoricoMandado extends Fragment {

	private MandadoPesquisaResultadoAdapter adapter;
	private TextView infoRegistros;
	private ListView list;
	private MainActivity mainActivity;
	private LinearLayout info;

	public static FragmentHistoricoMandado newInstance(MainActivity mainActivity) {
		FragmentHistoricoMandado fragment = new FragmentHistoricoMandado();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		fragment.mainActivity = mainActivity;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Defines layout
		View rootView = inflater.inflate(
				R.layout.fragment_mandado_pesquisa_resultado, container, false);
		// Find views
		this.info = (LinearLayout) rootView.findViewById(R.id.linearlayout1);
		this.list = (ListView) rootView.findViewById(R.id.listView);
		this.infoRegistros = (TextView) rootView.findViewById(R.id.textView2);

		// The list starts empty; onResume runs after onCreateView and fills it, so adapter, info
		// and infoRegistros are already set when atualizarLista uses them.
		List<String[]> dados = new ArrayList<String[]>();

		adapter = new MandadoPesquisaResultadoAdapter(rootView.getContext(),
				R.layout.listview_mandado_pesquisa_resultado, dados);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new SelectedItemListView());
		return rootView;
	}

	/**
	 * Replaces the adapter contents with a fresh read of the history table; it must run after
	 * onCreateView because it uses the views without null checks.
	 */
	public void atualizarLista() {
		List<String[]> dados = extrairDados(null);
		int linhas = dados.size();
		adapter.clear();

		if (dados.isEmpty()) {
			info.setVisibility(View.GONE);
		} else {
			for (int i = 0; i < linhas; i++)
				adapter.add(dados.get(i));
			// The info panel appears only when exactly 30 rows come back; any other non-empty
			// count hides it, as does an empty result.
			if (linhas == 30)
				info.setVisibility(View.VISIBLE);
			else
				info.setVisibility(View.GONE);
		}
		// The count is shown even when the list is empty, e.g. 0 rows gives "0 mandado(s)" and 4
		// rows gives "4 mandado(s)".
		infoRegistros.setText(dados.size() + " mandado(s)");
		infoRegistros.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reads at most 10 rows, newest "atualizacao" first, and copies columns 1 to 4 of each into a
	 * String[]. Column 0 is skipped. Element 0 of each array is later sent to the detail task, so
	 * the column order matters.
	 */
	private List<String[]> extrairDados(Bundle bundle) {
		DatabaseHelper database = DatabaseHelper.getInstance(getActivity());
		String sql = "SELECT * FROM HISTORICO ORDER BY atualizacao DESC LIMIT 10";
		Cursor resultado = database.query(sql, null);
		// On an empty table moveToFirst leaves the cursor after the last row, so the loop below
		// adds nothing and an empty list is returned.
		resultado.moveToFirst();
		List<String[]> dados = new ArrayList<String[]>();

		while (!resultado.isAfterLast()) {
			dados.add(new String[] { resultado.getString(1),
					resultado.getString(2), resultado.getString(3),
					resultado.getString(4) });
			resultado.moveToNext();
		}

		resultado.close();

		return dados;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume means that coming back from the detail screen through the back
		// stack shows the updated history.
		atualizarLista();

		MainApplication.tracker.setScreenName(FragmentHistoricoMandado.class
				.getName());
		MainApplication.tracker.send(new HitBuilders.AppViewBuilder().build());
	}

	private class SelectedItemListView implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// When offline, only an error dialog is shown and no task starts.
			if (!NetworkUtils.isNetworkOnline(getActivity()))
				DialogUtils
						.showAlertError(
								getActivity(),
								"Sem conexão à Internet.\nVerifique sua configuração de rede e tente novamente.",
								null);
			else {
				DialogUtils.showLoading(getActivity(), "Consultando Mandado...");
				String[] items = adapter.getItem(position);
				new ConsultaDetalhamentoMandadoTask(
						FragmentHistoricoMandado.this).execute(items[0]);
			}
		}
	}

	private Handler handlerMandadoDetalhado = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogUtils.hideLoading();
			// The loading dialog is hidden first so it cannot stay on screen. The early return
			// covers a fragment that is no longer attached, because the steps below need the
			// activity.
			if (getActivity() == null) return;

			RetornoMandadoDetalhado dados = (RetornoMandadoDetalhado) msg
					.getData().getSerializable("mandadoDetalhado");

			if (dados != null) {
				if (dados.getCodigoRetorno() == 0) {
					MandadoPrisao mandado = dados.getMandado();
					// Row 0 holds person data, row 1 warrant data and row 2 offence data. Each row
					// is stored in the bundle under the key "0", "1" or "2".
					String[][] campos = new String[3][5];
					Bundle bundle = new Bundle();
					// Busca pessoais.
					campos[0][0] = StringUtils.join(mandado.getPessoa()
							.getNomes().toArray(), ", ");
					campos[0][1] = StringUtils.join(mandado.getPessoa()
							.getAlcunhas().toArray(), ", ");
					campos[0][2] = StringUtils.join(mandado.getPessoa()
							.getGenitoras().toArray(), ", ");
					campos[0][3] = StringUtils.join(mandado.getPessoa()
							.getNacionalidades().toArray(), ", ");
					campos[0][4] = StringUtils.join(mandado.getPessoa()
							.getDatasNascimento().toArray(), ", ");
					// Mandado.
					campos[1][0] = mandado.getTipoSituacao().value();
					campos[1][1] = mandado.getNumeroMandado();
					campos[1][2] = mandado.getDataValidade();
					campos[1][3] = mandado.getOrgaoJulgador().getNome();
					campos[1][4] = mandado.getAssuntoDelitoAlvara();
					// Dados do delito.
					campos[2][0] = mandado.getDiaDelito() + "/"
							+ mandado.getMesDelito() + "/"
							+ mandado.getAnoDelito();
					campos[2][1] = mandado.getAssuntoDelitoAlvara();
					campos[2][2] = mandado.getTipoPrisao().value();
					// A zero term is shown as "-" instead of "0".
					campos[2][3] = mandado.getPrazo().intValue() == 0 ? "-"
							: mandado.getPrazo().toString();
					campos[2][4] = mandado.isRecaptura() ? "Sim" : "Não";
					// Substitui anytype.
					for (int i = 0; i < campos.length; i++) {
						for (int j = 0; j < campos[i].length; j++) {
							// The match is on substrings, so the whole field becomes "-". For
							// example, a date built from missing parts as "0/0/0" is replaced, and
							// so is any value containing "null" or "anytype" in any letter case.
							if (campos[i][j].toLowerCase().contains("anytype")
									|| campos[i][j].toLowerCase().contains(
											"null")
									|| campos[i][j].contains("0/0/0")) {
								campos[i][j] = "-";
							}
						}

						bundle.putStringArray("" + i, campos[i].clone());
					}
					bundle.putString("idLog", String.valueOf(dados.getIdLog()));

					FragmentManager fragmentManager = FragmentHistoricoMandado.this
							.getActivity().getSupportFragmentManager();
					FragmentDetalhamentoMandado fragment = FragmentDetalhamentoMandado
							.newInstance((MainActivity) FragmentHistoricoMandado.this
									.getActivity());
					// The result bundle is handed over before the transaction is committed, so the
					// new fragment has its data when it is created.
					fragment.setResultado(bundle);
					// commitAllowingStateLoss lets the swap go through even if the message arrives
					// after the activity saved its state, where a plain commit would throw
					// IllegalStateException.
					fragmentManager
							.beginTransaction()
							.setCustomAnimations(
									R.anim.enter,
									R.anim.exit,
									R.anim.pop_enter,
									R.anim.pop_exit)
							.replace(R.id.content_frame, fragment)
							.addToBackStack(null).commitAllowingStateLoss();
				} else {
					// A non-zero return code shows the server's own message and keeps the user on
					// the list.
					DialogUtils.showAlertError(
							FragmentHistoricoMandado.this.getActivity(),
							dados.getMsgRetorno(), null);
				}
			} else {
				DialogUtils
						.showAlertError(
								FragmentHistoricoMandado.this.getActivity(),
								"Não foi possível realizar o detalhamento. Por favor, tente mais tarde",
								null);
			}
		}
	};

	/**
	 * Stores the result under "mandadoDetalhado", the key the handler reads. A null result is
	 * passed through as well and leads to the generic error dialog.
	 */
	public void updateMandadoDetalhado(RetornoMandadoDetalhado dados) {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putSerializable("mandadoDetalhado", dados);
		msg.setData(b);
		handlerMandadoDetalhado.sendMessage(msg);
	}
}
