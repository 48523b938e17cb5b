/*
 * Runs a basic search form whose results are keyed "desaparecidos", and lets the user move from it
 * to history, advanced search and integrated-states screens. Each of these moves replaces
 * content_frame with the same four animations and a back-stack entry, so the back button returns
 * here. A search checks the network and the form, then builds upper-cased parameters with an
 * optional ISO birth date. It then shows a loading dialog and executes ConsultaDesaparecidosTask,
 * whose callback hides the dialog and either opens the result fragment or shows an alert.
 * onActivityCreated sets up the activity's shared header, and the keyboard is shown on resume and
 * hidden on pause.
 */
package br.gov.zentador.cidadao.android;

import android.app.Service;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.gov.zentador.cidadao.android.dto.desaparecido.ParametrosConsulta;
import br.gov.zentador.cidadao.android.listener.PosConsultaDesaparecidos;
import br.gov.zentador.cidadao.android.task.ConsultaDesaparecidosTask;
import br.gov.zentador.cidadao.android.utils.DialogUtils;
import br.gov.zentador.cidadao.android.utils.KeyboardUtils;
import br.gov.zentador.cidadao.android.utils.NetworkUtils;

import com.google.android.gms.analytics.HitBuilders;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentDesaparecidosPesquisaBasica extends Fragment {
	
	private MainActivity mainActivity;
	private EditText nome;
	private EditText nomeMae;
	private EditText dataNascimento;
	private ImageView botaoPesquisarPessoa;
	private ImageView botaoPesquisaAvancada;
	private ImageView btnHistoricoPesquisa;
	private ImageView btnEstadosIntegrados;
	
	/**
	 * Attaches an empty arguments Bundle and keeps the activity in a plain field, so the activity
	 * reference is not part of the saved arguments.
	 */
	public static FragmentDesaparecidosPesquisaBasica newInstance(MainActivity mainActivity) {
		FragmentDesaparecidosPesquisaBasica fragment = new FragmentDesaparecidosPesquisaBasica();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		fragment.mainActivity = mainActivity;
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_desaparecidos_pesquisa_basica, container, false);
		
		// editText holds the name, editText2 the mother's name and editText3 the birth date typed
		// as dd/MM/yyyy.
		nome = (EditText)rootView.findViewById(R.id.editText);
		nomeMae = (EditText)rootView.findViewById(R.id.editText2);
		dataNascimento = (EditText)rootView.findViewById(R.id.editText3);

		// imageView starts the search, imageView2 opens the history, imageView3 opens the advanced
		// search and imgEstadosIntegrados opens the integrated-states screen.
		botaoPesquisarPessoa  = (ImageView)rootView.findViewById(R.id.imageView);
		btnHistoricoPesquisa = (ImageView)rootView.findViewById(R.id.imageView2);
		botaoPesquisaAvancada = (ImageView)rootView.findViewById(R.id.imageView3);
		btnEstadosIntegrados = (ImageView)rootView.findViewById(R.id.imgEstadosIntegrados);

		botaoPesquisarPessoa.setOnClickListener(new PesquisarPessoa());
		botaoPesquisaAvancada.setOnClickListener(new PesquisaAvancada());
		
		btnHistoricoPesquisa.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick( View view ) {
				final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				FragmentDesaparecidosHistorico fragment = FragmentDesaparecidosHistorico.newInstance((MainActivity)getActivity());
				fragmentManager.beginTransaction()
						.setCustomAnimations( R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit )
						.replace( R.id.content_frame, fragment )
						.addToBackStack(null)
						.commit();
			}
		});

		btnEstadosIntegrados.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick( View view ) {
				final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

				FragmentEstadosIntegrados fragment = new FragmentEstadosIntegrados();

				fragmentManager.beginTransaction()
						.setCustomAnimations( R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit )
						.replace( R.id.content_frame, fragment )
						.addToBackStack(null)
						.commit();
			}
		});

		return rootView;
	}
	
	// Returns true when both the name and the mother's name are empty
	public boolean isEmptyForm() {
		// Only the two name fields count, and whitespace-only text counts as empty, so a form with
		// just a birth date is still empty.
		if (nome.getText().toString().trim().length() == 0 && nomeMae.getText().toString().trim().length() == 0) {
			return true;
		}
		return false;
	}
	
	public void fecharTeclado() {
		// The null checks make this a no-op before onCreateView has bound the fields or after the
		// fragment is detached, since onPause and both header buttons call it.
		if (nome != null && nomeMae != null && dataNascimento != null && getActivity() != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(nome.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(nomeMae.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(dataNascimento.getWindowToken(), 0);
		}
	}
	
	public void exibirResultadoConsulta(JSONObject dados, ParametrosConsulta parametrosConsulta) {
		try {
			// Results are shown only when the "desaparecidos" key is present, not null and holds a
			// non-empty array. A missing key or an empty array gives the "no results" alert
			// instead.
			if (!dados.isNull("desaparecidos") && dados.getJSONArray("desaparecidos").length() != 0) {
				FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
				FragmentDesaparecidosPesquisaResultado fragment = FragmentDesaparecidosPesquisaResultado.newInstance((MainActivity)getActivity());
				fragment.setResult(dados);
				fragment.setParametrosConsulta(parametrosConsulta);
				// commitAllowingStateLoss is used because this runs from the search callback,
				// which can arrive after the activity saved its state, when a plain commit would
				// throw.
				fragmentManager.beginTransaction()
						.setCustomAnimations( R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit )
						.replace( R.id.content_frame, fragment )
						.addToBackStack(null)
						.commitAllowingStateLoss();
			} else {
				DialogUtils.showAlertInfo(getActivity(), "Nenhum resultado encontrado", null);
			}
		} catch (JSONException e) {
			// A JSONException, for example when "desaparecidos" is not an array, is only logged
			// and the user sees no dialog.
			Log.e(FragmentDesaparecidosPesquisaBasica.class.getName(), e.getMessage(), e);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// These views belong to the activity's shared header rather than this fragment's layout,
		// so they are looked up once the activity exists.
		TextView txtHeader = (TextView) getActivity().findViewById(R.id.txtHeader);
		TextView txtInfo = (TextView) getActivity().findViewById(R.id.txtInfo);
		ImageView imgBtnVoltar = (ImageView) getActivity().findViewById(R.id.btnVoltar);
		ImageView imgLogoHeader = (ImageView) getActivity().findViewById(R.id.imgLogoHeader);
		
		txtHeader.setText("Desaparecidos");
		txtInfo.setText("Minist\u00e9rio da Justi\u00e7a");
		
		// The enter animation plays only when the back button was hidden, so returning to this
		// screen with it already visible does not replay it.
		if (imgBtnVoltar.getVisibility() == View.GONE) {
			imgBtnVoltar.setVisibility(View.VISIBLE);
			Animation inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_field);
			imgBtnVoltar.startAnimation(inAnimation);
		}

		// Both the back button and the logo close the keyboard before going back, so it is not
		// left open over the previous screen.
		imgBtnVoltar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fecharTeclado();
				getActivity().onBackPressed();
			}
		});
		
		imgLogoHeader.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fecharTeclado();
				getActivity().onBackPressed();
			}
		});
		
		// The date mask is attached here, after the view exists, to the birth date field.
		KeyboardUtils.addDateMaskEvents(dataNascimento, getActivity());
		
		// A screen-view hit is sent each time the activity is created for this fragment.
		MainApplication.tracker.setScreenName(FragmentDesaparecidosPesquisaBasica.class.getName());
		MainApplication.tracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each time the screen resumes, the keyboard opens on the name field.
		KeyboardUtils.showKeyBoard(nome, getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		fecharTeclado();
	}
	
	private class PesquisaAvancada implements OnClickListener {

		public PesquisaAvancada() {}
		
		@Override
		public void onClick(View v) {
			final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			Fragment fragment = FragmentDesaparecidosPesquisaAvancada.newInstance((MainActivity)getActivity());
			fragmentManager.beginTransaction()
					.setCustomAnimations( R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit )
					.replace( R.id.content_frame, fragment )
					.addToBackStack(null)
					.commit();
		}
		
	}
	
	private class PesquisarPessoa implements OnClickListener {

		Map<String, String> dados = new HashMap<String, String>();
		
		public PesquisarPessoa() {}
		
		@Override
		public void onClick(View v) {
			try {
				
				// The event is sent before any check, so it is counted even when the search stops
				// for lack of network or an empty form.
				MainApplication.tracker.send( new HitBuilders.EventBuilder()
						.setCategory("consulta_desaparecidos")
						.setAction( "consultou_desaparecidos_basico" )
						.setLabel( "consultou_desaparecidos_basico" )
						.build() );
				
				// The network is checked first, so an offline user sees the connection error even
				// when the form is also empty.
				if (!NetworkUtils.isNetworkOnline(getActivity())) {
					DialogUtils.showAlertError(getActivity(), "Sem conex\u00e3o \u00e0 Internet.\nVerifique sua configura\u00e7\u00e3o de rede e tente novamente.", null);
					return;
				}
				
				if (isEmptyForm()) {
					DialogUtils.showAlertInfo(getActivity(), "\u00c9 obrigat\u00f3rio o preenchimento do Nome ou Nome da M\u00e3e", null);
					return;
				}

				fecharTeclado();
				DialogUtils.showLoading(getActivity(), "Consultando Pessoa...");
				final ParametrosConsulta parametrosConsulta = new ParametrosConsulta();
				// Each name is trimmed and upper-cased, and a blank name is left unset rather than
				// sent as an empty string.
				if (nome.getText().toString().trim().length() > 0) parametrosConsulta.setNome(nome.getText().toString().trim().toUpperCase() );
				if (nomeMae.getText().toString().trim().length() > 0) parametrosConsulta.setNomeMae(nomeMae.getText().toString().trim().toUpperCase());
				
				// Only text of exactly ten characters is parsed, so "1/1/1990" (eight characters)
				// is silently left out.
				if (dataNascimento.getText().toString().trim().length() == 10) {
					try {
						// The field is typed as dd/MM/yyyy but sent as yyyy-MM-dd, so "25/12/1990"
						// becomes "1990-12-25". The parser is strict, so "31/02/1990" fails.
						SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
						formato.setLenient(false);
						Date dt = formato.parse(dataNascimento.getText().toString().trim());
						parametrosConsulta.setDataNascimento(new SimpleDateFormat("yyyy-MM-dd").format(dt));
					} catch (ParseException e) {
						// An invalid date is left out of the search
					}
				}
				
				PosConsultaDesaparecidos posConsulta = new PosConsultaDesaparecidos() {
					@Override
					public void executarSucesso(JSONObject json) {
						DialogUtils.hideLoading();
						// The loading dialog is hidden first so it never stays open. The
						// getActivity check then drops the result when the fragment was detached
						// while the request ran.
						if (getActivity() == null) return;
						exibirResultadoConsulta(json, parametrosConsulta);
					}
					@Override
					public void executarErro(String errorMessage) {
						DialogUtils.hideLoading();
						if (getActivity() == null) return;
						DialogUtils.showAlertError(getActivity(), errorMessage, null);
					}
				};
				
				// The parameters built above go to execute, and the outcome comes back only
				// through posConsulta.
				new ConsultaDesaparecidosTask(posConsulta, 0, 10).execute(parametrosConsulta);
				
			} catch (Exception e) {
				DialogUtils.hideLoading();
				DialogUtils.showAlertError(getActivity(), "N\u00e3o foi poss\u00edvel realizar a pesquisa. Por favor, tente mais tarde", null);
			}
			
		}
		
	}
	
}
