/*
 * Shows the splash layout and posts the city loading to run on the main thread after onCreate
 * returns. When loading ends, the start of MainActivity is scheduled 3000 ms later. A touch on the
 * splash image then cancels that delayed start and posts it at once. initMain opens MainActivity
 * with the enter/exit transition and finishes this activity, so back does not return to it.
 */
package br.gov.zentador.cidadao.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import br.gov.zentador.cidadao.android.utils.Municipios;

/**
 * Tela de abertura: carrega os municípios e abre a MainActivity.
 *
 */
public class Splash extends Activity {
  
  private Handler handlerInit = new Handler();
  
  private Runnable initMain = new Runnable() {
    @Override
    public void run() {
      Intent intent = new Intent(Splash.this, MainActivity.class);
      startActivity(intent);
      Splash.this.overridePendingTransition(R.anim.enter, R.anim.exit);
      Splash.this.finish();
    }      
  };
  
  private Runnable carregarCidades = new Runnable(){
    @Override
    public void run() {
      Municipios.carregarCidades();
      
      ImageView imgSplash = (ImageView) findViewById(R.id.imgSplash);
      
      imgSplash.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          // Removing the pending start before posting keeps a single queued start instead of the
          // delayed one plus an immediate one. Returning false leaves the touch unconsumed.
          handlerInit.removeCallbacks(initMain);
          
          handlerInit.post(initMain);
          
          return false;
        }
      });
      
      handlerInit.postDelayed(initMain, 3000);
      
      
    }
  };
  
 @Override 
 public void onCreate(Bundle icicle) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);
        
        // The touch listener is attached only after the cities finish loading, so a touch cannot
        // skip the loading.
        handlerInit.post(carregarCidades);
        
        super.onCreate(icicle);
 }

 @Override
 protected void onDestroy() {
        // Leaving before the 3 s pass drops the pending start of MainActivity.
        handlerInit.removeCallbacksAndMessages(null);
        super.onDestroy();
 }

}
