/*
 * Shows one missing-person record, held as a JSON object, on a detail screen: the names, the
 * municipality with its state, the age computed from the birth date, the contact phone and a photo
 * carousel. newInstance keeps the record in a field and as text in the arguments. onCreateView
 * fills the text views, wires the buttons and takes the "imagens" array. onActivityCreated then
 * sets the activity's shared header and loads the first photo. The arrow buttons move posFoto,
 * reload the photo through Picasso and update which arrows show, and tapping a loaded photo opens
 * it full screen. The share button saves a screenshot of the window as a JPEG on external storage
 * and offers it through a send chooser.
 */
package br.gov.zentador.cidadao.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import br.gov.zentador.cidadao.android.utils.Constants;
import br.gov.zentador.cidadao.android.utils.DateUtils;
import br.gov.zentador.cidadao.android.utils.DialogUtils;
import br.gov.zentador.cidadao.android.utils.TelefoneUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentDesaparecidosPesquisaDetalhe extends Fragment {

    private static String TAG = FragmentDesaparecidosPesquisaDetalhe.class.getCanonicalName();

    private MainActivity mainActivity;
    /**
     * Holds the record being shown. It is null when the system recreates the fragment, and
     * onCreateView then parses it back from the "detalhe" argument.
     */
    private JSONObject detalhe;
    private ImageButton btnFotoAnterior;
    private ImageButton btnFotoProxima;

    private ImageView btnPesquisaBasica;

    private ImageView btnPesquisaAvancada;

    private ImageView btnHistorico;

    private ImageView btnCompartilhar;

    /**
     * The "imagens" array of the record. Each entry must have a "nomeArquivo" string, which
     * carregarFoto appends to the image service address.
     */
    private JSONArray fotos;

    private ImageView imgFoto;
    private LinearLayout pnlCarregandoFoto;

    private ScrollView scrollView;

    /**
     * Index in fotos of the photo on screen, starting at 0. The arrows are hidden at either end,
     * so clicks keep it between 0 and fotos.length() - 1.
     */
    private int posFoto = 0;

    /**
     * The activity and the record are held in fields of this instance. The arguments keep the
     * record as text, so a fragment recreated by the system shows it again.
     */
    public static FragmentDesaparecidosPesquisaDetalhe newInstance(MainActivity mainActivity, JSONObject detalhe) {
        FragmentDesaparecidosPesquisaDetalhe fragment = new FragmentDesaparecidosPesquisaDetalhe();
        Bundle args = new Bundle();
        args.putString("detalhe", detalhe.toString());
        fragment.setArguments(args);
        fragment.mainActivity = mainActivity;
        fragment.detalhe = detalhe;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_desaparecidos_pesquisa_detalhe, container, false);

        // All setup shares one try block. A JSON error or a missing view is logged, and the partly
        // filled view is still returned, so any later steps such as the button listeners are
        // skipped.
        try {
            if (detalhe == null) detalhe = new JSONObject(getArguments().getString("detalhe"));
            TextView txNome = (TextView) rootView.findViewById(R.id.txNome);
            // isNull is true both for an absent key and for a JSON null, so the view keeps its
            // layout text in either case.
            if (!detalhe.isNull("nome")) {
                txNome.setText(detalhe.getString("nome").trim());
            }

            TextView txNomeMae = (TextView) rootView.findViewById(R.id.txNomeMae);
            if (!detalhe.isNull("nomeMae")) {
                txNomeMae.setText(detalhe.getString("nomeMae").trim());
            }

            TextView txNomePai = (TextView) rootView.findViewById(R.id.txNomePai);
            if (!detalhe.isNull("nomePai")) {
                txNomePai.setText(detalhe.getString("nomePai").trim());
            }

            TextView txMunicipio = (TextView) rootView.findViewById(R.id.txMunicipio);
            // Joins the municipality and the state, then trims the result. For example, "Recife "
            // with "PE" gives "Recife - PE", only "PE" gives "- PE", and neither gives "-".
            StringBuilder ufMunicipio = new StringBuilder();
            if (!detalhe.isNull("municipio")) {
                ufMunicipio.append(detalhe.getString("municipio").trim());
            }
            if (!detalhe.isNull("ufMunicipio")) {
                ufMunicipio.append(" - " + detalhe.getString("ufMunicipio").trim());
            }
            if (ufMunicipio.toString().trim().length() > 0) {
                txMunicipio.setText(ufMunicipio.toString().trim());
            } else {
                txMunicipio.setText("-");
            }

            TextView txIdade = (TextView) rootView.findViewById(R.id.txIdade);
            if (!detalhe.isNull("dataNascimento")) {
                try {
                    String dtNascimento = detalhe.getString("dataNascimento");
                    // The birth date must be in yyyy-MM-dd form. A parse failure or any exception
                    // from DateUtils.getIdade is swallowed, so the age field stays as laid out.
                    // Otherwise it shows the computed age followed by " ANOS".
                    Date dataNascimento = new SimpleDateFormat("yyyy-MM-dd").parse(dtNascimento);
                    txIdade.setText(DateUtils.getIdade(dataNascimento) + " ANOS");
                } catch (Exception e) {

                }
            }

            TextView txTelefoneContato = (TextView) rootView.findViewById(R.id.txTelefoneContato);
            if (!detalhe.isNull("telefoneContato")) {
                txTelefoneContato.setText(TelefoneUtils.formataTelefone(detalhe.getString("telefoneContato")));
            }

            scrollView = (ScrollView) rootView.findViewById(R.id.scrollView) ;

            imgFoto = (ImageView) rootView.findViewById(R.id.imgFoto);
            // Keeps a drawing cache for this view so the full-screen viewer in carregarFoto can
            // copy the bitmap that is currently displayed.
            imgFoto.setDrawingCacheEnabled(true);

            pnlCarregandoFoto = (LinearLayout) rootView.findViewById(R.id.pnlCarregandoFoto);

            btnFotoAnterior = (ImageButton) rootView.findViewById(R.id.btnFotoAnterior);
            btnFotoAnterior.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fotoAnterior();
                }
            });
            btnFotoProxima = (ImageButton) rootView.findViewById(R.id.btnFotoProxima);
            btnFotoProxima.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    proximaFoto();
                }
            });

            // When "imagens" is absent or null, fotos stays null, so onActivityCreated loads no
            // photo.
            fotos = detalhe.optJSONArray("imagens");
            
            // The basic-search icon is the view with id imageView2. Like the advanced-search and
            // history icons below, it replaces this screen in content_frame with enter/exit and
            // pop animations and adds the change to the back stack, so Back returns here.
            btnPesquisaBasica = (ImageView) rootView.findViewById(R.id.imageView2);
            btnPesquisaBasica.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    Fragment fragment = FragmentDesaparecidosPesquisaBasica.newInstance((MainActivity) getActivity());
                    fragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                            .replace(R.id.content_frame, fragment)
                            .addToBackStack(null)
                            .commit();
                }
            });
            
            btnPesquisaAvancada = (ImageView) rootView.findViewById(R.id.imgPesquisaAvancada);
            btnPesquisaAvancada.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    Fragment fragment = FragmentDesaparecidosPesquisaAvancada.newInstance((MainActivity) getActivity());
                    fragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                            .replace(R.id.content_frame, fragment)
                            .addToBackStack(null)
                            .commit();
                }
            });
            
            btnHistorico = (ImageView) rootView.findViewById(R.id.imgHistorico);
            btnHistorico.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    Fragment fragment = FragmentDesaparecidosHistorico.newInstance((MainActivity) getActivity());
                    fragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                            .replace(R.id.content_frame, fragment)
                            .addToBackStack(null)
                            .commit();
                }
            });
            btnCompartilhar = (ImageView) rootView.findViewById(R.id.imgShare);
            btnCompartilhar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    compartilharConsulta();
                }
            });

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return rootView;
    }

    private void compartilharConsulta() {
        //salva uma captura da tela no SdCard e compartilha
        scrollView.post(new Runnable() {
            @Override
            public void run() {

                //volta para o topo da pagina
                scrollView.scrollTo(0, 0);

                // The decor view covers the whole window, so the capture includes the activity
                // header as well as this fragment.
                View view = getActivity().getWindow().getDecorView();

                //pega o estado da storage do dispositivo
                String state = Environment.getExternalStorageState();
                File picFile = null;

                //verifica se tem sdcard montado
                if (Environment.MEDIA_MOUNTED.equals(state)) {

                    File picDir = new File(Environment.getExternalStorageDirectory() + "/sc_screenshots");
                    if (!picDir.exists()) {
                        // The result of mkdir is not checked. If the folder still does not exist,
                        // createNewFile below throws and the catch shows the error dialog.
                        picDir.mkdir();
                    }
                    view.setDrawingCacheEnabled(true);
                    view.buildDrawingCache(true);
                    Bitmap bitmap = view.getDrawingCache();

                    // The name includes the current time in milliseconds, so each share writes a
                    // new file instead of overwriting an earlier one.
                    String fileName = "consulta_desaparecido_" + new Date().getTime() + ".jpg";
                    picFile = new File(picDir + "/" + fileName);
                    try {
                        picFile.createNewFile();
                        FileOutputStream picOut = new FileOutputStream(picFile);
                        try {
                            // Keeps the top part of the capture, 1/1.2 of its height, truncated to
                            // an int. For example, a height of 1920 keeps 1600 rows and drops the
                            // bottom 320, and a height of 1000 keeps 833.
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), (int) (bitmap.getHeight() / 1.2));
                            // JPEG at quality 100. The stream is closed in the finally block even
                            // if cropping or compressing throws.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, picOut);
                        } finally {
                            picOut.close();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                        picFile = null;
                        DialogUtils.showAlertError(getActivity(), "Erro ao compartilhar consulta, tente novamente mais tarde.", null);
                    }

                    // Frees the window's drawing cache whether the write succeeded or failed.
                    view.destroyDrawingCache();
                }else{
                    DialogUtils.showAlertError(getActivity(), "Erro ao compartilhar consulta, tente novamente mais tarde.", null);
                }

                // picFile is cleared when the write fails, so the chooser opens only for a written
                // screenshot; both failures show an error.
                if(picFile!=null) {
                    //abre o seletor para compartilhar a imagem
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("image/jpeg");
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picFile));
                    // Shares the saved file through a file URI, with the chooser titled
                    // "Compartilhar via".
                    startActivityForResult(Intent.createChooser(sharingIntent, "Compartilhar via"), 1);
                }

            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These header views belong to the activity layout and are shared by the screens, so each
        // fragment sets its own title, subtitle and back actions here.
        TextView txtHeader = (TextView) getActivity().findViewById(R.id.txtHeader);
        TextView txtInfo = (TextView) getActivity().findViewById(R.id.txtInfo);
        ImageView imgBtnVoltar = (ImageView) getActivity().findViewById(R.id.btnVoltar);
        ImageView imgLogoHeader = (ImageView) getActivity().findViewById(R.id.imgLogoHeader);

        txtHeader.setText("Desaparecidos");
        txtInfo.setText("Ministério da Justiça");

        // The slide-in animation plays only when the back icon was hidden, so moving between
        // screens that already show it does not replay it.
        if (imgBtnVoltar.getVisibility() == View.GONE) {
            imgBtnVoltar.setVisibility(View.VISIBLE);
            Animation inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_field);
            imgBtnVoltar.startAnimation(inAnimation);
        }

        // Both the back icon and the header logo do the same thing as the system Back key.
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

        // The first photo and the arrow states are set only when there is at least one photo.
        // Otherwise the arrows keep their visibility from the layout.
        if (fotos!=null && fotos.length() > 0) {
            carregarFoto();
            verificarBotoesProximoAnterior();
        }

        MainApplication.tracker.setScreenName(FragmentDesaparecidosPesquisaDetalhe.class.getName());
        MainApplication.tracker.send(new HitBuilders.AppViewBuilder().build());
    }



    /**
     * The next arrow shows while a photo exists after posFoto, and the previous arrow shows while
     * posFoto is above 0. With 3 photos, position 0 shows only next and position 2 shows only
     * previous, since 3 > 3 is false. With one photo both arrows are hidden.
     */
    private void verificarBotoesProximoAnterior(){
        if(fotos.length()>posFoto+1){
            btnFotoProxima.setVisibility(View.VISIBLE);
        }else{
            btnFotoProxima.setVisibility(View.INVISIBLE);
        }

        if(posFoto>0){
            btnFotoAnterior.setVisibility(View.VISIBLE);
        }else{
            btnFotoAnterior.setVisibility(View.INVISIBLE);
        }
    }

    private void proximaFoto(){
        // The index changes before the load and before the arrow check, because both of them read
        // the new posFoto.
        posFoto++;
        carregarFoto();

        verificarBotoesProximoAnterior();
    }

    private void fotoAnterior(){
        posFoto--;
        carregarFoto();

        verificarBotoesProximoAnterior();
    }

    /**
     * Loads the current entry's "nomeArquivo" from Constants.SERVICO_IMAGEMS plus "/" into
     * imgFoto. The loading panel is hidden on success and on error. If the entry has no file name,
     * the JSONException is only logged and the panel stays.
     */
    private void carregarFoto(){
        try {
            String foto = fotos.getJSONObject(posFoto).getString("nomeArquivo");
            Picasso.with(getActivity())
                .load(Constants.SERVICO_IMAGEMS + "/" + foto)
                .into(imgFoto, new Callback() {
                    @Override
                    public void onSuccess() {
                        pnlCarregandoFoto.setVisibility(View.GONE);
                        // The full-screen viewer is attached only after a successful load, so a
                        // photo that failed to load cannot be opened.
                        imgFoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());

                                LayoutInflater inflater = getActivity().getLayoutInflater();
                                View view = inflater.inflate(R.layout.dialog_foto, null);

                                final ImageView img =  (ImageView) view.findViewById(R.id.imgGrande);
                                // Shows a copy of imgFoto's cached bitmap in the dialog instead of
                                // the cache bitmap itself.
                                img.setImageBitmap(Bitmap.createBitmap(imgFoto.getDrawingCache()));

                                builderSingle.setView(view);

                                // The view is shown through a full-screen, title-less black
                                // Dialog.
                                final Dialog d = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                                d.setContentView(view);

                                d.getWindow().setWindowAnimations(R.style.dialog_animation_fade);

                                d.show();

                                DisplayMetrics displayMetrics = new DisplayMetrics();
                                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                                // After the dialog is shown, the image is sized to the display's
                                // full pixel width and height.
                                FrameLayout.LayoutParams parms2 = new FrameLayout.LayoutParams(displayMetrics.widthPixels, displayMetrics.heightPixels);

                                img.setLayoutParams(parms2);

                                // Tapping either the background or the image closes the viewer.
                                view.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        d.hide();
                                        d.dismiss();
                                    }
                                });

                                img.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        d.hide();
                                        d.dismiss();
                                    }
                                });
                            }
                        });
                    }
                    @Override
                    public void onError() {
                        pnlCarregandoFoto.setVisibility(View.GONE);
                    }
                });
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
