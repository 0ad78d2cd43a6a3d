/*
 * Tests the home screen's two entries and menu dialogs, and the lookup screen's local behaviour
 * with no server: the spinner of saved folios and the checks made before any request. Started
 * intents are read from the activity's shadow and then used to build the target screens, checking
 * that each one opens without finishing. Menu dialogs are checked for their title, the asset page
 * their WebView loads, and their OK button.
 */
package com.meltatec;

import static com.meltatec.Pasos.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

/** The home screen, its menu, and the lookup screen's own checks. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    @Test
    public void lasDosEntradasAbrenSusPantallas() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.linear_layout_denuncia).performClick();
        Intent denuncia = shadowOf(main).getNextStartedActivity();
        assertEquals(DenunciaActivity.class.getName(), denuncia.getComponent().getClassName());
        // The complaint entry must pass tipoDenuncia as 20; because the default is 0, a missing
        // extra fails this check.
        assertEquals(20, denuncia.getIntExtra("tipoDenuncia", 0));
        main.findViewById(R.id.linear_layout_consulta).performClick();
        Intent consulta = shadowOf(main).getNextStartedActivity();
        assertEquals(ConsultaActivity.class.getName(), consulta.getComponent().getClassName());

        // Building each screen from the very intent that was sent checks that its extras are
        // enough for the screen to stay open.
        assertFalse(Robolectric.buildActivity(DenunciaActivity.class, denuncia).setup().get().isFinishing());
        assertFalse(Robolectric.buildActivity(ConsultaActivity.class, consulta).setup().get().isFinishing());
    }

    private void dialogoDelMenu(MainActivity main, int opcion, String titulo, String pagina) throws Exception {
        shadowOf(main).clickMenuItem(opcion);
        AlertDialog dialogo = dialogo();
        assertEquals(titulo, titulo(dialogo));
        // The WebView is the first child of the dialog's custom view container, which androidx
        // AlertDialog names R.id.custom.
        WebView web = (WebView) ((ViewGroup) dialogo.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        assertEquals("file:///android_asset/" + pagina, shadowOf(web).getLastLoadedUrl());
        // Opening the asset proves the page exists, and a positive first byte shows it is not
        // empty.
        try (InputStream html = main.getAssets().open(pagina)) {
            assertTrue(html.read() > 0);
        }
        assertEquals(main.getString(android.R.string.ok), dialogo.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void menuMuestraAvisoDePrivacidadYLicencias() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialogoDelMenu(main, R.id.ayuda, "Aviso de privacidad", "aviso_de_privacidad.html");
        dialogoDelMenu(main, R.id.licencias, "Licencias de código abierto", "licencias_codigo_abierto.html");
    }

    private ConsultaActivity abrirConsulta() {
        return Robolectric.buildActivity(ConsultaActivity.class).setup().get();
    }

    private Spinner folios(ConsultaActivity consulta) {
        return consulta.findViewById(R.id.spinner_folios);
    }

    @Test
    public void consultaListaLosFoliosGuardados() {
        ConsultaActivity sinFolios = abrirConsulta();
        // With no saved folios, the spinner holds just a placeholder entry.
        assertEquals(1, folios(sinFolios).getCount());
        assertEquals("No hay folios guardados", folios(sinFolios).getItemAtPosition(0));

        // Folios are stored as a count under folios_size plus one key per index, starting at
        // folio_0; commit writes synchronously, so the next screen reads them.
        sinFolios.getSharedPreferences("PreferenciasDenunciaCiudadana", Context.MODE_PRIVATE).edit()
                .putInt("folios_size", 2).putString("folio_0", "SIDEC-000001").putString("folio_1", "SIDEC-000002").commit();
        ConsultaActivity consulta = abrirConsulta();
        // Two folios plus the prompt at position 0 give three entries, so folio_1 lands at
        // position 2.
        assertEquals(3, folios(consulta).getCount());
        assertEquals("Seleccionar folio", folios(consulta).getItemAtPosition(0));
        assertEquals("SIDEC-000002", folios(consulta).getItemAtPosition(2));
        // Choosing a saved folio must clear whatever was typed in the folio field.
        escribir(consulta, R.id.edit_text_folio_SIDEC, "SIDEC-9");
        folios(consulta).setSelection(1);
        esperar(() -> true);
        assertEquals("", texto(consulta, R.id.edit_text_folio_SIDEC));
    }

    @Test
    public void consultaSinFolioOSinRedNoBusca() {
        ConsultaActivity consulta = abrirConsulta();
        clic(consulta, R.id.button_consultar);
        // With no folio, the screen shows a toast and the button stays enabled.
        assertEquals("Escriba un folio o seleccione uno guardado.", ShadowToast.getTextOfLatestToast());
        assertTrue(consulta.findViewById(R.id.button_consultar).isEnabled());

        escribir(consulta, R.id.edit_text_folio_SIDEC, "SIDEC-000001");
        // A null active network makes the screen report no connection, again leaving the button
        // enabled.
        shadowOf((ConnectivityManager) consulta.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        clic(consulta, R.id.button_consultar);
        assertEquals("No hay conexión a Internet.", titulo(dialogo()));
        assertTrue(consulta.findViewById(R.id.button_consultar).isEnabled());

        shadowOf(consulta).clickMenuItem(android.R.id.home);
        assertTrue(consulta.isFinishing());
    }
}
