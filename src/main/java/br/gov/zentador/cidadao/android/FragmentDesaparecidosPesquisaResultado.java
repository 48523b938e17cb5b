/*
 * Lists missing-person search results and opens the detail of the one the user picks. The caller
 * creates the fragment with newInstance, then calls setResult and setParametrosConsulta. Both
 * setters keep the value in a field and as text in the arguments, so onCreateView can rebuild them
 * after the system recreates the fragment. Tapping an item checks the network and sends the item,
 * with the result's "idLog", to DetalheDesaparecidosTask. On success, the returned record replaces
 * that person's row in the local history table and the detail screen opens.
 */
package br.gov.zentador.cidadao.android;

import android.content.ContentValues;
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

import br.gov.zentador.cidadao.android.adapter.DesaparecidosPesquisaResultadoAdapter;
import br.gov.zentador.cidadao.android.dto.desaparecido.ParametrosConsulta;
import br.gov.zentador.cidadao.android.listener.PosConsultaDesaparecidos;
import br.gov.zentador.cidadao.android.sqlite.DatabaseHelper;
import br.gov.zentador.cidadao.android.task.DetalheDesaparecidosTask;
import br.gov.zentador.cidadao.android.utils.DialogUtils;
import br.gov.zentador.cidadao.android.utils.NetworkUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentDesaparecidosPesquisaResultado extends Fragment {

    private static String TAG = FragmentDesaparecidosPesquisaResultado.class.getCanonicalName();

    private MainActivity mainActivity;

    /**
     * The search response. Its "desaparecidos" array fills the list, and its "idLog" goes with
     * each detail request.
     */
    private JSONObject result = null;

    private DesaparecidosPesquisaResultadoAdapter adapter;

    private ListView list;

    /**
     * The search criteria passed to the adapter. They are stored as Gson JSON in the arguments.
     */
    private ParametrosConsulta parametrosConsulta;

    /**
     * setResult and setParametrosConsulta must be called before the view is created, because
     * onCreateView reads result directly. Both also keep a copy in the arguments.
     */
    public static FragmentDesaparecidosPesquisaResultado newInstance(MainActivity mainActivity) {
        FragmentDesaparecidosPesquisaResultado fragment = new FragmentDesaparecidosPesquisaResultado();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        fragment.mainActivity = mainActivity;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_desaparecidos_pesquisa_resultado, container, false);

        list = (ListView) rootView.findViewById(R.id.listView);

        // When "desaparecidos" is missing, the exception is only logged and dados is passed to the
        // adapter as null. A fragment recreated by the system reads both back from its arguments.
        JSONArray dados=null;
        try {
            // A null result means the fragment was recreated, so the result and the criteria are
            // both restored from the arguments.
            if (result == null) {
                result = new JSONObject(getArguments().getString("result"));
                parametrosConsulta = new Gson().fromJson(getArguments().getString("parametrosConsulta"), ParametrosConsulta.class);
            }
            dados = result.getJSONArray("desaparecidos");
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        // The adapter receives dados even when it is null.
        adapter = new DesaparecidosPesquisaResultadoAdapter(rootView.getContext(), dados,parametrosConsulta);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new SelectedItemListView());

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TextView txtHeader = (TextView) getActivity().findViewById(R.id.txtHeader);
        TextView txtInfo = (TextView) getActivity().findViewById(R.id.txtInfo);
        ImageView imgBtnVoltar = (ImageView) getActivity().findViewById(R.id.btnVoltar);
        ImageView imgLogoHeader = (ImageView) getActivity().findViewById(R.id.imgLogoHeader);

        txtHeader.setText("Desaparecidos");
        txtInfo.setText("Ministério da Justiça");

        if (imgBtnVoltar.getVisibility() == View.GONE) {
            imgBtnVoltar.setVisibility(View.VISIBLE);
            Animation inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_field);
            imgBtnVoltar.startAnimation(inAnimation);
        }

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
        MainApplication.tracker.setScreenName(FragmentDesaparecidosPesquisaResultado.class.getName());
        MainApplication.tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    public void setResult(JSONObject result) {
        this.result = result;
        // Works only on the Bundle that newInstance set, because getArguments returns that Bundle.
        getArguments().putString("result", result.toString());
    }

    public void setParametrosConsulta(ParametrosConsulta parametrosConsulta) {
        this.parametrosConsulta = parametrosConsulta;
        getArguments().putString("parametrosConsulta", new Gson().toJson(parametrosConsulta));
    }

    private class SelectedItemListView implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            try {
                // The network is checked before the loading dialog appears, so no spinner is left
                // open when the device is offline.
                if (!NetworkUtils.isNetworkOnline(getActivity())) {
                    DialogUtils.showAlertError(getActivity(), "Sem conexão à Internet.\nVerifique sua configuração de rede e tente novamente.", null);
                    return;
                }

                DialogUtils.showLoading(getActivity(), "Consultando Detalhes...");

                final JSONObject obj = (JSONObject) adapter.getItem(i);

                JSONObject detalhe = new JSONObject();
                detalhe.put("desaparecido", obj);
                // getInt throws when "idLog" is missing or not a number. The outer catch then
                // hides the loading dialog and shows the generic error.
                detalhe.put("idLog", result.getInt("idLog"));

                new DetalheDesaparecidosTask(new PosConsultaDesaparecidos() {

                    @Override
                    public void executarSucesso(JSONObject retorno) {
                        // The task finishes asynchronously, so nothing is saved or opened if the
                        // fragment has left its activity in the meantime.
                        if (getActivity() == null) return;
                        //salva em banco de dados
                        DatabaseHelper database = DatabaseHelper.getInstance(getActivity());
                        ContentValues valores = new ContentValues();

                        try {
                            // Deleting before inserting keeps at most one history row per person
                            // id. Each row stores the whole response as JSON text.
                            database.deleteHistoricoDesaparecido(retorno.getJSONObject("desaparecido").getString("id"));
                            valores.put("id_desaparecido", retorno.getJSONObject("desaparecido").getInt("id"));
                            valores.put("json_string", retorno.toString());
                            database.insert("historico_desaparecido", null, valores);

                            DialogUtils.hideLoading();

                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            // The detail screen gets the list item obj, not the task's response.
                            Fragment fragment = FragmentDesaparecidosPesquisaDetalhe.newInstance((MainActivity) getActivity(), obj);
                            fragmentManager.beginTransaction()
                                    .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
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
                        // The loading dialog is hidden before the activity check, so the spinner
                        // is dismissed even when no alert can be shown.
                        DialogUtils.hideLoading();
                        if (getActivity() == null) return;
                        DialogUtils.showAlertError(getActivity(), errorMessage, null);
                    }
                }).execute(detalhe);
            } catch (Exception e) {
                DialogUtils.hideLoading();
                DialogUtils.showAlertError(getActivity(), "Não foi possível realizar a pesquisa. Por favor, tente mais tarde", null);
            }
        }
    }
}
