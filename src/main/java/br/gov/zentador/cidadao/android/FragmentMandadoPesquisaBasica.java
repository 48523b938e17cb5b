/*
 * Basic arrest-warrant search screen. It collects a name, the mother's name and an optional
 * identity document, then runs ConsultaMandadoTask with those values while a loading dialog shows.
 * A result handed to updateMandadoPesquisa is posted to a Handler. On the handler's thread the
 * loading dialog is closed and either a result fragment replaces this one or an error alert is
 * shown. Each time the screen resumes, it registers itself as MainActivity's active fragment and
 * clears the form.
 */
package br.gov.zentador.cidadao.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

public class FragmentMandadoPesquisaBasica extends Fragment {

    private EditText nome;
    private EditText genitora;
    private Spinner tipoDocumento;
    private EditText numeroDocumento;
    private EditText emissorDocumento;
    private Spinner ufDocumento;
    private ImageView checarMandado;
    private ImageView historico;
    private ImageView avancada;
    private MainActivity mainActivity;
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs the fragment. handleMessage runs there even when updateMandadoPesquisa is called
     * from another thread.
     */
    private Handler handlerUpdateMandadoPesquisa = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The loading dialog is closed before the detach check, so it never stays on screen
            // when the fragment has already left its activity.
            DialogUtils.hideLoading();
            // The reply can arrive after the fragment is detached, when every getActivity() call
            // below would return null.
            if (getActivity() == null) return;

            RetornoMandado dados = (RetornoMandado) msg.getData().getSerializable("mandados");

            if (null != dados) {
                if (dados.getCodigoRetorno() == 0) {
                    // One array is reused for every row, so the clone when storing is required.
                    // Without it, each bundle entry would point to the same array and hold the
                    // last row's values.
                    String[] campos = new String[4];

                    Bundle bundle = new Bundle();

                    // Rows are stored under their index as a string: the first row under "0", the
                    // second under "1", and so on up to linhas-1. No row count is put in the
                    // bundle.
                    int linhas = dados.getCabecalhoMandadoPrisao().size();
                    for (int i = 0; i < linhas; i++) {
                        campos[0] = dados.getCabecalhoMandadoPrisao().get(i).getNumeroMandado();
                        campos[1] = dados.getCabecalhoMandadoPrisao().get(i).getPessoa();
                        campos[2] = dados.getCabecalhoMandadoPrisao().get(i).getDataNascimento();
                        campos[3] = dados.getCabecalhoMandadoPrisao().get(i).getSiglaOrgao();

                        // Empty values come back as "anyType" placeholders
                        for (int j = 0; j < campos.length; j++) {
                            // Each field must be non-null here. The match ignores case, so
                            // "anyType" and "ANYTYPE" both become "-".
                            if (campos[j].toLowerCase().contains("anytype")) {
                                campos[j] = "-";
                            }
                        }

                        bundle.putStringArray("" + i, campos.clone());
                    }

                    bundle.putString("idLog",String.valueOf(dados.getIdLog()));

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentMandadoPesquisaResultado fragment = FragmentMandadoPesquisaResultado.newInstance((MainActivity) getActivity());
                    fragment.setResultado(bundle);

                    // commitAllowingStateLoss lets the transaction run even if the reply lands
                    // after the activity saved its state, where commit() would throw
                    // IllegalStateException. The back stack entry brings the user back to this
                    // form, which onResume then clears.
                    fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).replace(R.id.content_frame, fragment).addToBackStack(null).commitAllowingStateLoss();
                } else {
                    // A non-zero return code shows the message sent back with the result.
                    DialogUtils.showAlertError(getActivity(), dados.getMsgRetorno(), null);
                }
            } else {
                // A null result, not a failed code, leads to this generic error.
                DialogUtils.showAlertError(getActivity(), "Não foi possível realizar a consulta. Por favor tente mais tarde.", null);
            }
        }
    };

    /**
     * The arguments bundle stays empty. The activity is kept only in a plain field.
     */
    public static FragmentMandadoPesquisaBasica newInstance(MainActivity mainActivity) {
        FragmentMandadoPesquisaBasica fragment = new FragmentMandadoPesquisaBasica();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        fragment.mainActivity = mainActivity;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_mandado_pesquisa_basica, container, false);

        nome = (EditText) rootView.findViewById(R.id.editText);
        genitora = (EditText) rootView.findViewById(R.id.editText2);
        numeroDocumento = (EditText) rootView.findViewById(R.id.editText3);
        emissorDocumento = (EditText) rootView.findViewById(R.id.editText4);
        checarMandado = (ImageView) rootView.findViewById(R.id.imageView);
        historico = (ImageView) rootView.findViewById(R.id.imageView3);
        avancada = (ImageView) rootView.findViewById(R.id.imageView2);
        tipoDocumento = (Spinner) rootView.findViewById(R.id.spinner1);
        // Both spinners read their labels from string-array resources. TipoDocumento matches on
        // those label texts.
        ArrayAdapter<CharSequence> adapterDocumento = ArrayAdapter.createFromResource(container.getContext(), R.array.tipo_documento_array, R.layout.spinner_layout);
        adapterDocumento.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tipoDocumento.setAdapter(adapterDocumento);
        ufDocumento = (Spinner) rootView.findViewById(R.id.spinner2);
        ArrayAdapter<CharSequence> adapterUf = ArrayAdapter.createFromResource(container.getContext(), R.array.uf_array, R.layout.spinner_layout);
        adapterUf.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ufDocumento.setAdapter(adapterUf);
        // A Spinner reports its first selection to this listener once laid out. The document
        // fields' visibility is therefore set from the initial entry.
        tipoDocumento.setOnItemSelectedListener(new TipoDocumento());
        checarMandado.setOnClickListener(new ChecarMandado());
        historico.setOnClickListener(new HistoricoMandado());
        avancada.setOnClickListener(new PesquisaAvancada());
        // Only the mother's-name and document-number fields start a search from the keyboard's
        // Done key.
        genitora.setOnEditorActionListener(new AcionarBusca());
        numeroDocumento.setOnEditorActionListener(new AcionarBusca());

        // Sends a screen-view hit named after this class each time the view is created.
        MainApplication.tracker.setScreenName(FragmentMandadoPesquisaBasica.class.getName());
        MainApplication.tracker.send(new HitBuilders.AppViewBuilder().build());

        return rootView;
    }

    /**
     * Clears every input, puts both spinners on their first entry, focuses the name field and
     * forces the soft keyboard open.
     */
    public void reset() {
        nome.setText("");
        genitora.setText("");
        // If the type was something else, moving back to entry 0 triggers TipoDocumento, which
        // hides and clears the document fields.
        tipoDocumento.setSelection(0);
        numeroDocumento.setText("");
        emissorDocumento.setText("");
        ufDocumento.setSelection(0);
        nome.requestFocus();
        ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Wraps the result under the key "mandados", the same key handleMessage reads. A null result
     * is passed along and ends in the generic error alert.
     */
    public void updateMandadoPesquisa(RetornoMandado dados) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putSerializable("mandados", dados);
        msg.setData(b);
        handlerUpdateMandadoPesquisa.sendMessage(msg);
    }

    /**
     * The null checks let this run from onPause or a header click when the views are not created
     * or the activity is gone.
     */
    public void fecharTeclado() {
        if (nome != null && genitora != null && getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(nome.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(genitora.getWindowToken(), 0);
        }
    }

    /**
     * Whitespace-only text counts as empty: a name of "  " trims to length 0. Spinner selections
     * are not checked, so choosing a document type without a number still leaves the form empty.
     */
    public boolean isEmptyForm() {
        return (nome.getText().toString().trim().length() == 0)
                && (genitora.getText().toString().trim().length() == 0)
                && (numeroDocumento.getText().toString().trim().length() == 0)
                && (emissorDocumento.getText().toString().trim().length() == 0);
    }

    /**
     * Fills the activity's shared header and wires its back button and logo, views that live
     * outside this fragment's layout.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MainActivity activity = (MainActivity) getActivity();

        TextView txtHeader = (TextView) getActivity().findViewById(R.id.txtHeader);
        TextView txtInfo = (TextView) getActivity().findViewById(R.id.txtInfo);
        ImageView imgBtnVoltar = (ImageView) getActivity().findViewById(R.id.btnVoltar);
        ImageView imgLogoHeader = (ImageView) getActivity().findViewById(R.id.imgLogoHeader);

        txtHeader.setText("Mandado de Prisão");
        txtInfo.setText("CNJ | BNMP");

        // The enter animation plays only when the back button was hidden. Coming from a screen
        // that already showed it does not replay the animation.
        if (imgBtnVoltar.getVisibility() == View.GONE) {
            imgBtnVoltar.setVisibility(View.VISIBLE);

            Animation inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_field);
            imgBtnVoltar.startAnimation(inAnimation);
        }

        // The back button and the logo behave the same way: the keyboard closes first, then the
        // activity's back handling runs.
        imgBtnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fecharTeclado();
                activity.onBackPressed();
            }
        });

        imgLogoHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fecharTeclado();
                activity.onBackPressed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Because reset runs here, the form is empty each time it returns to the front, including
        // after popping back from the result or history screens.
        MainActivity act = (MainActivity) getActivity();
        act.setFragmentAtivo(this);
        reset();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the soft keyboard so it does not stay open over the next screen.
        fecharTeclado();
    }

    /**
     * Visibility follows the selected label's text, and the placeholder check comes first. The
     * placeholder hides all three document inputs. A label containing "RG" shows number, issuer
     * and state. Any other type shows only the number.
     */
    private class TipoDocumento implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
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

            // Any change of type wipes the document inputs, so a number typed for one type is not
            // sent with another.
            numeroDocumento.setText("");
            emissorDocumento.setText("");
            ufDocumento.setSelection(0);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * The analytics event is sent before validation, so a tap is counted even when it is rejected.
     */
    private class ChecarMandado implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            MainApplication.tracker.send(new HitBuilders.EventBuilder().setCategory("consulta_mandados").setAction("consultou_mandado_basico").setLabel("consultou_mandado_basico").build());

            try {
                // Checks run in order: connectivity first, then the empty-form rule. The query
                // starts only if both pass.
                if (NetworkUtils.isNetworkOnline(getActivity()) == false) {
                    DialogUtils.showAlertError(getActivity(), "Sem conexão à Internet.\nVerifique sua configuração de rede e tente novamente.", null);
                } else if (isEmptyForm()) {
                    DialogUtils.showAlertInfo(getActivity(), "É obrigatório o preenchimento de pelo menos um critério", null);
                } else {
                    fecharTeclado();

                    DialogUtils.showLoading(getActivity(), "Consultando Mandados...");

                    ConsultaMandadoTask task = new ConsultaMandadoTask(FragmentMandadoPesquisaBasica.this);
                    // Six positional strings: name, mother's name, type label, number, issuer,
                    // state label. Hidden inputs still pass their cleared text and the state
                    // spinner's current label.
                    task.execute(nome.getText().toString(),
                            genitora.getText().toString(),
                            tipoDocumento.getSelectedItem().toString(),
                            numeroDocumento.getText().toString(),
                            emissorDocumento.getText().toString(),
                            ufDocumento.getSelectedItem().toString());
                }
            } catch (Exception e) {
                // Any exception thrown by the checks or by starting the task ends here with a
                // generic alert.
                DialogUtils.showAlertError(getActivity(), "Não foi possível realizar a pesquisa. Por favor, tente mais tarde", null);
            }
        }
    }

    private class HistoricoMandado implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Plain commit is used because this runs from a click while the fragment is resumed.
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentHistoricoMandado fragment = FragmentHistoricoMandado.newInstance((MainActivity) getActivity());
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).replace(R.id.content_frame, fragment).addToBackStack(null).commit();
        }
    }

    private class PesquisaAvancada implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Opens the advanced search on the same container, with a back stack entry leading
            // back here.
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            Fragment fragment = FragmentMandadoPesquisaAvancada.newInstance((MainActivity) getActivity());
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).replace(R.id.content_frame, fragment).addToBackStack(null).commit();
        }
    }

    private class AcionarBusca implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // Only the Done action starts a search, by clicking the search button so its checks
            // run. Other editor actions are ignored.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                checarMandado.performClick();
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            return false;
        }
    }
}
