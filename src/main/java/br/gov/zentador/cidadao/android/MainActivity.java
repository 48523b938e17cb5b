/*
 * Hosts the app's screens in content_frame under a custom title bar, starting with FragmentMenu.
 * While it runs, it writes GPS fixes into the static latitude and longitude. It also stores
 * questionnaire answers from radio-button clicks in quizz under keys "1", "2" and "3". Fragments
 * register through setFragmentAtivo, and limparMenus resets the shared header. Back is ignored
 * while FragmentConsegFinalizar is shown.
 */
package br.gov.zentador.cidadao.android;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {

  /**
   * locationListener writes each location fix into these static fields; they stay 0.0 until a
   * fix arrives.
   */
  public static double latitude = 0.0;
  public static double  longitude = 0.0;
  /**
   * Questionnaire answers keyed by question number; each click overwrites that question's previous
   * value.
   */
  public JSONObject quizz;

  /**
   * Only position changes are used; status and provider events are ignored.
   */
  private LocationListener locationListener = new LocationListener(){
    public void onLocationChanged(Location location) {
      latitude = location.getLatitude();
      longitude = location.getLongitude();
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {}
    public void onProviderEnabled(String provider) {}
    public void onProviderDisabled(String provider) {}
  };

  private LocationManager locationManager;
  private Fragment fragmentAtivo;

  ImageView imgBtnVoltar;
  ImageView imgLogoHeader;
  ImageView imgRodape;

  TextView txtHeader;
  TextView txtInfo;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Header
    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    setContentView(R.layout.activity_main);
    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.header_layout);

    // Mapeamento de imagens/textos do Header
    imgRodape = (ImageView) findViewById(R.id.imgRodape);
    txtHeader = (TextView) findViewById(R.id.txtHeader);
    imgBtnVoltar= (ImageView) findViewById(R.id.btnVoltar);
    imgLogoHeader = (ImageView) findViewById(R.id.imgLogoHeader);
    txtInfo = (TextView) findViewById(R.id.txtInfo);

    // Inicializar quizz
    quizz = new JSONObject();

    locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
    // A minimum time of 0 and a distance of 0 ask for every GPS update the provider delivers.
    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);

    // Alocação do FragmentMenu
    FragmentManager fragmentManager = getSupportFragmentManager();
    Fragment fragment = FragmentMenu.newInstance(this);
    // The menu is added without a back stack entry, so back from the menu goes to the default
    // activity handling.
    fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // The settings item is consumed without doing anything.
    if (id == R.id.action_settings) {
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Resets the header that screens set up. The back button plays its exit animation and is hidden
   * when it ends; the logo loses its click listener and both header texts are cleared.
   */
  public void limparMenus() {
    Animation inAnimation = AnimationUtils.loadAnimation(this, R.anim.exit_field);

    inAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {}

      @Override
      public void onAnimationEnd(Animation animation) {
        // Ação exercida quando a animação termina
        imgBtnVoltar.setVisibility(View.GONE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {}
    });

    imgBtnVoltar.startAnimation(inAnimation);
    imgLogoHeader.setOnClickListener(null);


    txtHeader.setText("");
    txtInfo.setText("");
  }

  public void setFragmentAtivo(Fragment fragmentAtivo) {
    this.fragmentAtivo = fragmentAtivo;
  }

  /**
   * These lifecycle overrides only call through to the superclass.
   */
  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  public void onBackPressed() {

    FragmentManager fragmentManager = getSupportFragmentManager();
    List<Fragment> fragments = fragmentManager.getFragments();

    // Back is ignored while the fragment shown in content_frame is FragmentConsegFinalizar;
    // everywhere else the default back handling runs.
    if(fragments.size() > 0){
      Fragment ultimo = fragmentManager.findFragmentById(R.id.content_frame);

      if(ultimo instanceof FragmentConsegFinalizar){
        // Não fazer nada
      } else {
        super.onBackPressed();
      }
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Maps the clicked button's id to an answer from "1" to "6" and stores it under "1". An
   * unchecked button stores an empty string, and an unknown id stores "6". For example, checking
   * radio_conseg_q1_r3 makes quizz {"1":"3"}. The view must be a RadioButton because of the cast.
   */
  public void onRadioButtonClickedQ1(View view) {
    // Is the button now checked?
    boolean checked = ((RadioButton) view).isChecked();
    StringBuilder answer = new StringBuilder();
    
    // Check which radio button was clicked
    switch(view.getId()) {
        case R.id.radio_conseg_q1_r1:
            if (checked) {
            	answer.append("1");
            }
            break;
        case R.id.radio_conseg_q1_r2:
            if (checked) {
            	answer.append("2");
            }
            break;
        case R.id.radio_conseg_q1_r3:
            if (checked) {
            	answer.append("3");
            }
            break;
        case R.id.radio_conseg_q1_r4:
            if (checked) {
            	answer.append("4");
            }
            break;
        case R.id.radio_conseg_q1_r5:
            if (checked) {
            	answer.append("5");
            }
            break;
        case R.id.radio_conseg_q1_r6:
            if (checked) {
            	answer.append("6");
            }
            break;
        default:
        	answer.append("6");
    }
    
    // A JSONException from put is swallowed, and the question keeps its earlier answer.
    try {
		quizz.put("1", answer.toString());
	} catch (JSONException e) {		
	}
  }
  
  /**
   * Same scheme for question 2, with answers "7" to "11" stored under "2"; an unknown id stores
   * "11".
   */
  public void onRadioButtonClickedQ2(View view) {
	    // Is the button now checked?
	    boolean checked = ((RadioButton) view).isChecked();
	    StringBuilder answer = new StringBuilder();
	    
	    // Check which radio button was clicked
	    switch(view.getId()) {
	        case R.id.radio_conseg_q2_r7:
	            if (checked) {
	            	answer.append("7");
	            }
	            break;
	        case R.id.radio_conseg_q2_r8:
	            if (checked) {
	            	answer.append("8");
	            }
	            break;
	        case R.id.radio_conseg_q2_r9:
	            if (checked) {
	            	answer.append("9");
	            }
	            break;
	        case R.id.radio_conseg_q2_r10:
	            if (checked) {
	            	answer.append("10");
	            }
	            break;
	        case R.id.radio_conseg_q2_r11:
	            if (checked) {
	            	answer.append("11");
	            }
	            break;
	        default:
	        	answer.append("11");
	    }
	    
	    try {
			quizz.put("2", answer.toString());
		} catch (JSONException e) {}
	  }
  
  /**
   * Same scheme for question 3, with answers "12" to "15" stored under "3"; an unknown id stores
   * "15".
   */
  public void onRadioButtonClickedQ3(View view) {
	    // Is the button now checked?
	    boolean checked = ((RadioButton) view).isChecked();
	    StringBuilder answer = new StringBuilder();
	    
	    // Check which radio button was clicked
	    switch(view.getId()) {
	        case R.id.radio_conseg_q3_r12:
	            if (checked) {
	            	answer.append("12");
	            }
	            break;
	        case R.id.radio_conseg_q3_r13:
	            if (checked) {
	            	answer.append("13");
	            }
	            break;
	        case R.id.radio_conseg_q3_r14:
	            if (checked) {
	            	answer.append("14");
	            }
	            break;
	        case R.id.radio_conseg_q3_r15:
	            if (checked) {
	            	answer.append("15");
	            }
	            break;
	        default:
	        	answer.append("15");
	    }
	    
	    try {
			quizz.put("3", answer.toString());
		} catch (JSONException e) {}
	  }
  
}
