/*
 * Poll tests that go through the real screens: responder taps the answers and submits, while
 * recebidas and recebida read the JSON array StandInServers.ultimo("quizz") returns. Each test
 * counts that array before answering and reads only the entry after that count, so earlier answers
 * do not get in the way. The first test also compares the answers with what the app wrote to
 * conseg.cfg.
 */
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

    /** How many answers the poll stand-in has received. */
    private static int recebidas() throws Exception {
        String todas = StandInServers.ultimo("quizz");
        // A null result means nothing has been received yet and counts as 0.
        return todas == null ? 0 : new JSONArray(todas).length();
    }

    /** Waits for the answer received after the first {@code antes} ones. */
    private static JSONObject recebida(int antes) throws Exception {
        AppStartTest.await(() -> {
            // BooleanSupplier cannot throw checked exceptions, so JSON errors are rethrown
            // unchecked.
            try {
                return recebidas() > antes;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Index antes is the first entry added after the count was taken: with 2 earlier answers
        // it is entry 2.
        return new JSONArray(StandInServers.ultimo("quizz")).getJSONObject(antes);
    }

    /** Answers the poll from the menu; a radio id of 0 skips that question. */
    private static void responder(MainActivity main, int... radios) throws Exception {
        AppStartTest.click(main, R.id.btnMenuConseg);
        // The participation page is an asset HTML loaded in a WebView, and it is checked before
        // going on.
        assertEquals("file:///android_asset/conseg.html",
                shadowOf((WebView) main.findViewById(R.id.textoParticipe4)).getLastLoadedUrl());
        AppStartTest.click(main, R.id.imgBtnParticipar);
        for (int radio : radios) {
            if (radio != 0) {
                main.findViewById(radio).performClick();
            }
            // Three radio ids move P01 through P03 onto P04, where the state spinner and the
            // finish button are.
            AppStartTest.click(main, R.id.imgBtnNext);
        }
        ((Spinner) main.findViewById(R.id.spinner2)).setSelection(24);
        // Spinner index 24 is expected to save uf=SC, and finishing must open
        // FragmentConsegFinalizar.
        assertTrue(AppStartTest.click(main, R.id.imgBtnFinalizar) instanceof FragmentConsegFinalizar);
    }

    @Test
    public void answersReachTheServiceAndTheLockRefusesASecondTry() throws Exception {
        MainActivity main = AppStartTest.start();
        // deeper screens opened and closed first, so the fragment list has freed slots
        AppStartTest.click(main, R.id.btnMenuDesaparecidos);
        // The basic search plus three rounds of two screens gives 1 + 3 × 2 = 7, so seven taps of
        // btnVoltar lead back to the menu.
        for (int i = 0; i < 3; i++) {
            AppStartTest.click(main, R.id.imageView3);
            AppStartTest.click(main, R.id.imageView);
        }
        for (int i = 0; i < 7; i++) {
            AppStartTest.click(main, R.id.btnVoltar);
        }
        assertTrue(AppStartTest.shown(main) instanceof FragmentMenu);

        int antes = recebidas();
        responder(main, R.id.radio_conseg_q1_r3, R.id.radio_conseg_q2_r8, R.id.radio_conseg_q3_r14);
        // The saved file records the lock, each answer by question number, and the state.
        assertEquals("lock=true\n1=3\n2=8\n3=14\nuf=SC",
                new String(Files.readAllBytes(new File(main.getFilesDir(), "conseg.cfg").toPath()), "UTF-8"));
        JSONObject recebida = recebida(antes);
        assertEquals("SC", recebida.getString("state"));
        assertEquals(3, recebida.getInt("question01"));
        assertEquals(8, recebida.getInt("question02"));
        assertEquals(14, recebida.getInt("question03"));

        // Back on the finish screen does not leave it.
        main.onBackPressed();
        assertTrue(AppStartTest.shown(main) instanceof FragmentConsegFinalizar);
        main.findViewById(R.id.imgBtnConseg).performClick();
        Intent navegador = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navegador.getAction());
        assertEquals("http://conseg.mj.gov.br", navegador.getDataString());
        // After the external link opens, the app returns to the menu on its own with an empty back
        // stack.
        AppStartTest.await(() -> AppStartTest.shown(main) instanceof FragmentMenu);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

        AppStartTest.click(main, R.id.btnMenuConseg);
        AppStartTest.click(main, R.id.imgBtnParticipar);
        assertTrue(AppStartTest.shown(main) instanceof FragmentConsegParticipe);
        // The lock written above stops a second attempt: the participation screen stays and an
        // alert explains why.
        assertEquals("Este telefone já foi utilizado para responder esta Enquete.", AppStartTest.alert());
    }

    @Test
    public void afterARotationAndBackThePollButtonsStillWork() throws Exception {
        AppStartTest.start();
        AppStartTest.click(AppStartTest.controller.get(), R.id.btnMenuConseg);
        AppStartTest.click(AppStartTest.controller.get(), R.id.imgBtnParticipar);
        // recreate() rebuilds the activity and fragments as the system would, so these screens
        // were not made by newInstance.
        MainActivity main = AppStartTest.controller.recreate().get();
        main.onBackPressed();
        assertTrue(AppStartTest.click(main, R.id.imgBtnParticipar) instanceof FragmentConsegP01);

        AppStartTest.click(main, R.id.imgBtnNext);
        AppStartTest.click(main, R.id.imgBtnNext);
        AppStartTest.click(main, R.id.imgBtnNext);
        // Here Finalizar leaves P04 for the finish screen, which is then recreated and popped back
        // to P04.
        AppStartTest.click(main, R.id.imgBtnFinalizar);
        main = AppStartTest.controller.recreate().get();
        main.onBackPressed();
        assertTrue(AppStartTest.click(main, R.id.imgBtnFinalizar) instanceof FragmentConsegFinalizar);
    }

    @Test
    public void aSkippedQuestionIsSentWithItsDefault() throws Exception {
        MainActivity main = AppStartTest.start();
        int antes = recebidas();
        responder(main, R.id.radio_conseg_q1_r3, 0, R.id.radio_conseg_q3_r14);
        JSONObject recebida = recebida(antes);
        assertEquals(3, recebida.getInt("question01"));
        // With no radio tapped on the second page, the service receives 11 for that question.
        assertEquals(11, recebida.getInt("question02"));
        assertEquals(14, recebida.getInt("question03"));
    }
}
