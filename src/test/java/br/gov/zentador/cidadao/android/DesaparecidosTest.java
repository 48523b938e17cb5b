/*
 * Robolectric tests of the missing-persons flow. Before each test the app is started and its
 * missing-persons menu is opened. The tests cover the name search with paging, the detail screen's
 * photo gallery and the photo dialog, history rows kept in the SQLite table
 * historico_desaparecido, sharing, the advanced search, and the alerts. They also check that
 * history rows are rebuilt when a row view is recycled, that rotation keeps the app running, and
 * that the integrated-states bars expand and collapse. The private helpers read the field main, so
 * after each recreate they act on the new activity.
 */
package br.gov.zentador.cidadao.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.gov.zentador.cidadao.android.sqlite.DatabaseHelper;
import br.gov.zentador.cidadao.standin.StandInServers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DesaparecidosTest {

    /**
     * Reassigned from recreate() in the rotation tests, because a recreated activity is a new
     * instance and views found through the old one would be stale.
     */
    private MainActivity main;

    @Before
    public void abrirPesquisa() throws Exception {
        main = AppStartTest.start();
        AppStartTest.click(main, R.id.btnMenuDesaparecidos);
    }

    private String texto(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void escrever(int id, String texto) {
        ((EditText) main.findViewById(id)).setText(texto);
    }

    /**
     * Awaits the given screen, then returns whatever adapter listView holds at that moment, which
     * on the history screen can still be null.
     */
    private ListAdapter aguardarTela(Class<? extends Fragment> tela) throws Exception {
        AppStartTest.awaitScreen(main, tela);
        return ((ListView) main.findViewById(R.id.listView)).getAdapter();
    }

    /**
     * Rows are counted from 0 in list order, and a tap must end on the detail screen.
     */
    private void tocarLinha(int linha) throws Exception {
        AppStartTest.tapRow(main, linha);
        AppStartTest.awaitScreen(main, FragmentDesaparecidosPesquisaDetalhe.class);
    }

    @Test
    public void searchPagesDetailPhotosHistoryAndShare() throws Exception {
        // A lowercase name is typed, and the checks on the last desaparecidos request below expect
        // it to be sent uppercased as SILVA.
        escrever(R.id.editText, "silva");
        main.findViewById(R.id.imageView).performClick();
        ListAdapter resultado = aguardarTela(FragmentDesaparecidosPesquisaResultado.class);
        assertTrue(StandInServers.ultimo("desaparecidos").contains("\"nome\":\"SILVA\""));
        // The first page holds 11 rows, positions 0 to 10.
        assertEquals(11, resultado.getCount());
        // Rendering the last row, position 10, is what this test relies on to fetch the next page,
        // so the count must then grow past 12.
        resultado.getView(10, null, (ListView) main.findViewById(R.id.listView));
        AppStartTest.await(() -> resultado.getCount() > 12);
        // The follow-up page request must carry the same name criterion as the first one.
        assertTrue(StandInServers.ultimo("desaparecidos").contains("\"nome\":\"SILVA\""));
        // Position 11 is the first row of the second page.
        assertEquals("LEANDRO DA SILVA", ((JSONObject) resultado.getItem(11)).getString("nome"));

        // Row 2 is the record with id 102, as the history check below confirms.
        tocarLinha(2);
        assertEquals("CARLA DA SILVA", texto(R.id.txNome));
        assertEquals("14 ANOS", texto(R.id.txIdade));
        assertEquals("(27) 99910-0002", texto(R.id.txTelefoneContato));
        assertEquals("JOINVILLE - SC", texto(R.id.txMunicipio));
        ImageView foto = (ImageView) main.findViewById(R.id.imgFoto);
        // The photo loads asynchronously, so both the drawable and the hidden loading panel are
        // awaited before the gallery buttons are checked.
        AppStartTest.await(() -> foto.getDrawable() != null && main.findViewById(R.id.pnlCarregandoFoto).getVisibility() == View.GONE);
        // On the first photo there is no previous one, so that button is INVISIBLE rather than
        // GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btnFotoAnterior).getVisibility());
        foto.performClick();
        // Tapping the photo opens a dialog whose large image must already hold a drawable.
        ImageView grande = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imgGrande);
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && grande.getDrawable() != null);
        grande.performClick();
        // With this data, two next clicks from the first photo reach the last one, where next
        // hides; one previous click makes it visible again.
        main.findViewById(R.id.btnFotoProxima).performClick();
        main.findViewById(R.id.btnFotoProxima).performClick();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btnFotoProxima).getVisibility());
        main.findViewById(R.id.btnFotoAnterior).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnFotoProxima).getVisibility());

        // Only opening the detail saved this row, so moveToFirst must find it and its JSON must
        // nest the person under desaparecido with id 102.
        Cursor salvo = DatabaseHelper.getInstance(main).query("SELECT json_string FROM historico_desaparecido", null);
        assertTrue(salvo.moveToFirst());
        assertEquals(102, new JSONObject(salvo.getString(0)).getJSONObject("desaparecido").getInt("id"));
        salvo.close();

        AppStartTest.assertSharesJpeg(main, R.id.imgShare);

        AppStartTest.click(main, R.id.imgHistorico);
        ListAdapter historico = aguardarTela(FragmentDesaparecidosHistorico.class);
        // The history adapter may be set after the screen appears, so the test waits for it and
        // reads it again instead of using historico.
        AppStartTest.await(() -> ((ListView) main.findViewById(R.id.listView)).getAdapter() != null);
        assertEquals(1, ((ListView) main.findViewById(R.id.listView)).getAdapter().getCount());
        // The history holds only the record opened above, and tapping it must reopen the same
        // person.
        tocarLinha(0);
        assertEquals("CARLA DA SILVA", texto(R.id.txNome));
    }

    @Test
    public void advancedSearchByStateMunicipalityAndAge() throws Exception {
        // On the advanced screen the municipality field appears only after a state is picked,
        // hence the wait.
        AppStartTest.click(main, R.id.imageView3);
        ((Spinner) main.findViewById(R.id.spinner)).setSelection(2);
        AutoCompleteTextView municipio = (AutoCompleteTextView) main.findViewById(R.id.autoCompleteTextView);
        AppStartTest.await(() -> municipio.getVisibility() == View.VISIBLE);
        // Adapter items may carry surrounding spaces, so the comparison trims them, while the
        // untrimmed item text is what gets entered.
        assertEquals("JOINVILLE", municipio.getAdapter().getItem(1).toString().trim());
        municipio.setText(municipio.getAdapter().getItem(1).toString());
        escrever(R.id.editText, "silva");
        // Ages 30 and 35 bound the search; the birth date below is 32 years and 30 days back, so
        // the age is 32, inside the range.
        escrever(R.id.editText2, "30");
        escrever(R.id.editText3, "35");
        LocalDate nascimento = LocalDate.now().minusYears(32).minusDays(30);
        EditText data = (EditText) main.findViewById(R.id.editText7);
        // The date is appended one character at a time, as typing would enter it, rather than set
        // in one go.
        for (char c : nascimento.format(DateTimeFormatter.ofPattern("ddMMyyyy")).toCharArray()) {
            data.append(String.valueOf(c));
        }
        main.findViewById(R.id.btn_pesq_pes).performClick();
        ListAdapter resultado = aguardarTela(FragmentDesaparecidosPesquisaResultado.class);
        assertEquals(1, resultado.getCount());
        assertEquals("IRENE DA SILVA", ((JSONObject) resultado.getItem(0)).getString("nome"));
        // Typed as ddMMyyyy, the date must reach the request as LocalDate.toString gives it,
        // yyyy-MM-dd.
        assertTrue(StandInServers.ultimo("desaparecidos").contains("\"dataNascimento\":\"" + nascimento + "\""));
    }

    @Test
    public void emptyNamesAndNoMatchShowTheirAlerts() throws Exception {
        main.findViewById(R.id.imageView).performClick();
        assertEquals("É obrigatório o preenchimento do Nome ou Nome da Mãe", AppStartTest.alert());
        // Clears the record of the first alert so that the next check cannot read it again.
        ShadowAlertDialog.reset();
        // One name field is enough to pass the required-field check, and this value matches no
        // one.
        escrever(R.id.editText2, "ninguem");
        main.findViewById(R.id.imageView).performClick();
        assertEquals("Nenhum resultado encontrado", AppStartTest.alert());
    }

    /** Saves a history row as the detail screen does, the person given as JSON fields. */
    private void salvarNoHistorico(int id, String campos) {
        ContentValues linha = new ContentValues();
        linha.put("id_desaparecido", id);
        // campos must be JSON members without braces; for id 999 the row text becomes
        // {"desaparecido":{"id":999,...},"idLog":1}.
        linha.put("json_string", "{\"desaparecido\":{\"id\":" + id + "," + campos + "},\"idLog\":1}");
        DatabaseHelper.getInstance(main).insert("historico_desaparecido", null, linha);
    }

    @Test
    public void unknownPersonInHistoryShowsTheMaintenanceAlert() throws Exception {
        // Id 999 is not known to the server, so opening it from history must end in the
        // maintenance alert rather than a detail screen.
        salvarNoHistorico(999, "\"nome\":\"X\",\"nomeMae\":\"Y\","
                + "\"dataNascimento\":\"2000-01-01\",\"municipio\":\"SERRA\",\"ufMunicipio\":\"ES\"");
        AppStartTest.click(main, R.id.imageView2);
        AppStartTest.await(() -> ((ListView) main.findViewById(R.id.listView)).getAdapter() != null);
        AppStartTest.tapRow(main, 0);
        assertEquals("Sistema em manutenção. Tente novamente mais tarde.", AppStartTest.alert());
    }

    @Test
    public void aRecycledHistoryRowKeepsNothingOfThePersonBefore() throws Exception {
        // Record 998 has no nomeMae and a date in dd/MM/yyyy form, unlike the yyyy-MM-dd date of
        // 999.
        salvarNoHistorico(998, "\"nome\":\"SEM MAE\",\"dataNascimento\":\"31/12/2000\",\"municipio\":\"SERRA\",\"ufMunicipio\":\"ES\"");
        salvarNoHistorico(999, "\"nome\":\"X\",\"nomeMae\":\"Y\","
                + "\"dataNascimento\":\"2000-01-01\",\"municipio\":\"SERRA\",\"ufMunicipio\":\"ES\"");
        AppStartTest.click(main, R.id.imageView2);
        AppStartTest.await(() -> ((ListView) main.findViewById(R.id.listView)).getAdapter() != null);
        ListView lista = (ListView) main.findViewById(R.id.listView);
        // Position 0 is the 999 row, inserted last, and its ISO date is shown as 01/01/2000.
        View linha = lista.getAdapter().getView(0, null, lista);
        assertEquals("01/01/2000", ((TextView) linha.findViewById(R.id.txDataNascimento)).getText().toString());
        // Passing the row as convertView must return the same view object, filled now for 998.
        assertTrue(linha == lista.getAdapter().getView(1, linha, lista));
        assertEquals("SEM MAE", ((TextView) linha.findViewById(R.id.txNome)).getText().toString());
        // The missing mother's name and the dd/MM/yyyy date must both show "-", leaving nothing
        // from the 999 row.
        assertEquals("-", ((TextView) linha.findViewById(R.id.txNomeMae)).getText().toString());
        assertEquals("-", ((TextView) linha.findViewById(R.id.txDataNascimento)).getText().toString());
    }

    @Test
    public void rotatingDuringAndAfterTheSearchKeepsTheAppRunning() throws Exception {
        escrever(R.id.editText, "silva");
        main.findViewById(R.id.imageView).performClick();
        // Rotating while the search is still running must close its dialog and land on the menu
        // instead of crashing.
        main = AppStartTest.controller.recreate().get();
        AppStartTest.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppStartTest.shown(main) instanceof FragmentMenu);

        AppStartTest.click(main, R.id.btnMenuDesaparecidos);
        escrever(R.id.editText, "silva");
        main.findViewById(R.id.imageView).performClick();
        aguardarTela(FragmentDesaparecidosPesquisaResultado.class);
        // A rotation on the result screen also goes back to the menu.
        main = AppStartTest.controller.recreate().get();
        AppStartTest.await(() -> AppStartTest.shown(main) instanceof FragmentMenu);
    }

    @Test
    public void aRecordShownAgainAfterARotationKeepsItsData() throws Exception {
        escrever(R.id.editText, "silva");
        main.findViewById(R.id.imageView).performClick();
        aguardarTela(FragmentDesaparecidosPesquisaResultado.class);
        tocarLinha(2);
        AppStartTest.click(main, R.id.imgHistorico);
        // The rotation happens on the history screen, and Back must then return to the detail with
        // its fields filled again.
        main = AppStartTest.controller.recreate().get();
        main.onBackPressed();
        AppStartTest.awaitScreen(main, FragmentDesaparecidosPesquisaDetalhe.class);
        assertEquals("CARLA DA SILVA", texto(R.id.txNome));
    }

    @Test
    public void integratedStatesBarsExpandAndCollapse() throws Exception {
        AppStartTest.click(main, R.id.imgEstadosIntegrados);
        View barra = main.findViewById(R.id.barraExternaSC);
        // Each tap toggles the SC inner bar and its arrow; the ES bar, never tapped, stays
        // collapsed.
        barra.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.barraInternaSC).getVisibility());
        assertEquals(R.drawable.seta_acima, shadowOf(((ImageView) main.findViewById(R.id.setaSC)).getDrawable()).getCreatedFromResId());
        barra.performClick();
        assertEquals(View.GONE, main.findViewById(R.id.barraInternaSC).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.barraInternaES).getVisibility());
    }
}
