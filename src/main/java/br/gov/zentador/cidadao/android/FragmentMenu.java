/*
 * Main menu screen whose four buttons each put a different search or poll screen into the
 * activity's content frame, keeping the menu on the back stack. The activity comes from
 * newInstance and is refreshed from getActivity() on every resume, and the new screens receive
 * that refreshed value. Each resume also marks the menu as the active fragment, calls limparMenus
 * and sends a screen view to the shared analytics tracker.
 */
package br.gov.zentador.cidadao.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;

/**
 * Menu principal: abre as consultas de veículos, mandados, desaparecidos e a enquete Conseg.
 */
public class FragmentMenu extends Fragment {

  private MainActivity mainActivity;

  /**
   * The activity is stored only in a field, not in the empty arguments Bundle, so a copy rebuilt
   * by the system holds null here until onResume runs.
   */
  public static FragmentMenu newInstance(MainActivity mainActivity) {
    FragmentMenu fragment = new FragmentMenu();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    fragment.mainActivity = mainActivity;
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_menu, container, false);

    // criar() runs inside onClick, so each screen gets the activity held at tap time, not the one
    // held when the view was made.
    rootView.findViewById(R.id.btnMenuVeiculos).setOnClickListener(new AbrirTela() {
      Fragment criar() { return FragmentConsulta.newInstance(mainActivity); }
    });
    rootView.findViewById(R.id.btnMenuMandados).setOnClickListener(new AbrirTela() {
      Fragment criar() { return FragmentMandadoPesquisaBasica.newInstance(mainActivity); }
    });
    rootView.findViewById(R.id.btnMenuDesaparecidos).setOnClickListener(new AbrirTela() {
      Fragment criar() { return FragmentDesaparecidosPesquisaBasica.newInstance(mainActivity); }
    });
    rootView.findViewById(R.id.btnMenuConseg).setOnClickListener(new AbrirTela() {
      Fragment criar() { return FragmentConsegParticipe.newInstance(mainActivity); }
    });

    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    // A menu recreated by the system was not made by newInstance.
    mainActivity = (MainActivity) getActivity();
    mainActivity.setFragmentAtivo(this);
    mainActivity.limparMenus();

    MainApplication.tracker.setScreenName(FragmentMenu.class.getName());
    MainApplication.tracker.send(new HitBuilders.AppViewBuilder().build());
  }

  /**
   * replace plus addToBackStack(null) lets Back pop the new screen and show the menu again with
   * the pop animations.
   */
  private abstract class AbrirTela implements View.OnClickListener {

    abstract Fragment criar();

    @Override
    public void onClick(View v) {
      //Animacao da troca de tela
      getActivity().getSupportFragmentManager().beginTransaction()
          .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
          .replace(R.id.content_frame, criar())
          .addToBackStack(null)
          .commit();
    }
  }
}
