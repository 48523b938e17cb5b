/*
 * Sets, once per process in onCreate, the static application context and the analytics tracker
 * that screens such as the menu read; both stay null until onCreate has run.
 */
package br.gov.zentador.cidadao.android;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds the application context and the analytics tracker for the whole app.
 */
public class MainApplication extends Application {

  private static Context context;

  public static Tracker tracker;

  @Override
  public void onCreate() {
    super.onCreate();
    context = getApplicationContext();
    tracker = GoogleAnalytics.getInstance(this).newTracker("zentador-cidadao");
  }

  public static Context getAppContext() {
    return context;
  }
}
