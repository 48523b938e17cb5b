/*
 * Robolectric tests of the arrest-warrant search, run after the warrants menu is opened. pesquisar
 * taps the search button and waits for the result screen, and tocarLinha taps row 0 and waits for
 * the detail. Result and history rows are String arrays, with the warrant number at index 0 and
 * the name at index 1. The tests cover the basic and advanced searches, the detail tabs, history
 * kept in the SQLite table historico, results arriving while the activity is stopped, rotation,
 * the 30-row cap, and the fields shown for a document type.
 */
package br.gov.zentador.cidadao.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentValues;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import br.gov.zentador.cidadao.android.sqlite.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MandadoTest {

    private MainActivity main;

    @Before
    public void abrirPesquisa() throws Exception {
        main = AppStartTest.start();
        // Every test starts on the basic search screen.
        AppStartTest.click(main, R.id.btnMenuMandados);
    }

    private String texto(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void pesquisar() throws Exception {
        main.findViewById(R.id.imageView).performClick();
        AppStartTest.awaitScreen(main, FragmentMandadoPesquisaResultado.class);
    }

    private void tocarLinha() throws Exception {
        AppStartTest.tapRow(main, 0);
        AppStartTest.awaitScreen(main, FragmentDetalhamentoMandado.class);
    }

    @Test
    public void basicSearchDetailAndHistory() throws Exception {
        ((EditText) main.findViewById(R.id.editText)).setText("jose");
        pesquisar();
        ListView lista = (ListView) main.findViewById(R.id.listView);
        // The lowercase query "jose" matches three warrants, and the counter label repeats that
        // number.
        assertEquals(3, lista.getAdapter().getCount());
        assertEquals("3 mandado(s)", texto(R.id.textView2));
        String[] primeira = (String[]) lista.getAdapter().getItem(0);
        // The stored name keeps its accent and case even though the query had neither.
        assertEquals("JOSÉ DA SILVA", primeira[1]);

        tocarLinha();
        // The detail screen builds a tab host with three tabs.
        assertEquals(3, ((TabHost) main.findViewById(R.id.tabHost)).getTabWidget().getTabCount());
        assertEquals("JOSÉ DA SILVA", texto(R.id.textView2));
        // An empty field is shown as "-".
        assertEquals("-", texto(R.id.textView4));
        // The number shown on the detail must be the one from the tapped result row.
        assertEquals(primeira[0], texto(R.id.textView14));
        assertEquals("Aguardando Cumprimento", texto(R.id.textView12));
        assertEquals("Preventiva", texto(R.id.textView26));
        assertEquals("Sim", texto(R.id.textView30));

        // The history screen is checked right after the click, with no wait.
        AppStartTest.click(main, R.id.imageView4);
        assertTrue(AppStartTest.shown(main) instanceof FragmentHistoricoMandado);
        ListView historico = (ListView) main.findViewById(R.id.listView);
        assertEquals(1, historico.getAdapter().getCount());
        // Opening the detail saved exactly one history row, for the same warrant number.
        assertEquals(primeira[0], ((String[]) historico.getAdapter().getItem(0))[0]);
        tocarLinha();
        assertEquals("JOSÉ DA SILVA", texto(R.id.textView2));
    }

    @Test
    public void advancedSearchByProcessNumberAndHeaderBack() throws Exception {
        // imageView2 switches to the advanced form, where the process number is entered.
        AppStartTest.click(main, R.id.imageView2);
        ((EditText) main.findViewById(R.id.editText5)).setText("0001004-04.2014.8.09.0024");
        pesquisar();
        ListView lista = (ListView) main.findViewById(R.id.listView);
        assertEquals(1, lista.getAdapter().getCount());
        // The single match is the process number followed by the suffix .0004.
        assertEquals("0001004-04.2014.8.09.0024.0004", ((String[]) lista.getAdapter().getItem(0))[0]);

        // header back twice: the result screen's listener outlives it
        assertTrue(AppStartTest.click(main, R.id.btnVoltar) instanceof FragmentMandadoPesquisaAvancada);
        assertTrue(AppStartTest.click(main, R.id.btnVoltar) instanceof FragmentMandadoPesquisaBasica);
    }

    @Test
    public void aResultArrivingInTheBackgroundIsShownOnReturn() throws Exception {
        ((EditText) main.findViewById(R.id.editText)).setText("jose");
        main.findViewById(R.id.imageView).performClick();
        // The activity is paused and stopped before the result comes, yet the result screen must
        // still be reached.
        AppStartTest.controller.pause().stop();
        AppStartTest.awaitScreen(main, FragmentMandadoPesquisaResultado.class);
        AppStartTest.controller.start().resume();
        // After start and resume, the list holds all three rows that arrived in the background.
        assertEquals(3, ((ListView) main.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void rotatingWhileTheDetailLoadsKeepsTheAppRunning() throws Exception {
        ((EditText) main.findViewById(R.id.editText)).setText("jose");
        pesquisar();
        // The detail is not awaited, so the latest dialog at this point is taken to be the one
        // shown while the detail loads.
        AppStartTest.tapRow(main, 0);
        Dialog carregando = ShadowDialog.getLatestDialog();
        // The rotated activity is kept in its own variable; its dialog must close and it must show
        // the menu.
        MainActivity girada = AppStartTest.controller.recreate().get();
        AppStartTest.await(() -> !carregando.isShowing());
        AppStartTest.await(() -> AppStartTest.shown(girada) instanceof FragmentMenu);
    }

    @Test
    public void emptyFormNoMatchAndTheThirtyRowCap() throws Exception {
        main.findViewById(R.id.imageView).performClick();
        // Searching with every field empty is refused with an alert, and no screen changes.
        assertEquals("É obrigatório o preenchimento de pelo menos um critério", AppStartTest.alert());

        ((EditText) main.findViewById(R.id.editText)).setText("Ninguém Existe");
        // A query with no match still opens the result screen, which shows the no-match text.
        pesquisar();
        assertEquals("Nenhum mandado encontrado", texto(R.id.textView));
        main.onBackPressed();
        AppStartTest.await(() -> AppStartTest.shown(main) instanceof FragmentMandadoPesquisaBasica);

        ((EditText) main.findViewById(R.id.editText)).setText("silva");
        pesquisar();
        // "silva" matches more than 30 warrants, so the list stops at 30 and the text says only
        // the first 30 are shown.
        assertEquals(30, ((ListView) main.findViewById(R.id.listView)).getAdapter().getCount());
        assertTrue(texto(R.id.textView).contains("somente os 30 primeiros"));
    }

    @Test
    public void unknownWarrantInHistoryShowsTheServiceMessage() throws Exception {
        // The row uses the history table's columns directly, with a warrant number the server does
        // not know.
        ContentValues linha = new ContentValues();
        linha.put("mandado", "9999999-99.2099.8.08.0024.9999");
        linha.put("nome", "FULANO");
        linha.put("validade", "01/01/2099");
        linha.put("orgao", "TJES");
        linha.put("idlog", "1");
        DatabaseHelper.getInstance(main).insert("historico", null, linha);
        // imageView3 opens the history from the basic form; tapping the row must end in the
        // not-found alert.
        AppStartTest.click(main, R.id.imageView3);
        AppStartTest.tapRow(main, 0);
        assertEquals("Mandado não encontrado.", AppStartTest.alert());
    }

    @Test
    public void documentTypeShowsItsFields() throws Exception {
        Spinner tipo = (Spinner) main.findViewById(R.id.spinner1);
        // Selection 1 shows editText4, editText3 and spinner2, and selection 2 hides only
        // editText4 again.
        tipo.setSelection(1);
        AppStartTest.await(() -> main.findViewById(R.id.editText4).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.editText3).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.spinner2).getVisibility());
        tipo.setSelection(2);
        AppStartTest.await(() -> main.findViewById(R.id.editText4).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.editText3).getVisibility());
    }
}
