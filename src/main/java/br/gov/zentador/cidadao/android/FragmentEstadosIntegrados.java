/*
 * Shows a screen made of three collapsible sections, one per state (ES, SC, SE), under the shared
 * header of the hosting activity. onCreateView inflates the layout and wires each section's outer
 * bar to show or hide its inner bar and flip its arrow icon. onActivityCreated then sets the
 * header title and subtitle, which live in the activity's layout, reveals the back arrow and logs
 * the screen view to Analytics. onResume registers the fragment as the active one with
 * MainActivity.
 */
package br.gov.zentador.cidadao.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

public class FragmentEstadosIntegrados extends Fragment {
	private WebView webView;
	private LinearLayout barraExternaES;
	private LinearLayout barraInternaES;
	private ImageView setaES;
	private LinearLayout barraExternaSC;
	private LinearLayout barraInternaSC;
	private ImageView setaSC;
	private LinearLayout barraExternaSE;
	private LinearLayout barraInternaSE;
	private ImageView setaSE;
	
	public FragmentEstadosIntegrados(){

	}

	/**
	 * Arguments are an empty Bundle; the fragment needs no input.
	 */
	public static FragmentEstadosIntegrados newInstance() {
		FragmentEstadosIntegrados fragment = new FragmentEstadosIntegrados();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Define o cabeçalho
		TextView txtHeader = (TextView) getActivity().findViewById(R.id.txtHeader);
		TextView txtInfo = (TextView) getActivity().findViewById(R.id.txtInfo);
		ImageView imgBtnVoltar = (ImageView) getActivity().findViewById(R.id.btnVoltar);
		txtHeader.setText("Desaparecidos");
		txtInfo.setText("Ministério da Justiça");
		// carregando a seta para voltar
		if(imgBtnVoltar.getVisibility() == View.GONE){
			imgBtnVoltar.setVisibility(View.VISIBLE);
			Animation in = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_field);
			imgBtnVoltar.startAnimation(in);
		}

		// Inicializa o Analytics
		MainApplication.tracker.setScreenName(FragmentEstadosIntegrados.class.getName());
		MainApplication.tracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_estados_integrados, container, false);
		barraExternaES = (LinearLayout) rootView.findViewById(R.id.barraExternaES);
		barraInternaES = (LinearLayout) rootView.findViewById(R.id.barraInternaES);
		setaES = (ImageView) rootView.findViewById(R.id.setaES);
		// Toggle for the ES section: a collapsed (GONE) inner bar is shown and the arrow points
		// up; a second tap hides it and points the arrow down again. The SC and SE sections repeat
		// this with their own views.
		barraExternaES.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(barraInternaES.getVisibility()==View.GONE){
					barraInternaES.setVisibility(View.VISIBLE);
					setaES.setImageDrawable(getResources().getDrawable(R.drawable.seta_acima));
				}else{
					barraInternaES.setVisibility(View.GONE);
					setaES.setImageDrawable(getResources().getDrawable(R.drawable.seta_abaixo));
				}
			}
		});
		
		barraExternaSC = (LinearLayout) rootView.findViewById(R.id.barraExternaSC);
		barraInternaSC = (LinearLayout) rootView.findViewById(R.id.barraInternaSC);
		setaSC = (ImageView) rootView.findViewById(R.id.setaSC);
		barraExternaSC.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(barraInternaSC.getVisibility()==View.GONE){
					barraInternaSC.setVisibility(View.VISIBLE);
					setaSC.setImageDrawable(getResources().getDrawable(R.drawable.seta_acima));
				}else{
					barraInternaSC.setVisibility(View.GONE);
					setaSC.setImageDrawable(getResources().getDrawable(R.drawable.seta_abaixo));
				}
			}
		});
		
		barraExternaSE = (LinearLayout) rootView.findViewById(R.id.barraExternaSE);
		barraInternaSE = (LinearLayout) rootView.findViewById(R.id.barraInternaSE);
		setaSE = (ImageView) rootView.findViewById(R.id.setaSE);
		barraExternaSE.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(barraInternaSE.getVisibility()==View.GONE){
					barraInternaSE.setVisibility(View.VISIBLE);
					setaSE.setImageDrawable(getResources().getDrawable(R.drawable.seta_acima));
				}else{
					barraInternaSE.setVisibility(View.GONE);
					setaSE.setImageDrawable(getResources().getDrawable(R.drawable.seta_abaixo));
				}
			}
		});
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MainActivity act = (MainActivity) getActivity();
		act.setFragmentAtivo(this);
	}
}
