/*
 * End-to-end tests that drive the complaint and lookup activities against the complaint server
 * held by the base class. They check what the server stored for each complaint sent, what the app
 * saved under the folios_size and folio_N keys, and what the lookup screen shows. Each test fills
 * a fresh activity, sends, and reads the folio from the success dialog. Lookups go through
 * consultar, which clicks and then waits for a row or a toast.
 */
package com.meltatec;

import static com.meltatec.Pasos.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Through the service: the catalogue, sending a complaint and looking up a folio. */
public class ServicioTest extends ConServidor {

    @Test
    public void catalogoLlenaElSpinnerYElEnteElegidoSeEnvia() {
        DenunciaActivity actividad = abrirDenuncia();
        Spinner entes = actividad.findViewById(R.id.spinner_entes);
        // Position 0 is the prompt and the four bodies follow in catalogue order. Picking position
        // 2 therefore sends "2", as the check below shows.
        assertEquals(5, entes.getCount());
        assertEquals("Seleccionar ente público", entes.getItemAtPosition(0).toString());
        assertEquals("Secretaría de Obras y Servicios", entes.getItemAtPosition(1).toString());
        assertEquals("Secretaría de Movilidad", elegirEnte(actividad, 2));
        llenar(actividad, "Ana");
        String folio = folio(enviar(actividad));
        // The server keeps each field as the list of values it received, so a one-element list
        // means the field was sent once.
        assertEquals(List.of("2"), servidor.denuncias(folio).get(0).get("ente_publico_denunciado"));
    }

    @Test
    public void denunciaEnviadaQuedaEnElServidorYSuFolioSeGuarda() {
        DenunciaActivity actividad = abrirDenuncia();
        llenar(actividad, "Ana López", "Luis Pérez");
        elegirEnte(actividad, 3);
        AlertDialog exito = enviar(actividad);
        String folio = folio(exito);
        assertTrue(mensaje(exito).startsWith("Su denuncia fue registrada con el folio:"));
        Map<String, List<String>> recibida = servidor.denuncias(folio).get(0);
        // Two complainants arrive as two repeated nombre_denunciante fields, kept in the order
        // they were entered.
        assertEquals(List.of("Ana López", "Luis Pérez"), recibida.get("nombre_denunciante"));
        // Without a click on the work option, the type sent is 20; the anonymous work complaint
        // below expects 17.
        assertEquals(List.of("20"), recibida.get("id_tipo_denuncia"));
        assertEquals(List.of("2026-12-01"), recibida.get("fecha_hechos"));
        assertEquals(List.of("Av. Juárez 10"), recibida.get("direccion_hechos"));
        assertEquals(List.of("Cobro indebido"), recibida.get("descripcion_hechos"));
        assertEquals(List.of("3"), recibida.get("ente_publico_denunciado"));
        // Each folio received is saved under folio_0, folio_1 and so on, with folios_size as the
        // count. The second send must therefore append rather than overwrite.
        assertEquals(1, folios().getInt("folios_size", 0));
        assertEquals(folio, folios().getString("folio_0", null));

        aceptar(exito);
        assertTrue(actividad.isFinishing());
        DenunciaActivity otra = abrirDenuncia();
        llenar(otra, "Ana");
        String segundo = folio(enviar(otra));
        // The server numbers folios from a counter, so every send gets a new one.
        assertFalse(segundo.equals(folio));
        assertEquals(2, folios().getInt("folios_size", 0));
        assertEquals(segundo, folios().getString("folio_1", null));
    }

    @Test
    public void denunciaDeObraAnonimaLlevaElNombreAnonimo() {
        DenunciaActivity actividad = abrirDenuncia();
        clic(actividad, R.id.rb_denuncia_obra);
        clic(actividad, R.id.radio_anonimo_si);
        llenar(actividad);
        Map<String, List<String>> recibida = servidor.denuncias(folio(enviar(actividad))).get(0);
        assertEquals(List.of("Denuncia de obra anónima"), recibida.get("nombre_denunciante"));
        assertEquals(List.of("17"), recibida.get("id_tipo_denuncia"));
    }

    @Test
    public void servidorQueRechazaLaClaveMuestraElErrorYNoGuardaNada() throws Exception {
        // After a restart under another key the catalogue load fails: the spinner holds no items,
        // not even the prompt, and the send shows the error dialog instead of a folio.
        servidor.detener();
        iniciarServidor("otra-clave");
        DenunciaActivity actividad = abrirDenuncia();
        assertEquals(0, ((Spinner) actividad.findViewById(R.id.spinner_entes)).getCount());
        llenar(actividad, "Ana");
        AlertDialog error = enviar(actividad);
        assertEquals("No fue posible enviar la denuncia. Intente más tarde.", mensaje(error));
        // The folios_size key is absent, so a failed send writes nothing at all, not even a count
        // of zero.
        assertFalse(folios().contains("folios_size"));
    }

    private RecyclerView consultar(ConsultaActivity consulta) {
        clic(consulta, R.id.button_consultar);
        RecyclerView resultados = consulta.findViewById(R.id.recycler_view_folios_detalle);
        // Waits until the consult button is enabled with at least one row on screen, or until any
        // toast appears. The toast branch is what ends the wait for an unknown folio.
        esperar(() -> consulta.findViewById(R.id.button_consultar).isEnabled() && resultados.getChildCount() > 0
                || ShadowToast.getLatestToast() != null);
        return resultados;
    }

    private String fila(RecyclerView resultados, int id) {
        return ((TextView) resultados.getChildAt(0).findViewById(id)).getText().toString();
    }

    @Test
    public void consultaPorFolioEscritoYPorFolioGuardado() {
        DenunciaActivity actividad = abrirDenuncia();
        llenar(actividad, "Ana");
        elegirEnte(actividad, 2);
        String conEnte = folio(enviar(actividad));
        DenunciaActivity obra = abrirDenuncia();
        clic(obra, R.id.rb_denuncia_obra);
        llenar(obra, "Luis");
        String sinEnte = folio(enviar(obra));

        ConsultaActivity consulta = Robolectric.buildActivity(ConsultaActivity.class).setup().get();
        escribir(consulta, R.id.edit_text_folio_SIDEC, conEnte);
        RecyclerView resultados = consultar(consulta);
        assertEquals(conEnte, fila(resultados, R.id.text_view_folio));
        assertEquals("Estado: Recibida", fila(resultados, R.id.text_view_estatus));
        assertEquals("Secretaría de Movilidad", fila(resultados, R.id.text_view_contraloria));

        ((Spinner) consulta.findViewById(R.id.spinner_folios)).setSelection(2);
        // Position 2 must make the next lookup use the second folio sent. esperar(() -> true)
        // idles the looper once, 20 ms, so the selection is handled before the click.
        esperar(() -> true);
        resultados = consultar(consulta);
        assertEquals(sinEnte, fila(resultados, R.id.text_view_folio));
        // The server answers with an empty contraloría name for a complaint with no body, and the
        // row shows this fallback text instead.
        assertEquals("Sin contraloría interna asignada", fila(resultados, R.id.text_view_contraloria));
    }

    @Test
    public void folioDesconocidoMuestraSinResultados() {
        ConsultaActivity consulta = Robolectric.buildActivity(ConsultaActivity.class).setup().get();
        escribir(consulta, R.id.edit_text_folio_SIDEC, "SIDEC-999999");
        consultar(consulta);
        // For an unknown folio the server answers with a SOAP Fault, and the app reports it with a
        // toast saying there are no results.
        assertEquals("No se encontraron resultados.", ShadowToast.getTextOfLatestToast());
    }
}
