/*
 * Base class for the tests that talk to the service. Before each test it creates a
 * ServidorDenuncias, starts it with iniciar(0) and points the URL property at the port that call
 * returns. After each test it stops the server and clears the property, so later code falls back
 * to the default URL. The helpers open the complaint screen, fill it in, send it through the
 * dialogs and read back the folio that the success message carries.
 */
package com.meltatec;

import static com.meltatec.Pasos.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Paths;

import servicio.ServicioWeb;
import soapserver.ServidorDenuncias;

/** Starts the stand-in SOAP server of stubs/server on a free port and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ConServidor {
    ServidorDenuncias servidor;
    /** The last complaint screen that abrirDenuncia opened. */
    ActivityController<DenunciaActivity> pantalla;

    @Before
    public void iniciarServidor() throws Exception {
        iniciarServidor("meltatec-local");
    }

    void iniciarServidor(String clave) throws Exception {
        servidor = new ServidorDenuncias(clave, Paths.get("stubs/server/entes.txt"));
        System.setProperty(ServicioWeb.PROPIEDAD_URL, "http://localhost:" + servidor.iniciar(0) + "/denuncias");
    }

    @After
    public void detenerServidor() {
        servidor.detener();
        System.clearProperty(ServicioWeb.PROPIEDAD_URL);
    }

    DenunciaActivity abrirDenuncia() {
        pantalla = Robolectric.buildActivity(DenunciaActivity.class).setup();
        DenunciaActivity actividad = pantalla.get();
        Spinner entes = actividad.findViewById(R.id.spinner_entes);
        // Returns only after the spinner has an adapter, so callers can choose from it right away.
        esperar(() -> entes.getAdapter() != null);
        return actividad;
    }

    void llenar(DenunciaActivity actividad, String... nombres) {
        for (String nombre : nombres) {
            escribir(actividad, R.id.edit_text_nombre, nombre);
            clic(actividad, R.id.btn_agregar_denunciantes);
        }
        llenarHechos(actividad);
    }

    /** Sends through the confirm dialog and returns the dialog that answers. */
    AlertDialog enviar(DenunciaActivity actividad) {
        clic(actividad, R.id.button_enviar);
        AlertDialog confirmacion = dialogo();
        aceptar(confirmacion);
        // The confirmation stays the latest dialog until the answer arrives, so the wait ends only
        // when a different dialog has appeared.
        esperar(() -> dialogo() != null && dialogo() != confirmacion);
        return dialogo();
    }

    String elegirEnte(DenunciaActivity actividad, int posicion) {
        Spinner entes = actividad.findViewById(R.id.spinner_entes);
        entes.setSelection(posicion);
        esperar(() -> true);
        return entes.getSelectedItem().toString();
    }

    SharedPreferences folios() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PreferenciasDenunciaCiudadana", Context.MODE_PRIVATE);
    }

    String folio(AlertDialog exito) {
        // For example, a message containing SIDEC-000123 reduces to SIDEC-000123. (?s) lets .*
        // cross line breaks, and a message with no match comes back unchanged.
        return mensaje(exito).replaceAll("(?s).*(SIDEC-\\d+).*", "$1");
    }

}
