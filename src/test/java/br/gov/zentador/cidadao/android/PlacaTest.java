/*
 * Robolectric tests of the vehicle plate lookup. Before each test the lookup screen is opened and
 * a captcha is loaded. consultar fills the plate's letters, numbers and captcha and taps search.
 * situacao reads the saved status of a plate, written as letters-dash-numbers, from the SQLite
 * table historico_placa. The tests cover stolen and clear plates with location sent in the
 * request, the coloured history dialog, alerts for unknown plates and wrong captchas, input
 * refused before any request, and sharing.
 */
package br.gov.zentador.cidadao.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.gov.zentador.cidadao.android.sqlite.DatabaseHelper;
import br.gov.zentador.cidadao.standin.StandInServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlacaTest {

    private MainActivity main;

    @Before
    public void abrirConsulta() throws Exception {
        main = AppStartTest.start();
        AppStartTest.click(main, R.id.btnMenuVeiculos);
        // A lookup needs a captcha, so every test waits until its image is visible.
        AppStartTest.await(() -> main.findViewById(R.id.imgCaptcha).getVisibility() == View.VISIBLE);
    }

    private void consultar(String letras, String numeros, String captcha) throws Exception {
        ((EditText) main.findViewById(R.id.txPlacaLetra)).setText(letras);
        ((EditText) main.findViewById(R.id.txPlacaNumero)).setText(numeros);
        ((EditText) main.findViewById(R.id.txCaptcha)).setText(captcha);
        main.findViewById(R.id.imgBtnConsultar).performClick();
    }

    private String situacao(String placa) {
        Cursor c = DatabaseHelper.getInstance(main).query("SELECT situacao FROM historico_placa WHERE placa = ?", new String[] {placa});
        // Fails with the plate in the message when no history row was saved for it.
        assertTrue(placa + " not in historico_placa", c.moveToFirst());
        String situacao = c.getString(0);
        c.close();
        return situacao;
    }

    @Test
    public void stolenPlateIsShownSavedAndListedInHistory() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-20.3155);
        fix.setLongitude(-40.3128);
        // A simulated GPS fix; the test waits until MainActivity.latitude changes from 0.0 before
        // searching, so the fix is in the request.
        shadowOf((LocationManager) main.getSystemService(MainActivity.LOCATION_SERVICE)).simulateLocation(fix);

        AppStartTest.await(() -> MainActivity.latitude != 0.0);
        // The captcha answer is the value StandInServers.ultimo gives for captcha, which the
        // lookup accepts.
        consultar("XYZ", "9876", StandInServers.ultimo("captcha"));
        AppStartTest.await(() -> main.findViewById(R.id.imgBtnVeiculoRoubado).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.msgSeguranca).getVisibility());
        assertEquals("FIAT - 2008/2008 - VERMELHA", ((TextView) main.findViewById(R.id.txMarcaModelo)).getText().toString());
        assertEquals("ARACAJU/SE", ((TextView) main.findViewById(R.id.txMunicipioUF)).getText().toString());
        // A stolen plate is saved with status "1" and a clear one with "0".
        assertEquals("1", situacao("XYZ-9876"));
        String pedido = StandInServers.ultimo("consultar-placa");
        // The location goes in the request as parameters h (latitude) and i (longitude).
        assertTrue(pedido, pedido.contains("h=-20.3155") && pedido.contains("i=-40.3128"));

        // a plate without restriction, then the history: newest first, coloured by status
        main.findViewById(R.id.btnNovaConsulta).performClick();
        // A new lookup loads a fresh captcha, which must appear before the next search.
        AppStartTest.await(() -> main.findViewById(R.id.imgCaptcha).getVisibility() == View.VISIBLE);
        consultar("ABC", "1234", StandInServers.ultimo("captcha"));
        AppStartTest.await(() -> main.findViewById(R.id.imgBtnSituacaoLegal).getVisibility() == View.VISIBLE);
        assertEquals("0", situacao("ABC-1234"));

        main.findViewById(R.id.btnHistorico).performClick();
        AlertDialog historico = ShadowAlertDialog.getLatestAlertDialog();
        TextView primeira = (TextView) historico.getListView().getAdapter().getView(0, null, null);
        TextView segunda = (TextView) historico.getListView().getAdapter().getView(1, null, null);
        // The newest lookup, ABC-1234, comes first, green for the clear status and red for the
        // stolen one at position 1.
        assertEquals("ABC-1234", primeira.getText().toString());
        assertEquals(Color.parseColor("#2CA05A"), primeira.getCurrentTextColor());
        assertEquals(Color.parseColor("#B94646"), segunda.getCurrentTextColor());
        shadowOf(historico).clickOnItem(1);
        // Picking a history item splits its plate back into the letter and number fields.
        assertEquals("XYZ", ((EditText) main.findViewById(R.id.txPlacaLetra)).getText().toString());
        assertEquals("9876", ((EditText) main.findViewById(R.id.txPlacaNumero)).getText().toString());
    }

    @Test
    public void unknownPlateAndWrongCaptchaShowTheirAlerts() throws Exception {
        consultar("AAA", "0000", StandInServers.ultimo("captcha"));
        assertEquals("Veículo não encontrado.", AppStartTest.alert());

        // Clears the first alert so the check below reads only the captcha alert, after waiting
        // for the next captcha to load.
        ShadowAlertDialog.reset();
        AppStartTest.await(() -> main.findViewById(R.id.imgCaptcha).getVisibility() == View.VISIBLE);
        consultar("ABC", "1234", "WRONG");
        assertEquals("Captcha inválido.", AppStartTest.alert());
    }

    @Test
    public void shortPlateAndOfflineAreRefusedBeforeAnyRequest() throws Exception {
        // The last plate request is recorded before the checks, so the final assertion can prove
        // neither attempt sent one.
        String antes = StandInServers.ultimo("consultar-placa");
        // Two letters and three digits are not a valid plate.
        consultar("AB", "123", StandInServers.ultimo("captcha"));
        assertEquals("Por favor, digite uma placa válida e tente novamente.", AppStartTest.alert());

        ShadowAlertDialog.reset();
        // With no active network, a valid plate is refused with the offline alert.
        shadowOf((ConnectivityManager) main.getSystemService(MainActivity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        consultar("ABC", "1234", StandInServers.ultimo("captcha"));
        assertEquals("Sem conexão à Internet.\nVerifique sua configuração de rede e tente novamente.", AppStartTest.alert());
        assertEquals(antes, StandInServers.ultimo("consultar-placa"));
    }

    @Test
    public void emptyHistoryShowsInfo() throws Exception {
        main.findViewById(R.id.btnHistorico).performClick();
        // With no saved plate, the history button shows this alert instead of a list.
        assertEquals("Não existe nenhuma placa no histórico a ser exibida", AppStartTest.alert());
    }

    @Test
    public void sharingAResultWritesTheJpegAndOpensTheChooser() throws Exception {
        consultar("QRS", "5555", StandInServers.ultimo("captcha"));
        // The share button appears only once a result is shown.
        AppStartTest.await(() -> main.findViewById(R.id.btnShare).getVisibility() == View.VISIBLE);
        AppStartTest.assertSharesJpeg(main, R.id.btnShare);
    }
}
