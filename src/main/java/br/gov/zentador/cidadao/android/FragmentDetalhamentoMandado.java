/*
 * Shows the details of one warrant search result across three tabs (Pessoa, Mandado, Prisão) and
 * records each newly seen warrant in a local history table. The caller hands in the result Bundle
 * through setResultado; onCreateView builds the tabs and, if a result is already set, calls
 * atualizarLista, which unpacks the Bundle with extrairDados, fills the tab fields and writes the
 * history row. An empty result clears every field through reset. Three image buttons swap this
 * screen for the basic search, advanced search or history screen, keeping it on the back stack.
 */
package br.gov.zentador.cidadao.android;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import br.gov.zentador.cidadao.android.sqlite.DatabaseHelper;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.List;

public class FragmentDetalhamentoMandado extends Fragment {
	private TabHost tabs;
	private ImageView pesqBasica;
	private ImageView pesqAvancada;
	private ImageView historico;
	/**
	 * Result Bundle set by setResultado before or after the view exists; it holds string arrays
	 * under the keys "0", "1", ... plus an "idLog" string that atualizarLista copies into the
	 * history row.
	 */
	private Bundle resultado;
	private MainActivity mainActivity;
	
	public FragmentDetalhamentoMandado(){

	}

	/**
	 * Arguments are an empty Bundle; the activity reference is kept only in a field, not in the
	 * arguments.
	 */
	public static FragmentDetalhamentoMandado newInstance(MainActivity mainActivity) {
		FragmentDetalhamentoMandado fragment = new FragmentDetalhamentoMandado();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		fragment.mainActivity=mainActivity;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_detalhamento_mandado, container, false);
		tabs=(TabHost) rootView.findViewById(R.id.tabHost);
		// setup() is required before addTab when the TabHost is found by id rather than hosted by
		// a TabActivity.
		tabs.setup();
		TextView titulo1 = new TextView(rootView.getContext());
		titulo1.setText("Pessoa");
		titulo1.setGravity(Gravity.CENTER);
		titulo1.setTextColor(getResources().getColor(android.R.color.black));
		titulo1.setTypeface(null, Typeface.BOLD);
		TabSpec spec1=tabs.newTabSpec("Tab01");
		spec1.setIndicator(titulo1);
		spec1.setContent(R.id.tab1);
		
		TextView titulo2 = new TextView(rootView.getContext());
		titulo2.setText("Mandado");
		titulo2.setGravity(Gravity.CENTER);
		titulo2.setTextColor(getResources().getColor(android.R.color.black));
		titulo2.setTypeface(null, Typeface.BOLD);
		TabSpec spec2=tabs.newTabSpec("Tab02");
		spec2.setIndicator(titulo2);
		spec2.setContent(R.id.tab2);
		
		TextView titulo3 = new TextView(rootView.getContext());
		titulo3.setText("Prisão");
		titulo3.setGravity(Gravity.CENTER);
		titulo3.setTextColor(getResources().getColor(android.R.color.black));
		titulo3.setTypeface(null, Typeface.BOLD);
		TabSpec spec3=tabs.newTabSpec("Tab03");
		spec3.setIndicator(titulo3);
		spec3.setContent(R.id.tab3);
		
		tabs.addTab(spec1);
		tabs.addTab(spec2);
		tabs.addTab(spec3);
		// Every tab starts with the blue background and the selected first tab is then painted
		// white; ChangeTab repeats the same two steps on each tab switch so only the current tab
		// stays white.
		for (int i = 0; i < tabs.getTabWidget().getChildCount(); i++) {
			tabs.getTabWidget().getChildAt(i).setBackgroundColor(getResources().getColor(R.color.azul_abas));
		}
		tabs.getTabWidget().setCurrentTab(0);
		tabs.getTabWidget().getChildAt(0).setBackgroundColor(getResources().getColor(android.R.color.white));
		tabs.setOnTabChangedListener(new ChangeTab());
		
		pesqBasica=(ImageView)rootView.findViewById(R.id.imageView2);
		pesqAvancada=(ImageView)rootView.findViewById(R.id.imageView3);
		historico=(ImageView)rootView.findViewById(R.id.imageView4);
		pesqBasica.setOnClickListener(new PesquisaBasica());
		pesqAvancada.setOnClickListener(new PesquisaAvancada());
		historico.setOnClickListener(new HistoricoMandado());
		// If setResultado ran before the view was created, the fields are filled now; otherwise
		// the caller must call atualizarLista once the view exists, since it looks up views
		// through tabs.
		if(resultado!=null){
			atualizarLista();
		}
		
		// Inicializa o Analytics
		MainApplication.tracker.setScreenName(FragmentDetalhamentoMandado.class.getName());
		MainApplication.tracker.send(new HitBuilders.AppViewBuilder().build());
		return rootView;
	}

	/**
	 * Needs onCreateView to have run, because every field is found through tabs. A non-empty
	 * result is expected to give three rows of at least five fields each, one row per tab, in tab
	 * order.
	 */
	public void atualizarLista(){
		List<String[]> dados=extrairDados(this.resultado);
		if(dados.size()>0){
			DatabaseHelper database = DatabaseHelper.getInstance(this.getActivity());
			ContentValues values=new ContentValues();
			
			// Row 0 fills the Pessoa tab (textView2 to textView10); only its first field, the
			// name, goes into the history row.
			String[] aba=dados.get(0);
			TextView text=(TextView)tabs.findViewById(R.id.textView2);
			text.setText(aba[0]);
			values.put("nome", aba[0]);
			text=(TextView)tabs.findViewById(R.id.textView4);
			text.setText(aba[1]);
			text=(TextView)tabs.findViewById(R.id.textView6);
			text.setText(aba[2]);
			text=(TextView)tabs.findViewById(R.id.textView8);
			text.setText(aba[3]);
			text=(TextView)tabs.findViewById(R.id.textView10);
			text.setText(aba[4]);
			// Row 1 fills the Mandado tab; fields 1, 2 and 3 are also saved as mandado, validade
			// and orgao, and mandado is the key used for the duplicate check below.
			aba=dados.get(1);
			text=(TextView)tabs.findViewById(R.id.textView12);
			text.setText(aba[0]);
			text=(TextView)tabs.findViewById(R.id.textView14);
			text.setText(aba[1]);
			values.put("mandado", aba[1]);
			text=(TextView)tabs.findViewById(R.id.textView16);
			text.setText(aba[2]);
			values.put("validade", aba[2]);
			text=(TextView)tabs.findViewById(R.id.textView18);
			text.setText(aba[3]);
			values.put("orgao", aba[3]);
			text=(TextView)tabs.findViewById(R.id.textView20);
			text.setText(aba[4]);
			// Row 2 fills the Prisão tab and is shown only, not stored.
			aba=dados.get(2);
			text=(TextView)tabs.findViewById(R.id.textView22);
			text.setText(aba[0]);
			text=(TextView)tabs.findViewById(R.id.textView24);
			text.setText(aba[1]);
			text=(TextView)tabs.findViewById(R.id.textView26);
			text.setText(aba[2]);
			text=(TextView)tabs.findViewById(R.id.textView28);
			text.setText(aba[3]);
			text=(TextView)tabs.findViewById(R.id.textView30);
			text.setText(aba[4]);
			
			// Takes the ten most recent history rows by atualizacao and only then filters them by
			// warrant, so a warrant seen before but now only the eleventh most recent counts as
			// not found and is inserted again.
			String sql = " SELECT H.* FROM (SELECT * FROM HISTORICO ORDER BY atualizacao DESC LIMIT 10) AS H WHERE H.mandado = ?";
			Cursor pesquisa=database.query(sql, new String[]{values.getAsString("mandado")});
			if(pesquisa.getCount()==0){
				// idlog is added only here, so it is stored only when a new history row is
				// written.
				values.put("idlog", resultado.getString("idLog"));
				database.insert("historico", null, values);
			}
			// The cursor is closed on both paths once the count has been read.
			pesquisa.close();
		}else{
			reset();
		}
	}
	
	public void setResultado(Bundle data){
		this.resultado=data;
	}
	
	/**
	 * Blanks all fifteen fields across the three tabs; used when the result has no rows.
	 */
	public void reset(){
		TextView text=(TextView)tabs.findViewById(R.id.textView2);
		text.setText("");
		text=(TextView)tabs.findViewById(R.id.textView4);
		text.setText("");
		text=(TextView)tabs.findViewById(R.id.textView6);
		text.setText("");
		text=(TextView)tabs.findViewById(R.id.textView8);
		text.setText("");
		text=(TextView)tabs.findViewById(R.id.textView10);
		text.setText("");
		text=(TextView)tabs.findViewById(R.id.textView12);
		text.setText("");
		text=(TextView)tabs.findViewById(R.id.textView14);
		text.setText("");
		text=(TextView)tabs.findViewById(R.id.textView16);
		text.setText("");
		text=(TextView)tabs.findViewById(R.id.textView18);
		text.setText("");
		text=(TextView)tabs.findViewById(R.id.textView20);
		text.setText("");
		text=(TextView)tabs.findViewById(R.id.textView22);
		text.setText("");
		text=(TextView)tabs.findViewById(R.id.textView24);
		text.setText("");
		text=(TextView)tabs.findViewById(R.id.textView26);
		text.setText("");
		text=(TextView)tabs.findViewById(R.id.textView28);
		text.setText("");
		text=(TextView)tabs.findViewById(R.id.textView30);
		text.setText("");
	}
	
	/**
	 * Turns the result Bundle into an ordered list of rows. A null or empty Bundle gives an empty
	 * list, which makes atualizarLista call reset.
	 */
	private List<String[]> extrairDados(Bundle linhas){
		List<String[]> dados=new ArrayList<String[]>();
		if(linhas==null || linhas.isEmpty())
			return dados;
		else{
			String[] linha;
			// One entry is left out as not being a numbered row: a Bundle of size 4 gives qtd 3
			// and reads the keys "0", "1" and "2".
			int qtd=(linhas.size()-1);
			for(int i=0;i < qtd;i++){
				linha=linhas.getStringArray(i+"");
				dados.add(linha);
			}
		}
		return dados;
	}
	
	/**
	 * Each of the three navigation listeners builds a new target fragment and swaps it into
	 * content_frame with the slide animations; addToBackStack lets the back button return to this
	 * detail screen.
	 */
	private class PesquisaBasica implements OnClickListener{

		@Override
		public void onClick(View v) {
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			Fragment fragment = FragmentMandadoPesquisaBasica.newInstance((MainActivity) getActivity());
			//Animacao da troca de tela
			fragmentManager.beginTransaction()
				.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
				.replace(R.id.content_frame, fragment)
				.addToBackStack(null)
				.commit();
		}
	}
	
	private class PesquisaAvancada implements OnClickListener{

		@Override
		public void onClick(View v) {
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			Fragment fragment = FragmentMandadoPesquisaAvancada.newInstance((MainActivity) getActivity());
			//Animacao da troca de tela
			fragmentManager.beginTransaction()
				.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
				.replace(R.id.content_frame, fragment)
				.addToBackStack(null)
				.commit();
		}
	}
	
	private class HistoricoMandado implements OnClickListener{

		@Override
		public void onClick(View v) {
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			Fragment fragment = FragmentHistoricoMandado.newInstance((MainActivity) getActivity());
			//Animacao da troca de tela
			fragmentManager.beginTransaction()
				.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
				.replace(R.id.content_frame, fragment)
				.addToBackStack(null)
				.commit();
		}
	}
	
	/**
	 * Runs after the selection has already changed, so getCurrentTab returns the newly chosen tab
	 * to paint white.
	 */
	private class ChangeTab implements OnTabChangeListener{

		@Override
		public void onTabChanged(String tabId) {
			for (int i = 0; i < tabs.getTabWidget().getChildCount(); i++) {
				tabs.getTabWidget().getChildAt(i).setBackgroundColor(getResources().getColor(R.color.azul_abas));
			}
			tabs.getTabWidget().getChildAt(tabs.getCurrentTab()).setBackgroundColor(getResources().getColor(android.R.color.white));
		}
		
	}
}
