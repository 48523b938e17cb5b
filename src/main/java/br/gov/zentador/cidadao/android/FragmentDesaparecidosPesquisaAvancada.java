/*
 * Shows the advanced search form for missing people, sends the filled-in criteria to a background
 * query, and opens a result screen or an alert with what comes back. onCreateView builds the form
 * and wires its buttons. onActivityCreated then sets up the activity's shared header and the date
 * masks, so the form views must exist before it runs. A tap on the search button goes through
 * PesquisarPessoa, which builds a ParametrosConsulta and starts ConsultaDesaparecidosTask. The
 * task's callback hands the JSON and the same parameters to exibirResultado. The keyboard is shown
 * on resume and hidden on pause and on back navigation.
 */
package br.gov.zentador.cidadao.android;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import br.gov.zentador.cidadao.android.dto.desaparecido.ParametrosConsulta;
import br.gov.zentador.cidadao.android.listener.PosConsultaDesaparecidos;
import br.gov.zentador.cidadao.android.task.ConsultaDesaparecidosTask;
import br.gov.zentador.cidadao.android.utils.DialogUtils;
import br.gov.zentador.cidadao.android.utils.KeyboardUtils;
import br.gov.zentador.cidadao.android.utils.Municipios;
import br.gov.zentador.cidadao.android.utils.NetworkUtils;

import com.google.android.gms.analytics.HitBuilders;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentDesaparecidosPesquisaAvancada extends Fragment {

	private MainActivity mainActivity;
	
	private EditText nome;
	private EditText nomeMae;
	private EditText dataNascimento;
	private EditText dataInicial;
	private EditText dataFinal;
	private ImageView botaoPesquisarPessoa;
	private ImageView botaoPesquisaBasica;
	private ImageView btnHistoricoPesquisa;
	private ImageView btnEstadosIntegrados;
	
	private Spinner ufMunicipio;
	private AutoCompleteTextView municipio;

	private EditText idadeInicial;
	private EditText idadeFinal;

	/**
	 * The activity is kept only in a plain field, so a fragment that the system recreates from its
	 * empty arguments Bundle will not have it.
	 */
	public static FragmentDesaparecidosPesquisaAvancada newInstance(MainActivity mainActivity) {

		FragmentDesaparecidosPesquisaAvancada fragment = new FragmentDesaparecidosPesquisaAvancada();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		fragment.mainActivity = mainActivity;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_desaparecidos_pesquisa_avancada, container, false);

		nome = (EditText) rootView.findViewById(R.id.editText);
		nomeMae = (EditText) rootView.findViewById(R.id.editText6);
		dataNascimento = (EditText) rootView.findViewById(R.id.editText7);
		idadeInicial = (EditText) rootView.findViewById(R.id.editText2);
		idadeFinal = (EditText) rootView.findViewById(R.id.editText3);
		dataInicial = (EditText) rootView.findViewById(R.id.editText4);
		dataFinal = (EditText) rootView.findViewById(R.id.editText5);
		ufMunicipio = (Spinner) rootView.findViewById(R.id.spinner);
		municipio = (AutoCompleteTextView) rootView.findViewById(R.id.autoCompleteTextView);
		botaoPesquisarPessoa = (ImageView) rootView.findViewById(R.id.btn_pesq_pes);
		botaoPesquisaBasica = (ImageView) rootView.findViewById(R.id.imageView);
		btnHistoricoPesquisa = (ImageView) rootView.findViewById(R.id.imageView2);
		btnEstadosIntegrados = (ImageView) rootView.findViewById(R.id.imgEstadosIntegrados);
		
		// The UF list comes from a resource array and uses a custom closed layout with the stock
		// dropdown row. UfSelected reads its items as Strings.
		ArrayAdapter<CharSequence> adapterUf = ArrayAdapter.createFromResource(container.getContext(), R.array.uf_array_desaparecidos, R.layout.spinner_layout);
		adapterUf.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ufMunicipio.setAdapter(adapterUf);

		botaoPesquisarPessoa.setOnClickListener(new PesquisarPessoa());
		botaoPesquisaBasica.setOnClickListener(new PesquisaBasica());
		ufMunicipio.setOnItemSelectedListener(new UfSelected());
		// Each navigation button swaps the content frame and adds the swap to the back stack, so
		// Back returns to this form with its views rebuilt.
		btnHistoricoPesquisa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				Fragment f = FragmentDesaparecidosHistorico.newInstance((MainActivity)getActivity());
				fragmentManager.beginTransaction()
						.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
						.replace(R.id.content_frame, f)
						.addToBackStack(null)
						.commit();
			}
		});
		
		btnEstadosIntegrados.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				Fragment f = new FragmentEstadosIntegrados();
				fragmentManager.beginTransaction()
						.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
						.replace(R.id.content_frame, f)
						.addToBackStack(null)
						.commit();
			}
		});
		return rootView;
	}

	/**
	 * Only the two name fields count, and whitespace is trimmed first. A form holding only "   "
	 * in Nome and dates or ages elsewhere is still empty. PesquisarPessoa blocks the search in
	 * that case.
	 */
	public boolean isEmptyForm() {

		if ((nome.getText().toString().trim().length() == 0) && (nomeMae.getText().toString().trim().length() == 0)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The null checks let this run before onCreateView has bound the views or after the fragment
	 * has left its activity. It is called from onPause, from both header back handlers and before
	 * a search starts.
	 */
	public void fecharTeclado() {

		if ((nome != null) && (nomeMae != null) && (idadeInicial != null) && (idadeFinal != null) && (dataInicial != null)
				&& (dataFinal != null) && (dataNascimento != null) && (getActivity() != null)) {

			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(nome.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(nomeMae.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(idadeInicial.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(idadeFinal.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(dataInicial.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(dataFinal.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(dataNascimento.getWindowToken(), 0);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


		// These views belong to the activity layout, not to this fragment, so they are looked up
		// through getActivity() and shared with other screens.
		TextView txtHeader = (TextView) getActivity().findViewById(R.id.txtHeader);
		TextView txtInfo = (TextView) getActivity().findViewById(R.id.txtInfo);
		ImageView imgBtnVoltar = (ImageView) getActivity().findViewById(R.id.btnVoltar);
		ImageView imgLogoHeader = (ImageView) getActivity().findViewById(R.id.imgLogoHeader);

		txtHeader.setText("Desaparecidos");
		txtInfo.setText("Ministério da Justiça");

		// The back button is animated in only when it was hidden, so coming back to this screen
		// from a screen that already shows it does not replay the animation.
		if (imgBtnVoltar.getVisibility() == View.GONE) {
			imgBtnVoltar.setVisibility(View.VISIBLE);
			Animation inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_field);
			imgBtnVoltar.startAnimation(inAnimation);
		}

		// Both the back arrow and the header logo close the keyboard before popping, so it does
		// not stay open over the previous screen.
		imgBtnVoltar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fecharTeclado();
				getActivity().onBackPressed();
			}
		});

		imgLogoHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fecharTeclado();
				getActivity().onBackPressed();
			}
		});
		
		// The date masks are attached here rather than in onCreateView, but the views were already
		// bound there, so the fields exist at this point.
		KeyboardUtils.addDateMaskEvents(dataNascimento, getActivity());
		KeyboardUtils.addDateMaskEvents(dataInicial, getActivity());
		KeyboardUtils.addDateMaskEvents(dataFinal, getActivity());

		MainApplication.tracker.setScreenName(FragmentDesaparecidosPesquisaAvancada.class.getName());

		MainApplication.tracker.send(new HitBuilders.AppViewBuilder().build());

	}

	/**
	 * Results are shown only when the response has a non-null "desaparecidos" array with at least
	 * one entry. A missing key, a JSON null or an empty array all lead to the "no results" alert.
	 */
	public void exibirResultado(JSONObject dados, ParametrosConsulta parametrosConsulta) {
		try {
			if ((!dados.isNull("desaparecidos")) &&(dados.getJSONArray("desaparecidos").length() != 0)) {
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				FragmentDesaparecidosPesquisaResultado fragment = FragmentDesaparecidosPesquisaResultado.newInstance((MainActivity) getActivity());
				fragment.setResult(dados);
				fragment.setParametrosConsulta(parametrosConsulta);
				// This is reached from an asynchronous callback that may fire after the activity
				// has saved its state. commitAllowingStateLoss lets the transaction go through
				// there instead of throwing.
				fragmentManager.beginTransaction()
						.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
						.replace(R.id.content_frame, fragment)
						.addToBackStack(null).commitAllowingStateLoss();
			} else {
				DialogUtils.showAlertInfo(getActivity(), "Nenhum resultado encontrado", null);
			}
		} catch (JSONException e) {
			// A malformed response is only logged, and the loading dialog was already hidden by
			// the caller, so the user sees no message.
			Log.e(FragmentDesaparecidosPesquisaAvancada.class.getName(), e.getMessage(), e);
		}
	}

	/**
	 * Opens the basic search form in place of this one and keeps this form on the back stack.
	 */
	private class PesquisaBasica implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			Fragment f = FragmentDesaparecidosPesquisaBasica.newInstance((MainActivity)getActivity());
			fragmentManager
			.beginTransaction()
			.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter,
					R.anim.pop_exit)
					.replace(R.id.content_frame, f).addToBackStack(null).commit();

		}
	}

	/**
	 * Runs the advanced search. The checks go in a fixed order: connectivity first, then the
	 * required names, and only then is the loading dialog shown and the parameters built.
	 */
	private class PesquisarPessoa implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			// The analytics event is sent on every tap, including taps that are then stopped by
			// the network or empty-form checks.
			MainApplication.tracker.send(new HitBuilders.EventBuilder()
		        .setCategory("consulta_desaparecidos")
		        .setAction("consultou_desaparecidos_avancado")
		        .setLabel("consultou_desaparecidos_avancado")
		        .build());
			
			try {
				if (!NetworkUtils.isNetworkOnline(getActivity())) {

					DialogUtils.showAlertError(getActivity(),
							"Sem conexão à Internet.\nVerifique sua configuração de rede e tente novamente.", null);

				} else if (isEmptyForm()) {

					DialogUtils.showAlertInfo(getActivity(), "É obrigatório o preenchimento do Nome ou Nome da Mãe", null);

				} else {

					fecharTeclado();

					DialogUtils.showLoading(getActivity(), "Consultando Pessoa...");

					// The final variable lets the task callback pass these same criteria on to the
					// result screen.
					final ParametrosConsulta p = new ParametrosConsulta();

					// Names are trimmed and upper-cased, so "  maria " is sent as "MARIA". Each
					// field that is left blank is never set on p.
					if (nome.getText().toString().trim().length() > 0) {
						p.setNome(nome.getText().toString().trim().toUpperCase());
					}

					if (nomeMae.getText().toString().trim().length() > 0) {
						p.setNomeMae(nomeMae.getText().toString().trim().toUpperCase());
					}

					// Only a complete "dd/MM/yyyy" entry of exactly 10 characters is used, e.g.
					// "05/03/2010" is sent as "2010-03-05". Shorter input is ignored, and text
					// that fails to parse, such as "31/02/2010", is silently left out of the query.
					SimpleDateFormat formatoData = new SimpleDateFormat("dd/MM/yyyy");
					formatoData.setLenient(false);
					if (dataNascimento.getText().toString().trim().length() == 10) {
						try {
							Date dt = formatoData.parse(dataNascimento.getText().toString()
									.trim());
							p.setDataNascimento(new SimpleDateFormat("yyyy-MM-dd").format(dt));
						} catch (ParseException p1) {
						}
					}

					if (dataInicial.getText().toString().trim().length() == 10) {
						try {
							Date dt = formatoData.parse(dataInicial.getText().toString()
									.trim());
							p.setDataDesaparecimentoInicial(new SimpleDateFormat("yyyy-MM-dd").format(dt));
						} catch (ParseException p1) {
						}
					}

					if (dataFinal.getText().toString().trim().length() == 10) {
						try {
							Date dt = formatoData.parse(dataFinal.getText().toString()
									.trim());
							p.setDataDesaparecimentoFinal(new SimpleDateFormat("yyyy-MM-dd").format(dt));
						} catch (ParseException p1) {
						}
					}

					// Integer.parseInt throws on text such as "1a". The outer catch handles that
					// by hiding the loading dialog already on screen and showing the generic
					// error, so no query is sent.
					if (idadeInicial.getText().toString().trim().length() > 0) {
						p.setIdadeInicial(Integer.parseInt(idadeInicial.getText().toString().trim()));
					}

					if (idadeFinal.getText().toString().trim().length() > 0) {
						p.setIdadeFinal(Integer.parseInt(idadeFinal.getText().toString().trim()));
					}
					
					// "UF" is the placeholder entry, compared case-insensitively, and it leaves
					// the state filter unset.
					String uf = (String) ufMunicipio.getSelectedItem();

					if (!uf.equalsIgnoreCase("UF")) {
						p.setUf(uf);
					}

					// The municipality field is cleared whenever the UF changes, so only a name
					// typed for the current state can reach the query.
					if (municipio.getText().toString().trim().length() > 0) {
						p.setMunicipio(municipio.getText().toString().trim().toUpperCase());
					}

					ConsultaDesaparecidosTask task = new ConsultaDesaparecidosTask(new PosConsultaDesaparecidos() {
						@Override
						public void executarSucesso(JSONObject retorno) {
							// The loading dialog is hidden before the detachment check, so it is
							// dismissed even when the user has left the screen. After that the
							// callback stops, because getActivity() would be null.
							DialogUtils.hideLoading();
							if (getActivity() == null) return;
							exibirResultado(retorno, p);
						}

						@Override
						public void executarErro(String errorMessage) {
							DialogUtils.hideLoading();
							if (getActivity() == null) return;
							DialogUtils.showAlertError(getActivity(), errorMessage, null);
						}
					}, 0, 10);

					task.execute(p);

				}
			} catch (Exception e) {
				DialogUtils.hideLoading();
				DialogUtils.showAlertError(getActivity(), "Não foi possível realizar a pesquisa. Por favor, tente mais tarde", null);
			}
		}
	}

	/**
	 * Keeps the municipality field in step with the selected state. A real state gets a fresh
	 * suggestion list, and the placeholder hides the field.
	 */
	private class UfSelected implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
			// Municipios.getMunicipios supplies the suggestions for the chosen code. The text is
			// cleared so a municipality from the previous state is not kept, and focus moves to
			// the field so the user can type at once.
			String opcao = (String) adapterView.getSelectedItem();
			if (!opcao.contentEquals("UF")) {
				ArrayAdapter<String> adapterMunicipio = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line,
						Municipios.getMunicipios(opcao)); 
				municipio.setAdapter(adapterMunicipio);
				municipio.setText("");
				municipio.setVisibility(View.VISIBLE);
				municipio.requestFocus();
			} else {
				municipio.setText("");
				municipio.setVisibility(View.GONE);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	}


	@Override
	public void onResume() {
		super.onResume();

		// The keyboard opens on the name field each time the screen resumes, since a name is the
		// minimum the search requires.
		KeyboardUtils.showKeyBoard(nome, getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Hiding the keyboard on pause covers leaving the screen by any route, not only through
		// the header buttons.
		fecharTeclado();
	}
}
