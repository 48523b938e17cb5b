/*
 * Runs a vehicle plate lookup screen. The user types three letters, four digits and the text of a
 * captcha image; consultar checks them, stores the plate in the local historico_placa table and
 * starts ConsultaPlacaTask, and a RetornoPlaca passed to updateResultadoConsulta reaches a Handler
 * that shows the result or an alert. carregarCaptcha downloads the captcha with Picasso and keeps
 * the carregandoCaptcha flag, which makes consultar ignore clicks while a download is running.
 * reset and resetComNovoCaptcha put the widgets and the plate fields' listeners back into input
 * mode, and the second one also fetches a new captcha. A history dialog refills the plate from the
 * ten newest stored rows, and compartilharConsulta saves a cropped screenshot and shares it, with
 * onActivityResult and onResume keeping the shown result when the share chooser closes.
 */
package br.gov.zentador.cidadao.android;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import br.gov.zentador.cidadao.android.adapter.HistoricoPlacaAdapter;
import br.gov.zentador.cidadao.android.dto.RetornoPlaca;
import br.gov.zentador.cidadao.android.enums.CodigoRetorno;
import br.gov.zentador.cidadao.android.enums.CodigoSituacao;
import br.gov.zentador.cidadao.android.sqlite.DatabaseHelper;
import br.gov.zentador.cidadao.android.task.ConsultaPlacaTask;
import br.gov.zentador.cidadao.android.utils.Constants;
import br.gov.zentador.cidadao.android.utils.DialogUtils;
import br.gov.zentador.cidadao.android.utils.Execucao;
import br.gov.zentador.cidadao.android.utils.InfoAplicacao;
import br.gov.zentador.cidadao.android.utils.KeyboardUtils;
import br.gov.zentador.cidadao.android.utils.NetworkUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Every widget field is assigned only in onCreateView, so the handler, the reset methods and
 * carregarCaptcha all need the view to exist first. fecharTeclado is the only method that checks
 * for this.
 */
public class FragmentConsulta extends Fragment {

    private ScrollView scrollview;

    private EditText txPlacaLetra;

    private EditText txPlacaNumero;

    private ImageView imgSituacaoLegal;

    private TextView txMarcaModelo;

    private ImageView msgSeguranca;

    private TextView txDataConsulta;

    private TextView txCidadeUf;

    private TextView txChassi;

    private LinearLayout msgDivergencia;

    private ImageView imgChecarSituacao;

    private Button btnNovaConsulta;

    private ImageView imgShare;

    private ImageView imgCaptcha;

    private EditText txCaptcha;

    private ImageView imgHistorico;

    private ImageView imgVeiculoRoubado;

    private MainActivity mainActivity;

    private boolean consultado = false;

    private LinearLayout loadingCaptcha;

    /**
     * True from the moment carregarCaptcha starts a download until Picasso reports success or
     * error; consultar does nothing while it is true, so a lookup is never sent with a captcha the
     * user has not seen yet.
     */
    private Boolean carregandoCaptcha;

    /**
     * Set by onActivityResult when the share chooser returns, so the next onResume skips its reset
     * and captcha reload once and the shared result stays on screen; onResume then clears it
     * again.
     */
    private boolean retornouCompartilhamento = false;

    /**
     * A Handler built with no Looper argument attaches to the looper of the thread that constructs
     * the fragment. A result posted through updateResultadoConsulta therefore runs here on that
     * thread, which is where the widgets below can be touched.
     */
    private Handler handlerUpdateResultadoConsulta = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            DialogUtils.hideLoading();
            // Vibrates for 800 ms on every result, whatever its return code, right after the
            // loading dialog shown by consultar is dismissed.
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(800);

            // obter resultado da consulta
            RetornoPlaca retornoPlaca = (RetornoPlaca) msg.getData().getSerializable("retornoPlaca");

            // The plate is stored again here, after consultar already stored it, so that on a
            // successful lookup the new row can also carry the situation code that the history
            // list shows.
            DatabaseHelper database = DatabaseHelper.getInstance(getActivity());
            ContentValues valores = new ContentValues();

            // The key is letters, a dash and digits, for example "ABC" and "1234" give "ABC-1234".
            // It is the same form inserted below and split apart again by the history dialog.
            database.deleteHistoricoPlaca(txPlacaLetra.getText() + "-" + txPlacaNumero.getText());

            // salva a placa no banco de dados
            valores.put("placa", txPlacaLetra.getText() + "-" + txPlacaNumero.getText());

            // Only a successful lookup records a situation; for timeouts, captcha errors and the
            // other codes the row holds the plate alone.
            if (retornoPlaca.getCodigoRetorno() == CodigoRetorno.SemErros.value()) {
                valores.put("situacao", retornoPlaca.getCodigoSituacao());
            }

            database.insert("historico_placa", null, valores);

            // mostra os dados do retorno da consulta na tela
            // verifica se houve algum erro no retorno
            if (retornoPlaca.getCodigoRetorno() == CodigoRetorno.SemErros.value()) {

                // After a success the plate fields' listeners are swapped, so touching the plate
                // again clears the screen and fetches a new captcha instead of only clearing the
                // text. reset and resetComNovoCaptcha put the resetInputLetra listeners back. A
                // situation code that matches none of the three branches below gets only this
                // listener swap, and the layout is left unchanged.
                txPlacaLetra.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        resetComNovoCaptcha();
                    }
                });

                // This listener has no hasFocus check, so it fires both when the field gains focus
                // and when it loses it.
                txPlacaLetra.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        resetComNovoCaptcha();
                    }
                });

                txPlacaNumero.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        resetComNovoCaptcha();
                    }
                });

                // veiculo sem restricoes
                if (retornoPlaca.getCodigoSituacao() == CodigoSituacao.SemRestricao.value()) {

                    // Vehicle with no restriction: the captcha and the lookup button are hidden
                    // and the check image (imgSituacaoLegal) plus the vehicle details are shown.
                    // Clicking the check image later calls reset.
                    MainApplication.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("consulta_placa")
                            .setAction("veiculo_sem_restricao")
                            .setLabel("veiculo_sem_restricao")
                            .build());

                    // esconde o captcha
                    imgCaptcha.setVisibility(View.GONE);
                    txCaptcha.setVisibility(View.GONE);

                    // esconde o btn de consulta e exibe
                    // o ok
                    imgChecarSituacao.setVisibility(View.GONE);
                    imgSituacaoLegal.setVisibility(View.VISIBLE);

                    msgDivergencia.setVisibility(View.VISIBLE);
                    txMarcaModelo.setVisibility(View.VISIBLE);
                    // Builds a line such as "<marca> - 2015/2016 - <cor>" from brand, manufacture
                    // year, model year and colour.
                    txMarcaModelo.setText(retornoPlaca.getMarca() + " - " + retornoPlaca.getAno() + "/"
                            + retornoPlaca.getAnoModelo() + " - " + retornoPlaca.getCor());

                    txDataConsulta.setVisibility(View.VISIBLE);
                    txDataConsulta.setText("Consulta realizada em " + retornoPlaca.getData());

                    txCidadeUf.setVisibility(View.VISIBLE);
                    txCidadeUf.setText(retornoPlaca.getCidade() + "/" + retornoPlaca.getUf());

                    txChassi.setVisibility(View.VISIBLE);
                    txChassi.setText("Chassi " + retornoPlaca.getChassi());

                    btnNovaConsulta.setVisibility(View.VISIBLE);
                    imgShare.setVisibility(View.VISIBLE);
                }

                // veiculo roubado
                else if (retornoPlaca.getCodigoSituacao() == CodigoSituacao.AlertaRouboFurto.value()) {

                    // Theft alert: the analytics event carries the plate both in its label and as
                    // a custom field, unlike the no-restriction event.
                    MainApplication.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("consulta_placa")
                            .setAction("veiculo_roubado")
                            .setLabel("veiculo roubado " + retornoPlaca.getPlaca())
                            .set("placa", retornoPlaca.getPlaca())
                            .build());

                    // esconde o captcha
                    imgCaptcha.setVisibility(View.GONE);
                    txCaptcha.setVisibility(View.GONE);

                    // esconde o btn de consulta e exibe
                    // o alerta de roubo
                    imgChecarSituacao.setVisibility(View.GONE);
                    // For both theft codes, imgVeiculoRoubado and the msgSeguranca warning take
                    // the place the check image has in the no-restriction branch; the vehicle
                    // detail fields are the same.
                    imgVeiculoRoubado.setVisibility(View.VISIBLE);
                    msgSeguranca.setVisibility(View.VISIBLE);

                    msgDivergencia.setVisibility(View.VISIBLE);
                    txMarcaModelo.setVisibility(View.VISIBLE);
                    txMarcaModelo.setText(retornoPlaca.getMarca() + " - " + retornoPlaca.getAno() + "/"
                            + retornoPlaca.getAnoModelo() + " - " + retornoPlaca.getCor());

                    txDataConsulta.setVisibility(View.VISIBLE);
                    txDataConsulta.setText("Consulta realizada em " + retornoPlaca.getData());

                    txCidadeUf.setVisibility(View.VISIBLE);
                    txCidadeUf.setText(retornoPlaca.getCidade() + "/" + retornoPlaca.getUf());

                    txChassi.setVisibility(View.VISIBLE);
                    txChassi.setText("Chassi " + retornoPlaca.getChassi());

                    btnNovaConsulta.setVisibility(View.VISIBLE);
                    imgShare.setVisibility(View.VISIBLE);
                }

                // veiculo roubado
                else if (retornoPlaca.getCodigoSituacao() == CodigoSituacao.RouboFurto.value()) {

                    // RouboFurto sends the same analytics event and builds the same layout as
                    // AlertaRouboFurto, so both codes look the same to the user.
                    MainApplication.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("consulta_placa")
                            .setAction("veiculo_roubado")
                            .setLabel("veiculo roubado " + retornoPlaca.getPlaca())
                            .set("placa", retornoPlaca.getPlaca())
                            .build());

                    // esconde o captcha
                    imgCaptcha.setVisibility(View.GONE);
                    txCaptcha.setVisibility(View.GONE);

                    // esconde o btn de consulta e exibe
                    // o alerta de roubo
                    imgChecarSituacao.setVisibility(View.GONE);
                    imgVeiculoRoubado.setVisibility(View.VISIBLE);
                    msgSeguranca.setVisibility(View.VISIBLE);
                    msgDivergencia.setVisibility(View.VISIBLE);
                    txMarcaModelo.setVisibility(View.VISIBLE);
                    txMarcaModelo.setText(retornoPlaca.getMarca() + " - " + retornoPlaca.getAno() + "/"
                            + retornoPlaca.getAnoModelo() + " - " + retornoPlaca.getCor());

                    txDataConsulta.setVisibility(View.VISIBLE);
                    txDataConsulta.setText("Consulta realizada em " + retornoPlaca.getData());

                    txCidadeUf.setVisibility(View.VISIBLE);
                    txCidadeUf.setText(retornoPlaca.getCidade() + "/" + retornoPlaca.getUf());

                    txChassi.setVisibility(View.VISIBLE);
                    txChassi.setText("Chassi " + retornoPlaca.getChassi());

                    btnNovaConsulta.setVisibility(View.VISIBLE);
                    imgShare.setVisibility(View.VISIBLE);
                }
            }

            // tratando o retorno de TimeOut dos Web Services
            else if (retornoPlaca.getCodigoRetorno() == CodigoRetorno.TimeOut.value()) {

                // On a timeout an error alert is shown and a fresh captcha image is fetched for
                // the retry; the plate fields keep their text.
                MainApplication.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("consulta_placa")
                        .setAction("timeout_consulta")
                        .setLabel("timeout_consulta")
                        .build());
                DialogUtils.showAlertError(getActivity(), retornoPlaca.getMensagemRetorno(), null);
                carregarCaptcha(false);
            }

            // caso o codigo do captcha seja inválido
            else if (retornoPlaca.getCodigoRetorno() == CodigoRetorno.CaptchaInvalido.value()) {

                MainApplication.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("consulta_placa")
                        .setAction("captcha_invalido")
                        .setLabel("captcha_invalido")
                        .build());

                // Wrong captcha: when the alert is confirmed the captcha field is emptied, focused
                // and the keyboard opened, so the user can retype against the image that is still
                // shown; no new image is fetched here.
                DialogUtils.showAlertError(getActivity(), retornoPlaca.getMensagemRetorno(), new Execucao() {

                    @Override
                    public void executarSim() {
                        txCaptcha.setText("");
                        txCaptcha.requestFocus();
                        KeyboardUtils.showKeyBoard(txCaptcha, getActivity());
                    }

                    @Override
                    public void executarNao() {
                    }
                });
            }

            // veiculo não encontrado
            else if (retornoPlaca.getCodigoRetorno() == CodigoRetorno.VeiculoNaoEncontrado.value()) {

                MainApplication.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("consulta_placa")
                        .setAction("veiculo_nao_encontrado")
                        .setLabel("veiculo_nao_encontrado")
                        .build());
                // Vehicle not found: confirming the info alert clears the whole screen and starts
                // a new captcha download for the next lookup.
                DialogUtils.showAlertInfo(getActivity(), retornoPlaca.getMensagemRetorno(), new Execucao() {

                    @Override
                    public void executarSim() {
                        reset();
                        carregarCaptcha(false);
                    }

                    @Override
                    public void executarNao() {
                    }
                });
            }

            // campo requisição inválido
            else if (retornoPlaca.getCodigoRetorno() == CodigoRetorno.CampoRequisicaoInvalido.value()) {

                // An invalid request field is logged under the "versao_desatualizada" action. Only
                // the alert is shown and nothing is reset. Return codes that none of these
                // branches match get no alert, only the vibration and the history row.
                MainApplication.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("consulta_placa")
                        .setAction("versao_desatualizada")
                        .setLabel("versao_desatualizada")
                        .build());
                DialogUtils.showAlertError(getActivity(), retornoPlaca.getMensagemRetorno(), null);
            }
        }
    };

    /**
     * The Bundle passed to setArguments is empty; the activity reference is kept in a plain field.
     */
    public static FragmentConsulta newInstance(MainActivity mainActivity) {

        FragmentConsulta fragment = new FragmentConsulta();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        fragment.mainActivity = mainActivity;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates the layout and binds every widget field before any listener is attached,
        // because the watchers below refer to sibling fields such as txCaptcha.
        View rootView = inflater.inflate(R.layout.fragment_consulta, container, false);

        scrollview = (ScrollView) rootView.findViewById(R.id.scrool);

        imgChecarSituacao = (ImageView) rootView.findViewById(R.id.imgBtnConsultar);

        // campos de input da placa
        txPlacaLetra = (EditText) rootView.findViewById(R.id.txPlacaLetra);
        txPlacaNumero = (EditText) rootView.findViewById(R.id.txPlacaNumero);

        imgVeiculoRoubado = (ImageView) rootView.findViewById(R.id.imgBtnVeiculoRoubado);
        imgSituacaoLegal = (ImageView) rootView.findViewById(R.id.imgBtnSituacaoLegal);
        txMarcaModelo = (TextView) rootView.findViewById(R.id.txMarcaModelo);
        txDataConsulta = (TextView) rootView.findViewById(R.id.txDataHoraConsulta);
        msgSeguranca = (ImageView) rootView.findViewById(R.id.msgSeguranca);
        msgDivergencia = (LinearLayout) rootView.findViewById(R.id.msgDivergencia);
        txCidadeUf = (TextView) rootView.findViewById(R.id.txMunicipioUF);
        txChassi = (TextView) rootView.findViewById(R.id.txChassi);
        btnNovaConsulta = (Button) rootView.findViewById(R.id.btnNovaConsulta);
        imgShare = (ImageView) rootView.findViewById(R.id.btnShare);
        imgHistorico = (ImageView) rootView.findViewById(R.id.btnHistorico);

        imgCaptcha = (ImageView) rootView.findViewById(R.id.imgCaptcha);
        txCaptcha = (EditText) rootView.findViewById(R.id.txCaptcha);

        loadingCaptcha = (LinearLayout) rootView.findViewById(R.id.viewLoadingCaptcha);

        // action da placa 1
        txPlacaLetra.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // pula para o proximo input
                if (s.length() == 3) {
                    txPlacaNumero.requestFocus();
                }
            }
        });

        // action da placa 2
        txPlacaNumero.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // pula para o proximo input
                if (s.length() == 4) {
                    if (txCaptcha.getVisibility() == View.VISIBLE)
                        txCaptcha.requestFocus();
                    else
                        KeyboardUtils.hideKeyboard(txPlacaNumero, getActivity());
                }
            }
        });

        // action do campo captcha
        txCaptcha.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // fecha o teclado
                if (s.length() == 5) {
                    // Closes the keyboard once five characters are typed. The window token of
                    // txPlacaNumero is used, which lies in the same window as the captcha field.
                    KeyboardUtils.hideKeyboard(txPlacaNumero, getActivity());
                }
            }
        });

        // click no botão de consultar
        imgChecarSituacao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                consultar();
            }
        });

        // Clicking the check image shown after a clean result calls reset, which does not fetch a
        // new captcha.
        imgSituacaoLegal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reset();
            }

        });

        // tratando click no nova consulta
        btnNovaConsulta.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reset();
            }
        });

        // tratando click no share consulta
        imgShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                compartilharConsulta();
            }
        });

        // These are the input-mode listeners: touching or focusing the letters field clears both
        // plate fields. The success branch of the handler replaces them, and reset and
        // resetComNovoCaptcha install them again.
        txPlacaLetra.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetInputLetra();
            }
        });

        txPlacaLetra.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    resetInputLetra();
            }
        });

        // Focusing the captcha field always empties it, so a half-typed or old answer is never
        // sent.
        txCaptcha.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    txCaptcha.setText("");
            }
        });

        imgHistorico.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                MainApplication.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("consulta_placa")
                        .setAction("abriu_historico_placa")
                        .setLabel("abriu_historico_placa")
                        .build());

                // Loads at most ten stored plates, newest first, as "plate;situation" strings.
                final List<String> historicos = obterHistorico();

                if (historicos == null || historicos.isEmpty()) {
                    DialogUtils.showAlertInfo(getActivity(), "Não existe nenhuma placa no histórico a ser exibida", null);
                } else {

                    // Clears the screen and starts a new captcha download before the dialog opens,
                    // so a plate picked from the list is looked up with a fresh captcha.
                    resetComNovoCaptcha();

                    AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
                    builderSingle.setTitle("Histórico Placas");

                    final HistoricoPlacaAdapter historicoPlacaAdapter = new HistoricoPlacaAdapter(getActivity(), historicos);
                    // Cancelling closes the dialog, hides any loading dialog and resets the
                    // fields.
                    builderSingle.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            DialogUtils.hideLoading();
                            reset();
                        }
                    });

                    builderSingle.setAdapter(historicoPlacaAdapter, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            MainApplication.tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("consulta_placa")
                                    .setAction("selecionou_placa_historico")
                                    .setLabel("selecionou_placa_historico")
                                    .build());

                            // An entry such as "ABC-1234;0" is cut at ";" to "ABC-1234" and then
                            // at "-" into "ABC" and "1234". Rows written by this class always hold
                            // a dash, so index 1 exists for them.
                            String[] placaSelecionada = historicoPlacaAdapter.getItem(which).split(";")[0].split("-");

                            txPlacaLetra.setText(placaSelecionada[0]);
                            txPlacaNumero.setText(placaSelecionada[1]);

                            DialogUtils.hideLoading();

                            // When the captcha image is hidden, the lookup starts at once. If the
                            // download started above is still running, consultar sees
                            // carregandoCaptcha and does nothing. If it failed, consultar runs
                            // with whatever text the captcha field holds. When the image is
                            // visible the user still has to type it and press the button.
                            if (imgCaptcha.getVisibility() == View.GONE)
                                consultar();
                        }
                    });

                    builderSingle.show();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // seta o header
        TextView txtHeader = (TextView) getActivity().findViewById(R.id.txtHeader);
        TextView txtInfo = (TextView) getActivity().findViewById(R.id.txtInfo);

        ImageView imgBtnVoltar = (ImageView) getActivity().findViewById(R.id.btnVoltar);
        ImageView imgLogoHeader = (ImageView) getActivity().findViewById(R.id.imgLogoHeader);

        txtHeader.setText("Veículos");
        txtInfo.setText("DENATRAN");

        // The back button is animated in only when it was hidden, so coming back to this screen
        // with the button already showing does not replay the animation.
        if (imgBtnVoltar.getVisibility() == View.GONE) {
            imgBtnVoltar.setVisibility(View.VISIBLE);
            Animation inAnimation = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.enter_field);
            imgBtnVoltar.startAnimation(inAnimation);
        }

        // The back button and the header logo both close the keyboard before delegating to the
        // activity's back handling.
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
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registers this fragment as the active one on the hosting MainActivity; the cast assumes
        // that activity class.
        MainActivity act = (MainActivity) getActivity();
        act.setFragmentAtivo(this);

        // A normal resume clears the screen and fetches a new captcha. A resume caused by
        // returning from the share chooser only clears the flag.
        if(!retornouCompartilhamento) {
            // reseta a tela
            reset();

            // carrega o captcha
            carregarCaptcha(false);

        } else {
            retornouCompartilhamento = false;
        }

        // Reports a screen view under this class's name each time the fragment resumes.
        MainApplication.tracker.setScreenName(FragmentConsulta.class.getName());
        MainApplication.tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * When setarFoco is true and the download succeeds, focus and the keyboard move to the captcha
     * field. It is true only when the user taps the image to reload it.
     */
    private void carregarCaptcha(Boolean setarFoco) {
        imgCaptcha.setVisibility(View.GONE);
        txCaptcha.setVisibility(View.GONE);
        loadingCaptcha.setVisibility(View.VISIBLE);
        carregandoCaptcha = true;


        // The current time in milliseconds is appended to the captcha URL so each request has a
        // distinct URL, and Picasso, which caches by URL, cannot return an earlier image.
        Picasso.with(getActivity()).load(Constants.URL_CAPTCHA + new Date().getTime() + "2").into(imgCaptcha, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {

                // On success the loading view is swapped for the image and an empty answer field,
                // and the flag is cleared so consultar accepts clicks again.
                loadingCaptcha.setVisibility(View.GONE);
                imgCaptcha.setVisibility(View.VISIBLE);
                txCaptcha.setVisibility(View.VISIBLE);
                txCaptcha.setText("");
                carregandoCaptcha = false;

                MainApplication.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("consulta_placa")
                        .setAction("carregou_captcha")
                        .setLabel("carregou captcha ip: " + InfoAplicacao.getIpAddress())
                        .set("IP", InfoAplicacao.getIpAddress())
                        .build());

                if (setarFoco) {
                    txCaptcha.setText("");
                    txCaptcha.requestFocus();
                    KeyboardUtils.showKeyBoard(txCaptcha, getActivity());
                }

                // The tap-to-reload listener is attached only after the first successful download,
                // and each tap starts another download with focus moving to the answer field.
                imgCaptcha.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        carregarCaptcha(true);
                    }
                });
            }

            @Override
            public void onError() {
                // On failure only the loading view is hidden; the image and answer field stay
                // hidden until some later path calls carregarCaptcha again.
                loadingCaptcha.setVisibility(View.GONE);
                carregandoCaptcha = false;
            }
        });
    }

    private void compartilharConsulta() {

        // voltar para o topo da tela
        scrollview.post(new Runnable() {

            @Override
            public void run() {

                // The work is posted to the scroll view so it runs on the UI thread after pending
                // layout, and scrolling to the top first makes the screenshot show the plate and
                // result rather than wherever the user had scrolled.
                scrollview.scrollTo(0, 0);
                MainApplication.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("consulta_placa")
                        .setAction("compartilhou_consulta_placa")
                        .setLabel("compartilhou_consulta_placa")
                        .build());

                File picFile = null;
                // The whole window's decor view is captured, so the screenshot includes the
                // activity header as well as this fragment.
                View view = getActivity().getWindow().getDecorView();

                // create bitmap screen capture

                String state = Environment.getExternalStorageState();
                // Without mounted external storage no file can be written, so an error alert is
                // shown and nothing is shared.
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    // Screenshots go into a "sc_screenshots" folder at the external storage root,
                    // created on first use.
                    File picDir = new File(Environment.getExternalStorageDirectory() + "/sc_screenshots");

                    if (!picDir.exists()) {
                        picDir.mkdir();
                    }

                    // Turning on the drawing cache and building it gives getDrawingCache a bitmap
                    // of the current screen; it is destroyed after the file is written.
                    view.setDrawingCacheEnabled(true);
                    view.buildDrawingCache(true);

                    Bitmap bitmap = view.getDrawingCache();

                    // The file name holds the current time in milliseconds, so each share writes a
                    // new file instead of overwriting an earlier one.
                    String fileName = "consulta_placa_" + new Date().getTime() + ".jpg";
                    picFile = new File(picDir + "/" + fileName);

                    try {
                        picFile.createNewFile();
                        FileOutputStream picOut = new FileOutputStream(picFile);
                        try {
                            // Keeps the top part of the capture: a 1920-pixel-high bitmap becomes
                            // (int)(1920 / 1.2) = 1600 pixels, dropping the bottom sixth.
                            bitmap =
                                    Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), (int) (bitmap.getHeight() / 1.2));
                            // JPEG at quality 100; the stream is closed in the finally block
                            // whether compression succeeds or throws.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, picOut);
                        } finally {
                            picOut.close();
                        }
                    } catch (Exception e) {
                        // Any failure while creating or writing the file is logged and picFile is
                        // set to null, which stops the share intent below.
                        Log.e(FragmentConsulta.class.getName(), e.getMessage(), e);
                        picFile = null;
                        DialogUtils.showAlertError(getActivity(), "Erro ao compartilhar consulta, tente novamente mais tarde.", null);
                    }

                    // Destroy cache
                    view.destroyDrawingCache();
                } else {
                    DialogUtils.showAlertError(getActivity(), "Erro ao compartilhar consulta, tente novamente mais tarde.", null);
                }


                // Shares the file as image/jpeg through a chooser. Its Uri is a plain file Uri
                // pointing into external storage, where the receiving app has to read it.
                if(picFile != null) {
                    // share intent
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("image/jpeg");

                    sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picFile));
                    // The chooser is started for a result only so that onActivityResult runs on
                    // return; request code 1 is never checked.
                    startActivityForResult(Intent.createChooser(sharingIntent, "Compartilhar via"), 1);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result, whatever its request code or whether the share went through, marks that the
        // next onResume comes from the share flow.
        retornouCompartilhamento = true;
    }

    /**
     * Runs the lookup only when no captcha download is in progress. Both checks below always run,
     * so an incomplete plate with no network shows two alerts one after the other.
     */
    private void consultar() {
        if (!carregandoCaptcha) {
            MainApplication.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("consulta")
                    .setAction("consulta placa")
                    .setLabel("consultou placa")
                    .build());

            boolean erro = false;

            // The plate must have at least three letters and four digits; longer input is not
            // rejected here.
            if (txPlacaLetra.getText().length() < 3 || txPlacaNumero.getText().length() < 4) {
                erro = true;
                DialogUtils.showAlertError(getActivity(), "Por favor, digite uma placa válida e tente novamente.",
                        null);
            }

            // Network availability is checked before anything is stored or sent.
            if (!NetworkUtils.isNetworkOnline(getActivity())) {
                erro = true;
                DialogUtils.showAlertError(getActivity(),
                        "Sem conexão à Internet.\nVerifique sua configuração de rede e tente novamente.",
                        null);
            }

            // Stores the plate before the request, so it reaches the history even when the request
            // times out or fails. The handler stores it again, with the situation, once a
            // successful result arrives.
            if (!erro) {
                DatabaseHelper database = DatabaseHelper.getInstance(getActivity());
                ContentValues valores = new ContentValues();

                database.deleteHistoricoPlaca(txPlacaLetra.getText() + "-" + txPlacaNumero.getText());
                // salva a placa no banco de dados
                valores.put("placa", txPlacaLetra.getText() + "-" + txPlacaNumero.getText());
                database.insert("historico_placa", null, valores);
            }

            if (!erro) {
                DialogUtils.showLoading(getActivity(), "Consultando...");
                // chama o ws
                new ConsultaPlacaTask(this).execute(txPlacaLetra.getText().toString()
                        + txPlacaNumero.getText().toString(), txCaptcha.getText().toString());
            }
        }
    }

    private List<String> obterHistorico() {

        // Returns the ten rows with the highest _id, each joined from the second and third columns
        // as "value;value". For an empty table moveToFirst fails and isAfterLast is true, so the
        // loop is skipped and an empty list is returned, never null.
        DatabaseHelper database = DatabaseHelper.getInstance(getActivity());
        String sql = "SELECT * FROM historico_placa ORDER BY _id DESC LIMIT 10";

        Cursor resultado = database.query(sql, null);
        resultado.moveToFirst();

        List<String> dados = new ArrayList<String>();

        while (!resultado.isAfterLast()) {
            // Columns are read by position (1 and 2), so this depends on the column order of
            // historico_placa.
            dados.add(resultado.getString(1) + ";" + resultado.getString(2));
            resultado.moveToNext();
        }

        resultado.close();

        return dados;
    }

    /**
     * Wraps the result in a Message so the widget updates run in handlerUpdateResultadoConsulta,
     * on the handler's thread, whatever thread calls this method.
     */
    public void updateResultadoConsulta(RetornoPlaca retornoPlaca) {

        // envia o resultado para o handler
        Message msg = new Message();

        Bundle b = new Bundle();
        b.putSerializable("retornoPlaca", retornoPlaca);

        msg.setData(b);

        handlerUpdateResultadoConsulta.sendMessage(msg);
    }

    /**
     * Returns the screen to input mode without touching the captcha widgets, so the captcha stays
     * hidden or shown as before. Requesting focus on the letters field also triggers its focus
     * listener, which clears the plate fields a second time.
     */
    public void reset() {
        txPlacaLetra.setText("");
        txPlacaNumero.setText("");

        txPlacaLetra.setEnabled(true);
        txPlacaNumero.setEnabled(true);

        txPlacaLetra.requestFocus();

        imgSituacaoLegal.setVisibility(View.GONE);
        imgChecarSituacao.setVisibility(View.VISIBLE);
        msgSeguranca.setVisibility(View.GONE);
        msgDivergencia.setVisibility(View.GONE);
        txMarcaModelo.setVisibility(View.GONE);
        txDataConsulta.setVisibility(View.GONE);
        txCidadeUf.setVisibility(View.GONE);
        txChassi.setVisibility(View.GONE);
        btnNovaConsulta.setVisibility(View.GONE);
        imgShare.setVisibility(View.GONE);
        imgVeiculoRoubado.setVisibility(View.GONE);

        // Removes the click listener the success branch put on the digits field and restores the
        // clear-on-touch listeners on the letters field.
        txPlacaNumero.setOnClickListener(null);
        txPlacaLetra.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetInputLetra();
            }
        });

        txPlacaLetra.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    resetInputLetra();
            }
        });

        // Opens the keyboard on the letters field so the next plate can be typed straight away.
        KeyboardUtils.showKeyBoard(txPlacaLetra, getActivity());
    }

    /**
     * Same widget reset as reset, but it ends by downloading a new captcha, which hides the
     * captcha widgets until the image arrives and blocks consultar in the meantime.
     */
    public void resetComNovoCaptcha() {
        txPlacaLetra.setText("");
        txPlacaNumero.setText("");

        txPlacaLetra.setEnabled(true);
        txPlacaNumero.setEnabled(true);

        txPlacaLetra.requestFocus();

        imgSituacaoLegal.setVisibility(View.GONE);
        msgSeguranca.setVisibility(View.GONE);
        msgDivergencia.setVisibility(View.GONE);
        txMarcaModelo.setVisibility(View.GONE);
        txDataConsulta.setVisibility(View.GONE);
        txCidadeUf.setVisibility(View.GONE);
        txChassi.setVisibility(View.GONE);
        btnNovaConsulta.setVisibility(View.GONE);
        imgShare.setVisibility(View.GONE);
        imgVeiculoRoubado.setVisibility(View.GONE);

        txPlacaNumero.setOnClickListener(null);

        imgChecarSituacao.setVisibility(View.VISIBLE);

        txPlacaLetra.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetInputLetra();
            }
        });

        txPlacaLetra.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    resetInputLetra();
            }
        });

        carregarCaptcha(false);
    }

    /**
     * Clears both plate fields whenever the letters field is touched or focused in input mode, so
     * a new plate is always typed from scratch.
     */
    public void resetInputLetra() {
        txPlacaLetra.setText("");
        txPlacaNumero.setText("");
    }

    /**
     * Returns early when the view has not been created or the fragment has no activity, since it
     * may be called from onPause or the header buttons at those times.
     */
    public void fecharTeclado() {

        if (txPlacaLetra == null || txPlacaNumero == null || getActivity() == null)
            return;

        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(txPlacaLetra.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(txPlacaNumero.getWindowToken(), 0);
    }

    /**
     * Closes the keyboard whenever the fragment is paused, including when the share chooser opens.
     */
    @Override
    public void onPause() {
        super.onPause();
        fecharTeclado();
    }
}
