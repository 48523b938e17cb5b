/*
 * Shows warrant search results as a list and, when a row is tapped, fetches that warrant's detail
 * and opens it on a new screen. Results arrive as a Bundle through setResultado. Its entries "0",
 * "1", … are rows, and one more entry is idLog. atualizarLista turns the rows into adapter items
 * and status banners. A tap starts ConsultaDetalhamentoMandadoTask with the row's first column,
 * and updateMandadoDetalhado passes the answer to a Handler. The Handler builds a 3×5 field grid
 * and replaces this screen with FragmentDetalhamentoMandado on the back stack.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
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

public class FragmentMandadoPesquisaResultado extends Fragment {

  private ListView list;
  private TextView info;
  private TextView infoRegistros;
  private LinearLayout linearLayout;

  private MandadoPesquisaResultadoAdapter adapter;

  private MainActivity mainActivity;

  /**
   * Holds the result rows set from outside and is null until setResultado runs. While it is null,
   * onCreateView leaves the list empty and getLogId falls back to the local history table.
   */
  private Bundle resultado = null;

  /**
   * The no-argument constructor binds this Handler to the looper of the thread that built the
   * fragment. updateMandadoDetalhado is the only sender shown.
   */
  private Handler handlerMandadoDetalhado = new Handler() {

    @Override
    public void handleMessage(Message msg) {

      // The loading dialog opened by the row tap is closed first, on every outcome, even when the
      // detached check below then returns early.
      DialogUtils.hideLoading();
      if (getActivity() == null) return;
      RetornoMandadoDetalhado dados = (RetornoMandadoDetalhado) msg.getData().getSerializable("mandadoDetalhado");

      if(dados != null) {

        // Only return code 0 with a non-null warrant leads to the detail screen. Any other code
        // shows the server's message, and a null warrant shows the maintenance alert.
        if (dados.getCodigoRetorno() == 0) {

          MandadoPrisao mandado = dados.getMandado();

          if(mandado != null) {

            // Dados recuperados
            String[][] campos = new String[3][5];

            // Row i of campos is stored under key "i" (0 personal data, 1 warrant status, 2
            // offence and arrest), plus "idLog". This is the layout the detail fragment receives.
            Bundle bundle = new Bundle();

            // Dados pessoais
            campos[0][0] = StringUtils.join(mandado.getPessoa().getNomes().toArray(), ", ");
            campos[0][1] = StringUtils.join(mandado.getPessoa().getAlcunhas().toArray(), ", ");
            campos[0][2] = StringUtils.join(mandado.getPessoa().getGenitoras().toArray(), ", ");
            campos[0][3] = StringUtils.join(mandado.getPessoa().getNacionalidades().toArray(), ", ");
            campos[0][4] = StringUtils.join(mandado.getPessoa().getDatasNascimento().toArray(), ", ");


            // Dados de situação do alvará
            campos[1][0] = mandado.getTipoSituacao().value();
            campos[1][1] = mandado.getNumeroMandado();
            campos[1][2] = mandado.getDataValidade();
            campos[1][3] = mandado.getOrgaoJulgador().getNome();
            campos[1][4] = mandado.getAssuntoDelitoAlvara();


            // Dados do delito e prisão

            campos[2][0] = mandado.getDiaDelito() + "/" + mandado.getMesDelito() + "/" + mandado.getAnoDelito();
            campos[2][1] = mandado.getAssuntoDelitoAlvara();
            campos[2][2] = mandado.getTipoPrisao().value();
            // A deadline of 0 is shown as "-" rather than "0".
            campos[2][3] = mandado.getPrazo() == 0 ? "-" : mandado.getPrazo().toString();
            campos[2][4] = mandado.isRecaptura() ? "Sim" : "Não";


            // Substituir valores vazios ou inválidos por "-"

            for(int i = 0; i < campos.length; i++){
              for(int j = 0; j < campos[i].length; j++){
                // A cell becomes "-" when it contains "anytype" or "null" in any letter case, or
                // contains "0/0/0". For example, a joined list reading "NULL" becomes "-". Every
                // cell must be non-null here, since toLowerCase is called on each one.
                if(campos[i][j].toLowerCase().contains("anytype") ||
                  campos[i][j].toLowerCase().contains("null") ||
                  campos[i][j].contains("0/0/0"))
                  campos[i][j] = "-";
              }
              // The bundle gets a copy of each row, keyed by its index as a string.
              bundle.putStringArray("" + i, campos[i].clone());
            }

            // Adicionar log aos dados do resultado
            bundle.putString("idLog", String.valueOf(dados.getIdLog()));

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentDetalhamentoMandado fragment = FragmentDetalhamentoMandado.newInstance((MainActivity) getActivity());
            fragment.setResultado(bundle);

            // The detail screen replaces this one with enter, exit and pop animations and goes on
            // the back stack, so back returns to this list. commitAllowingStateLoss lets the
            // commit proceed even after the activity state has been saved.
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
              .replace(R.id.content_frame, fragment).addToBackStack(null).commitAllowingStateLoss();
          } else
            DialogUtils.showAlertError(getActivity(), "Sistema em manutenção. Tente novamente mais tarde.", null);
        } else
          DialogUtils.showAlertError(getActivity(), dados.getMsgRetorno(), null);

      } else {
        DialogUtils.showAlertError(getActivity(), "Não foi possível realizar o detalhamento. Por favor, tente mais tarde", null);
      }
    }
  };

  /**
   * The arguments bundle stays empty; the activity is kept in a field instead.
   */
  public static FragmentMandadoPesquisaResultado newInstance(MainActivity mainActivity){
    FragmentMandadoPesquisaResultado fragment = new FragmentMandadoPesquisaResultado();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    fragment.mainActivity = mainActivity;

    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.fragment_mandado_pesquisa_resultado, container, false);

    info = ((TextView) rootView.findViewById(R.id.textView));
    list = ((ListView) rootView.findViewById(R.id.listView));
    linearLayout = (LinearLayout) rootView.findViewById(R.id.linearlayout1);
    infoRegistros = (TextView) rootView.findViewById(R.id.textView2);

    List<String[]> dados = new ArrayList<String[]>();

    // The adapter starts with no rows; only atualizarLista adds them.
    adapter = new MandadoPesquisaResultadoAdapter(rootView.getContext(), R.layout.listview_mandado_pesquisa_resultado, dados);
    list.setAdapter(adapter);

    list.setOnItemClickListener(new SelectedItemListView());
    // Results set before the view exists are shown here. Results set later need an explicit
    // atualizarLista call after this method has run, because that method uses the views and
    // adapter created here.
    if(resultado != null){
      atualizarLista();
    }

    return rootView;
  }

  /**
   * Only stores the bundle; the list is not refreshed until atualizarLista runs.
   */
  public void setResultado(Bundle resultado) {
    this.resultado = resultado;
  }

  /**
   * With results set, returns their idLog. Otherwise it looks the warrant up among the 10 most
   * recent HISTORICO rows and parses column 5. If no row matches, parsing the missing value throws.
   * A non-numeric value throws NumberFormatException.
   */
  public Long getLogId(String numeroMandado) {
    Long logId;

    if (resultado != null)
      logId = Long.parseLong(resultado.getString("idLog"));
    else {
      final DatabaseHelper database = DatabaseHelper.getInstance(getActivity());

      String sql = " SELECT H.* FROM (SELECT * FROM HISTORICO ORDER BY atualizacao DESC LIMIT 10) AS H WHERE H.mandado = ?";
      Cursor pesquisa = database.query(sql, new String[] { numeroMandado });
      String retorno = pesquisa.moveToFirst() ? pesquisa.getString(5) : null;
      // The cursor is closed before parsing, so a parse failure does not leave it open.
      pesquisa.close();

      logId = Long.parseLong(retorno);
    }

    return logId;
  }

  /**
   * Must run after onCreateView, because it uses the adapter and text views assigned there.
   */
  public void atualizarLista(){

    // Obter lista de mandados
    List<String[]> dados = extrairDados(resultado);

    int linhas = dados.size();

    // Clearing first makes a repeated call replace the rows instead of appending to them.
    adapter.clear();

    // With no rows, the info banner shows the empty message and the count line is hidden.
    if(dados.isEmpty()) {
      info.setText("Nenhum mandado encontrado");
      linearLayout.setVisibility(View.VISIBLE);
      infoRegistros.setVisibility(View.GONE);
    } else {

      for(int i = 0; i < linhas; i++) {
        adapter.add(dados.get(i));
      }

      // Exactly 30 rows is read as a truncated result and shows the refine-your-search banner. Any
      // other count, e.g. 29, hides the banner.
      if(dados.size() == 30){
        info.setText("Sua consulta retornou muitos mandados e somente os 30 primeiros serão exibidos. Por favor, refine sua pesquisa.");
        linearLayout.setVisibility(View.VISIBLE);
      } else
        linearLayout.setVisibility(View.GONE);

      // For example, 12 rows give the text "12 mandado(s)".
      infoRegistros.setText(dados.size() + " mandado(s)");
      infoRegistros.setVisibility(View.VISIBLE);
    }

    adapter.notifyDataSetChanged();
  }

  /**
   * Reads keys "0" through size-2, so besides the rows the bundle must hold exactly one other
   * entry, such as idLog. For example, a bundle of 4 entries yields rows "0", "1" and "2". A null
   * bundle yields an empty list, and a missing key adds a null row.
   */
  private List<String[]> extrairDados(Bundle bundle){
    List<String[]> lista = new ArrayList<String[]>();

    if(bundle != null){

      int linhas = bundle.size() - 1;

      if(!bundle.isEmpty()){
        for(int i = 0; i < linhas; i++) {
          lista.add(bundle.getStringArray("" + i));
        }
      }
    }

    return lista;
  }

  /**
   * Wraps the detail result in a Message under "mandadoDetalhado", so handleMessage processes it
   * on the handler's looper whichever thread calls this.
   */
  public void updateMandadoDetalhado(RetornoMandadoDetalhado dados) {
    Message msg = new Message();
    Bundle b = new Bundle();
    b.putSerializable("mandadoDetalhado", dados);
    msg.setData(b);
    handlerMandadoDetalhado.sendMessage(msg);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    MainActivity activity = (MainActivity) getActivity();
    // The header views belong to the activity's layout, not this fragment's view, so they are
    // looked up on the activity.
    TextView txtHeader = (TextView) getActivity().findViewById(R.id.txtHeader);
    TextView txtInfo = (TextView) getActivity().findViewById(R.id.txtInfo);
    ImageView imgBtnVoltar = (ImageView) getActivity().findViewById(R.id.btnVoltar);
    ImageView imgLogoHeader = (ImageView) getActivity().findViewById(R.id.imgLogoHeader);

    txtHeader.setText("Mandado de Prisão");
    txtInfo.setText("CNJ | BNMP");

    // The back button is animated in only if it was hidden, so returning to this screen with the
    // button already visible does not replay the animation.
    if(imgBtnVoltar.getVisibility() == View.GONE) {
      imgBtnVoltar.setVisibility(View.VISIBLE);
      Animation inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_field);
      imgBtnVoltar.startAnimation(inAnimation);
    }

    // Both the back button and the header logo act as the back key.
    imgBtnVoltar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        activity.onBackPressed();
      }
    });

    imgLogoHeader.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        activity.onBackPressed();
      }
    });

    // Google-Analytics
    MainApplication.tracker.setScreenName(FragmentMandadoPesquisaResultado.class.getName());
    // Sends one screen-view hit, named after this class, each time the activity is created.
    MainApplication.tracker.send(new HitBuilders.AppViewBuilder().build());
  }

  @Override
  public void onResume() {
    super.onResume();
    MainActivity act = (MainActivity) getActivity();
    // Registers this fragment as the activity's active fragment on every resume.
    act.setFragmentAtivo(this);
  }

  /**
   * Handles row taps. It checks the network first, then shows the loading dialog and starts the
   * detail task with column 0 of the tapped row. handleMessage closes the dialog.
   */
  private class SelectedItemListView implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

      try {

        if(!NetworkUtils.isNetworkOnline(getActivity())){
          DialogUtils.showAlertError(getActivity(), "Sem conexão à Internet.\nVerifique sua configuração de rede e tente novamente.", null);
        } else {

          DialogUtils.showLoading(getActivity(), "Consultando Mandado...");

          String[] items = adapter.getItem(position);
          new ConsultaDetalhamentoMandadoTask(FragmentMandadoPesquisaResultado.this).execute(items[0]);
        }
      } catch(Exception e){
        // Any exception raised while starting the lookup ends in the maintenance alert.
        DialogUtils.showAlertError(getActivity(), "Sistema em manutenção. Tente novamente mais tarde.", null);
      }

    }
  }
}
