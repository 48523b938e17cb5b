/*
 * Advanced warrant search form built from text fields and three spinners. ChecarMandado checks
 * connectivity and requires at least one criterion, then starts ConsultaMandadoTask with eight
 * strings in a fixed order. updateMandadoPesquisa sends the RetornoMandado to
 * handlerUpdateMandadoPesquisa, which turns each header into a four-string row and opens
 * FragmentMandadoPesquisaResultado. Two other buttons swap to the basic search or the history
 * screen, and each swap is added to the back stack. reset and isEmptyForm use the views without
 * null checks, so they need onCreateView to have run first; fecharTeclado returns early when the
 * views or the activity are missing.
 */
package br.gov.zentador.cidadao.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import br.gov.zentador.cidadao.android.dto.RetornoMandado;
import br.gov.zentador.cidadao.android.task.ConsultaMandadoTask;
import br.gov.zentador.cidadao.android.utils.DialogUtils;
import br.gov.zentador.cidadao.android.utils.NetworkUtils;

import com.google.android.gms.analytics.HitBuilders;

public class FragmentMandadoPesquisaAvancada extends Fragment {

	private EditText nome;
	private EditText genitora;
	private EditText numeroDocumento;
	private EditText emissorDocumento;
	private EditText mandadoProcesso;
	private ImageView checarMandado;
	private ImageView basica;
	private ImageView historico;
	private Spinner tipoDocumento;
	private Spinner ufDocumento;
	private Spinner orgao;
	private MainActivity mainActivity;

	public static FragmentMandadoPesquisaAvancada newInstance(
			MainActivity mainActivity) {
		FragmentMandadoPesquisaAvancada fragment = new FragmentMandadoPesquisaAvancada();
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
				R.layout.fragment_mandado_pesquisa_avancada, container, false);
		// Find views
		this.nome = (EditText) rootView.findViewById(R.id.editText);
		this.genitora = (EditText) rootView.findViewById(R.id.editText2);
		this.numeroDocumento = (EditText) rootView.findViewById(R.id.editText3);
		this.emissorDocumento = (EditText) rootView.findViewById(R.id.editText4);
		this.checarMandado = (ImageView) rootView.findViewById(R.id.imageView);
		this.historico = (ImageView) rootView.findViewById(R.id.imageView3);
		this.mandadoProcesso = (EditText) rootView.findViewById(R.id.editText5);
		this.basica = (ImageView) rootView.findViewById(R.id.imageView2);

		// The issuing-body spinner has no listener of its own; isEmptyForm treats a selected entry
		// containing "Órgão" as "nothing chosen".
		this.orgao = (Spinner) rootView.findViewById(R.id.spinner);
		ArrayAdapter<CharSequence> adapterOrgao = ArrayAdapter
				.createFromResource(container.getContext(), R.array.orgao_array,
						R.layout.spinner_layout);
		adapterOrgao
				.setDropDownViewResource(R.layout.spinner_item_layout);
		this.orgao.setAdapter(adapterOrgao);

		this.tipoDocumento = (Spinner) rootView.findViewById(R.id.spinner1);
		ArrayAdapter<CharSequence> adapterDocumento = ArrayAdapter
				.createFromResource(container.getContext(),
						R.array.tipo_documento_array,
						R.layout.spinner_layout);
		adapterDocumento
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.tipoDocumento.setAdapter(adapterDocumento);

		this.ufDocumento = (Spinner) rootView.findViewById(R.id.spinner2);
		ArrayAdapter<CharSequence> adapterUf = ArrayAdapter
				.createFromResource(container.getContext(), R.array.uf_array,
						R.layout.spinner_layout);
		adapterUf
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.ufDocumento.setAdapter(adapterUf);

		// TipoDocumento decides which document fields are visible and clears them every time a
		// type is selected.
		this.tipoDocumento
				.setOnItemSelectedListener(new TipoDocumento());
		this.checarMandado.setOnClickListener(new ChecarMandado());
		this.historico.setOnClickListener(new HistoricoMandado());
		this.basica.setOnClickListener(new PesquisaBasica());
		// Only these two fields trigger the search on the keyboard's Done action; the name, issuer
		// and process fields do not.
		this.genitora.setOnEditorActionListener(new AcionarBusca());
		this.numeroDocumento.setOnEditorActionListener(new AcionarBusca());
		// Google Analytics
		MainApplication.tracker.setScreenName(FragmentMandadoPesquisaAvancada.class.getName());
	    MainApplication.tracker.send(new HitBuilders.AppViewBuilder().build());
		return rootView;
	}

	private class AcionarBusca implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView textView, int actionId,
				KeyEvent keyEvent) {
			// Pressing Done goes through the same checks as tapping the check button, because the
			// tap is simulated with performClick.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				// Clique no botão "Checar Mandado" ao apertar a tecla Done.
				checarMandado.performClick();
			}
			// Returning false leaves the action unconsumed, so the editor's default Done handling
			// still runs.
			return false;
		}
	}

	/**
	 * Puts every text field back to empty and every spinner back to index 0, then gives focus to
	 * the warrant/process number field.
	 */
	public void reset() {
		nome.setText("");
		genitora.setText("");
		tipoDocumento.setSelection(0);
		numeroDocumento.setText("");
		emissorDocumento.setText("");
		ufDocumento.setSelection(0);
		mandadoProcesso.setText("");
		orgao.setSelection(0);
		mandadoProcesso.requestFocus();
	}

	/**
	 * Hides the soft keyboard using the window tokens of the name and mother's-name fields; it
	 * does nothing before the views exist or after the fragment is detached.
	 */
	public void fecharTeclado() {
		if (nome == null || genitora == null || getActivity() == null)
			return;
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(nome.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(genitora.getWindowToken(), 0);
	}

	/**
	 * Whitespace-only text counts as empty, e.g. "  " trims to length 0. The document-type and UF
	 * spinners are not checked, so choosing only a document type with no number still counts as an
	 * empty form.
	 */
	public boolean isEmptyForm() {
		return (nome.getText().toString().trim().length() == 0
				&& genitora.getText().toString().trim().length() == 0
				&& numeroDocumento.getText().toString().trim().length() == 0
				&& emissorDocumento.getText().toString().trim().length() == 0
				&& mandadoProcesso.getText().toString().trim().length() == 0
				&& orgao.getSelectedItem().toString().contains("Órgão"));
	}

	/**
	 * Replaces this form with the basic search screen; Back returns here.
	 */
	private class PesquisaBasica implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			FragmentManager fragmentManager = FragmentMandadoPesquisaAvancada.this
					.getActivity().getSupportFragmentManager();
			Fragment fragment = FragmentMandadoPesquisaBasica
					.newInstance((MainActivity) FragmentMandadoPesquisaAvancada.this
							.getActivity());
			fragmentManager
					.beginTransaction()
					.setCustomAnimations(R.anim.enter, R.anim.exit,
							R.anim.pop_enter, R.anim.pop_exit)
					.replace(R.id.content_frame, fragment).addToBackStack(null)
					.commit();
		}
	}

	/**
	 * Opens the local search history; Back returns to this form.
	 */
	private class HistoricoMandado implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			FragmentManager fragmentManager = FragmentMandadoPesquisaAvancada.this
					.getActivity().getSupportFragmentManager();
			Fragment fragment = FragmentHistoricoMandado
					.newInstance((MainActivity) FragmentMandadoPesquisaAvancada.this
							.getActivity());
			fragmentManager
					.beginTransaction()
					.setCustomAnimations(R.anim.enter, R.anim.exit,
							R.anim.pop_enter, R.anim.pop_exit)
					.replace(R.id.content_frame, fragment).addToBackStack(null)
					.commit();
		}
	}

	private class ChecarMandado implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			
		    // The event is sent on every tap, before any check, so offline and empty-form attempts
		    // are counted too.
		    MainApplication.tracker.send(new HitBuilders.EventBuilder()
			.setCategory("consulta_mandados")
			.setAction("consultou_mandado_avancado")
			.setLabel("consultou_mandado_avancado")
			.build());
		    
			if (!NetworkUtils
					.isNetworkOnline(getActivity()))
				DialogUtils
						.showAlertError(
								getActivity(),
								"Sem conexão à Internet.\nVerifique sua configuração de rede e tente novamente.",
								null);
			else if (isEmptyForm()) {
				DialogUtils
						.showAlertInfo(
								getActivity(),
								"É obrigatório o preenchimento de pelo menos um critério",
								null);
			} else {
				// The loading dialog is shown before the task starts, and only the handler hides
				// it again.
				DialogUtils.showLoading(getActivity(),
						"Consultando Mandados...");
				fecharTeclado();
				// The eight values are sent in this order: name, mother, document type, number,
				// issuer, UF, issuing body, process number. Hidden document fields send the empty
				// text that TipoDocumento left in them.
				new ConsultaMandadoTask(FragmentMandadoPesquisaAvancada.this)
						.execute(nome.getText().toString(), genitora.getText()
								.toString(), tipoDocumento.getSelectedItem()
								.toString(), numeroDocumento.getText()
								.toString(), emissorDocumento.getText()
								.toString(), ufDocumento.getSelectedItem()
								.toString(), orgao.getSelectedItem().toString(),
								mandadoProcesso.getText().toString());
			}
		}
	}

	private Handler handlerUpdateMandadoPesquisa = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is hidden before the attachment check, so it does not stay on screen when
			// the fragment has been detached.
			DialogUtils.hideLoading();
			if (getActivity() == null) return;

			RetornoMandado dados = (RetornoMandado) msg.getData()
					.getSerializable("mandados");

			if (dados != null) {
				if (dados.getCodigoRetorno() == 0) {
					// One array is reused for every header row, so the clone at the put below is
					// needed. Without it, every bundle key would point to the same array, which
					// holds the last row.
					String[] campos = new String[4];
					Bundle bundle = new Bundle();

					// Rows are stored under the keys "0" to "n-1". With zero headers the bundle
					// holds only idLog.
					int linhas = dados.getCabecalhoMandadoPrisao().size();

					for (int i = 0; i < linhas; i++) {
						campos[0] = dados.getCabecalhoMandadoPrisao().get(i)
								.getNumeroMandado();
						campos[1] = dados.getCabecalhoMandadoPrisao().get(i)
								.getPessoa();
						campos[2] = dados.getCabecalhoMandadoPrisao().get(i)
								.getDataNascimento();
						campos[3] = dados.getCabecalhoMandadoPrisao().get(i)
								.getSiglaOrgao();
						// Substitui anytype.
						for (int j = 0; j < campos.length; j++) {
							// Only "anytype" is replaced here, matched as a substring in any
							// letter case; unlike the detail screen, "null" and "0/0/0" are left
							// as they are.
							if (campos[j].toLowerCase().contains("anytype"))
								campos[j] = "-";
						}

						bundle.putStringArray("" + i, campos.clone());
					}
					bundle.putString("idLog", String.valueOf(dados.getIdLog()));
					FragmentManager fragmentManager = FragmentMandadoPesquisaAvancada.this
							.getActivity().getSupportFragmentManager();
					FragmentMandadoPesquisaResultado fragment = FragmentMandadoPesquisaResultado
							.newInstance((MainActivity) FragmentMandadoPesquisaAvancada.this
									.getActivity());
					fragment.setResultado(bundle);
					// commitAllowingStateLoss avoids the IllegalStateException a plain commit
					// throws when the result arrives after the activity saved its state.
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
					// A non-zero return code shows the server's message, and the form keeps its
					// input.
					DialogUtils.showAlertError(
							FragmentMandadoPesquisaAvancada.this.getActivity(),
							dados.getMsgRetorno(), null);
				}
			} else {
				DialogUtils
						.showAlertError(
								FragmentMandadoPesquisaAvancada.this
										.getActivity(),
								"Não foi possível realizar a consulta. Por favor tente mais tarde.",
								null);
			}

		}
	};

	/**
	 * Stores the result under "mandados", the key the handler reads. A null result leads to the
	 * generic "try later" error.
	 */
	public void updateMandadoPesquisa(RetornoMandado dados) {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putSerializable("mandados", dados);
		msg.setData(b);
		handlerUpdateMandadoPesquisa.sendMessage(msg);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the keyboard when leaving the screen, e.g. after a fragment swap.
		this.fecharTeclado();
	}

	/**
	 * With the placeholder selected, all three document fields are hidden. With an "RG" type,
	 * number, issuer and UF are all shown. Any other type shows only the number.
	 */
	private class TipoDocumento implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			String opcao = (String) adapterView.getSelectedItem();
			if (opcao.contains("Selecione um documento")) {
				numeroDocumento.setVisibility(View.GONE);
				emissorDocumento.setVisibility(View.GONE);
				ufDocumento.setVisibility(View.GONE);
			} else if (opcao.contains("RG")) {
				numeroDocumento.setVisibility(View.VISIBLE);
				emissorDocumento.setVisibility(View.VISIBLE);
				ufDocumento.setVisibility(View.VISIBLE);
			} else {
				numeroDocumento.setVisibility(View.VISIBLE);
				emissorDocumento.setVisibility(View.GONE);
				ufDocumento.setVisibility(View.GONE);
			}
			// Clearing on every selection keeps values from the previous type out of the query.
			// For example, switching away from RG empties the issuer and resets UF to index 0
			// before they are hidden.
			numeroDocumento.setText("");
			emissorDocumento.setText("");
			ufDocumento.setSelection(0);
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	}
}
