/*
 * Shows the saved history of missing-person lookups as a list and, when an entry is tapped,
 * fetches its current details and opens the detail screen. On activity creation it sets up the
 * shared header, reads up to ten stored rows from the local database into a JSON array that backs
 * the list adapter, and sends a screen view to analytics. A tap checks connectivity and builds a
 * request from the entry's "desaparecido" object and "idLog", then runs DetalheDesaparecidosTask.
 * On success the entry is rewritten in the history table before the detail fragment replaces this
 * one.
 */
package br.gov.zentador.cidadao.android;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.gov.zentador.cidadao.android.adapter.HistoricoDesaparecidosPesquisaResultadoAdapter;
import br.gov.zentador.cidadao.android.dto.desaparecido.ParametrosConsulta;
import br.gov.zentador.cidadao.android.listener.PosConsultaDesaparecidos;
import br.gov.zentador.cidadao.android.sqlite.DatabaseHelper;
import br.gov.zentador.cidadao.android.task.DetalheDesaparecidosTask;
import br.gov.zentador.cidadao.android.utils.DialogUtils;
import br.gov.zentador.cidadao.android.utils.NetworkUtils;

import com.google.android.gms.analytics.HitBuilders;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class FragmentDesaparecidosHistorico extends Fragment {

    private static String TAG = FragmentDesaparecidosHistorico.class.getCanonicalName();
	/**
	 * Assigned only in newInstance and kept out of the arguments Bundle.
	 */
	private MainActivity mainActivity;

    private ParametrosConsulta parametrosConsulta;
    
    private JSONArray result;
    
    /**
     * Shared with the click listener, which reads the tapped entry back through getItem.
     */
    private HistoricoDesaparecidosPesquisaResultadoAdapter adapter;

	/**
	 * Set in onCreateView and filled in onActivityCreated, which relies on the fragment lifecycle
	 * calling onCreateView first.
	 */
	private ListView list;
    
    public static FragmentDesaparecidosHistorico newInstance(MainActivity mainActivity) {
        FragmentDesaparecidosHistorico fragment = new FragmentDesaparecidosHistorico();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.mainActivity = mainActivity;
        return fragment;
    }

    /**
     * Fragment needs a public no-argument constructor to recreate the fragment.
     */
    public FragmentDesaparecidosHistorico() { }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	    // attachToRoot is false because the fragment manager attaches the view itself.
	    View rootView = inflater.inflate(R.layout.fragment_desaparecidos_pesquisa_resultado, container, false);
        
	    list = (ListView) rootView.findViewById(R.id.listView);

		return rootView;
	}
	
	// Reads at most the first 10 stored history entries as JSON objects
	private JSONArray obterHistorico() throws JSONException {
		DatabaseHelper database = DatabaseHelper.getInstance(getActivity());
		Cursor resultado = database.findAllHistoricoDesaparecidos("historico_desaparecido");
		// On an empty table moveToFirst fails, isAfterLast is true and an empty array is returned.
		resultado.moveToFirst();
		
		JSONArray dados = new JSONArray();

		// Stops at whichever comes first, cursor end or ten rows: with 15 rows it stops after i
		// reaches 10, with 3 rows after the third moveToNext.
		for (int i = 0; !resultado.isAfterLast() && (i < 10); i++) {
			// Column 2 holds the stored JSON text of one lookup.
			String str = resultado.getString(2);
			JSONObject obj = new JSONObject(str);
			dados.put(obj);
			resultado.moveToNext();
		}
		resultado.close();
		
		return dados;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	    TextView txtHeader = (TextView) getActivity().findViewById(R.id.txtHeader);
	    TextView txtInfo = (TextView) getActivity().findViewById(R.id.txtInfo);
	    final ImageView imgBtnVoltar = (ImageView) getActivity().findViewById(R.id.btnVoltar);
		final ImageView imgLogoHeader = (ImageView) getActivity().findViewById(R.id.imgLogoHeader);

	    txtHeader.setText("Desaparecidos");
	    txtInfo.setText("Ministério da Justiça");
	    // The back arrow is only animated in when hidden, so returning to a screen where it
	    // already shows does not replay the animation.
	    if (imgBtnVoltar.getVisibility() == View.GONE) {
		    imgBtnVoltar.setVisibility(View.VISIBLE);
			Animation inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_field);
			imgBtnVoltar.startAnimation(inAnimation);
	    }
	    
	    // Both the back arrow and the logo go through the activity's back handling, popping the
	    // back stack.
	    imgBtnVoltar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
	    imgLogoHeader.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
	    
	    // If a stored row is not valid JSON the error is only logged, the list gets no adapter and
	    // stays empty, and the analytics hit is still sent.
	    try {
	    	
	    	final JSONArray dados = obterHistorico();

	    	adapter = new HistoricoDesaparecidosPesquisaResultadoAdapter(getActivity(), dados);
	    	list.setAdapter(adapter);

	    	SelectedItemListView itemListener = new SelectedItemListView();
	    	list.setOnItemClickListener(itemListener);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	    
	    MainApplication.tracker.setScreenName(FragmentDesaparecidosHistorico.class.getName());
		MainApplication.tracker.send(new HitBuilders.AppViewBuilder().build());
	    
	}

	private class SelectedItemListView implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			
			try {
				
				// Offline, only an alert is shown and no request or loading dialog starts.
				if (!NetworkUtils.isNetworkOnline(getActivity())) {
					DialogUtils.showAlertError(
							getActivity(), 
							"Sem conexão à Internet.\nVerifique sua configuração de rede e tente novamente.", 
							null);
				} else {
					// Every later path hides this dialog: the success callback, the error callback
					// and the outer catch.
					DialogUtils.showLoading(getActivity(), "Consultando Detalhes...");
					JSONObject obj = (JSONObject) adapter.getItem(i);
					JSONObject detalhe = new JSONObject();
					// getJSONObject and getInt throw JSONException when the stored entry lacks a
					// key; the outer catch turns that into an alert.
					detalhe.put("desaparecido", obj.getJSONObject("desaparecido"));
					detalhe.put("idLog", obj.getInt("idLog"));
					DetalheDesaparecidosTask task = new DetalheDesaparecidosTask(new PosConsultaDesaparecidos() {
					
						@Override
						public void executarSucesso(JSONObject retorno) {
							// The task can finish after the fragment is detached, when getActivity
							// is null and the database cannot be opened.
							if (getActivity() == null) return;
							DatabaseHelper database = DatabaseHelper.getInstance(getActivity());
							ContentValues valores = new ContentValues();

							try {
								
								// Moves the consulted entry to the top of the history
								database.deleteHistoricoDesaparecido(retorno.getJSONObject("desaparecido").getString("id"));
								// The task response, not the request, is saved, so the history
								// keeps the latest details; deleting first leaves one row per id.
								valores.put("id_desaparecido", retorno.getJSONObject("desaparecido").getInt("id"));
								valores.put("json_string", retorno.toString());
								database.insert("historico_desaparecido", null, valores);
	
								DialogUtils.hideLoading();
								
								FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
								Fragment fragment = FragmentDesaparecidosPesquisaDetalhe.newInstance((MainActivity) getActivity(), retorno.getJSONObject("desaparecido"));
								// addToBackStack lets back return to this list;
								// commitAllowingStateLoss lets the commit proceed even if the
								// activity has already saved its state when the callback arrives.
								fragmentManager
										.beginTransaction()
										.setCustomAnimations(R.anim.enter,R.anim.exit, R.anim.pop_enter,R.anim.pop_exit)
										.replace(R.id.content_frame, fragment)
										.addToBackStack(null)
										.commitAllowingStateLoss();
								
							} catch (Exception e) {
								Log.e(TAG, e.getMessage(), e);
								DialogUtils.hideLoading();
								DialogUtils.showAlertError(getActivity(), "Sistema em manutenção. Tente novamente mais tarde.", null);
							}
						}
						
						@Override
						public void executarErro(String errorMessage) {
							// Hidden before the null check so the dialog closes even when the
							// fragment is detached.
							DialogUtils.hideLoading();
							if (getActivity() == null) return;
							DialogUtils.showAlertError(getActivity(), errorMessage, null);
						}
					});
					task.execute(detalhe);
				}
			} catch(Exception e) {
				// Also catches a task that fails to start.
				DialogUtils.hideLoading();
				DialogUtils.showAlertError(
						getActivity(), 
						"Não foi possível realizar a pesquisa. Por favor, tente mais tarde", 
						null);
			}
			
		}
		
	}
	
	public void setParametrosConsulta(ParametrosConsulta parametrosConsulta) {
		this.parametrosConsulta = parametrosConsulta;
	}
	
}
