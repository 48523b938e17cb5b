package br.gov.zentador.cidadao.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Spinner;

import br.gov.zentador.cidadao.standin.StandInServers;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsegTest {

    @Test
    public void answersReachTheServiceAndTheLockRefusesASecondTry() throws Exception {
        MainActivity main = AppStartTest.start();
        AppStartTest.click(main, R.id.btnMenuConseg);
        assertEquals("file:///android_asset/conseg.html",
                shadowOf((WebView) main.findViewById(R.id.textoParticipe4)).getLastLoadedUrl());

        AppStartTest.click(main, R.id.imgBtnParticipar);
        main.findViewById(R.id.radio_conseg_q1_r3).performClick();
        AppStartTest.click(main, R.id.imgBtnNext);
        main.findViewById(R.id.radio_conseg_q2_r8).performClick();
        AppStartTest.click(main, R.id.imgBtnNext);
        main.findViewById(R.id.radio_conseg_q3_r14).performClick();
        AppStartTest.click(main, R.id.imgBtnNext);
        ((Spinner) main.findViewById(R.id.spinner2)).setSelection(24);
        assertTrue(AppStartTest.click(main, R.id.imgBtnFinalizar) instanceof FragmentConsegFinalizar);

        assertEquals("lock=true\n1=3\n2=8\n3=14\nuf=SC",
                new String(Files.readAllBytes(new File(main.getFilesDir(), "conseg.cfg").toPath()), "UTF-8"));
        AppStartTest.await(() -> {
            try {
                return StandInServers.ultimo("quizz") != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        JSONArray recebidas = new JSONArray(StandInServers.ultimo("quizz"));
        JSONObject recebida = recebidas.getJSONObject(recebidas.length() - 1);
        assertEquals("SC", recebida.getString("state"));
        assertEquals(3, recebida.getInt("question01"));
        assertEquals(8, recebida.getInt("question02"));
        assertEquals(14, recebida.getInt("question03"));

        main.onBackPressed();
        assertTrue(AppStartTest.shown(main) instanceof FragmentConsegFinalizar);
        main.findViewById(R.id.imgBtnConseg).performClick();
        Intent navegador = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navegador.getAction());
        assertEquals("http://conseg.mj.gov.br", navegador.getDataString());
        AppStartTest.await(() -> AppStartTest.shown(main) instanceof FragmentMenu);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

        AppStartTest.click(main, R.id.btnMenuConseg);
        AppStartTest.click(main, R.id.imgBtnParticipar);
        assertTrue(AppStartTest.shown(main) instanceof FragmentConsegParticipe);
        assertEquals("Este telefone já foi utilizado para responder esta Enquete.", AppStartTest.alert());
    }
}
