/*
 * Robolectric helpers shared by the app's tests, plus a smoke test. start() takes a fresh install
 * from the splash to MainActivity and keeps its controller in a static field, so it must run
 * before anything reads controller. click and await advance the paused main looper so fragment
 * transactions, delayed posts and background answers land, and shown reads whatever fragment sits
 * in content_frame.
 */
package br.gov.zentador.cidadao.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.gov.zentador.cidadao.android.sqlite.DatabaseHelper;
import br.gov.zentador.cidadao.android.utils.Municipios;
import br.gov.zentador.cidadao.standin.StandInServers;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The controller of the MainActivity that start() opened, to pause, stop or rotate it. */
    static ActivityController<MainActivity> controller;

    /** Starts Splash, lets its 3 s pass and starts the activity it opens. */
    static MainActivity start() throws Exception {
        StandInServers.start();
        // a fresh install: no database helper kept from an earlier test
        java.lang.reflect.Field helper = DatabaseHelper.class.getDeclaredField("databaseHelper");
        helper.setAccessible(true);
        // An instance left by an earlier test is closed before it is dropped, so its open database
        // is not carried over.
        if (helper.get(null) != null) {
            ((DatabaseHelper) helper.get(null)).close();
        }
        helper.set(null, null);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // getNextStartedActivity consumes the intent the splash started; its class name shows the
        // splash hands over to MainActivity, and isFinishing shows the splash closed itself.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Building MainActivity with that same intent keeps any extras the splash put on it; the
        // idle that follows runs the pending transaction that places the menu.
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static Fragment click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // One second of looper time covers the committed transaction and its custom animations
        // before the new screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shown(main);
    }

    /** Taps the share button (external storage mounted): the screenshot JPEG and the chooser. */
    static void assertSharesJpeg(MainActivity main, int share) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clearing earlier started intents keeps await from seeing one left over from a previous
        // tap.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(share).performClick();
        await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, and its EXTRA_STREAM Uri path
        // must name a non-empty .jpg file.
        Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", envio.getType());
        File jpeg = new File(((Uri) envio.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(jpeg.getName().endsWith(".jpg"));
        assertTrue(jpeg.length() > 0);
    }

    /** The message of the alert shown after any loading dialog. */
    static String alert() throws Exception {
        // ProgressDialog extends AlertDialog, so the latest dialog may be the DialogUtils loading
        // one; waiting until it is something else gives the real alert.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Waits until the screen shown is of that class, with its views made. */
    static void awaitScreen(MainActivity main, Class<? extends Fragment> tela) throws Exception {
        // The fragment can be in the container before onCreateView has run, so its view is checked
        // too.
        await(() -> tela.isInstance(shown(main)) && shown(main).getView() != null);
    }

    /** Taps a row of the screen's list. */
    static void tapRow(MainActivity main, int linha) {
        ListView lista = (ListView) main.findViewById(R.id.listView);
        // The row view is built from the adapter, and its position is passed as the id as well.
        lista.performItemClick(lista.getAdapter().getView(linha, null, lista), linha, linha);
    }

    /** Runs the main looper, letting background tasks and servers answer, until the condition holds. */
    static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Runs at most 400 rounds of 100 ms looper time, about 40 s on the fake clock; the 25 ms
        // real sleep lets background threads run, so a condition that is never met costs about 10
        // s before the assert fails.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    @Test
    public void splashOpensTheMenuAndEachAreaOpens() throws Exception {
        MainActivity main = start();
        assertTrue(shown(main) instanceof FragmentMenu);
        // Also checks that the municipality data loads: the first SE entry, trimmed, is ARACAJU.
        assertEquals("ARACAJU", Municipios.getMunicipios("SE")[0].trim());

        assertTrue(click(main, R.id.btnMenuVeiculos) instanceof FragmentConsulta);
        assertEquals("Veículos", ((TextView) main.findViewById(R.id.txtHeader)).getText().toString());
        main.findViewById(R.id.btnVoltar).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shown(main) instanceof FragmentMenu);
        // Back on the menu, whose onResume calls limparMenus, the header must be empty and the
        // back button hidden.
        assertEquals("", ((TextView) main.findViewById(R.id.txtHeader)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.btnVoltar).getVisibility());

        assertTrue(click(main, R.id.btnMenuMandados) instanceof FragmentMandadoPesquisaBasica);
        assertTrue(click(main, R.id.imageView2) instanceof FragmentMandadoPesquisaAvancada);
        main.onBackPressed();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(click(main, R.id.btnMenuDesaparecidos) instanceof FragmentDesaparecidosPesquisaBasica);
        assertTrue(click(main, R.id.imgEstadosIntegrados) instanceof FragmentEstadosIntegrados);
        // One press leaves the integrated-states screen for the basic search; the two presses
        // below then unwind the advanced and basic screens.
        main.onBackPressed();
        assertTrue(click(main, R.id.imageView3) instanceof FragmentDesaparecidosPesquisaAvancada);
        main.onBackPressed();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(click(main, R.id.btnMenuConseg) instanceof FragmentConsegParticipe);
        assertTrue(click(main, R.id.imgBtnParticipar) instanceof FragmentConsegP01);
        assertTrue(click(main, R.id.imgBtnNext) instanceof FragmentConsegP02);
        assertTrue(click(main, R.id.imgBtnNext) instanceof FragmentConsegP03);
        assertTrue(click(main, R.id.imgBtnNext) instanceof FragmentConsegP04);
    }
}
