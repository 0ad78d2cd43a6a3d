/*
 * Drives the complaint screen through Robolectric with no server and checks its views after each
 * tap: visibility, hints, titles, label colours and dialogs. Each test builds a fresh screen in
 * abrir and reads the red and default label colours from resources there. Backgrounds and images
 * are compared by the drawable resource they were created from, and dialogs by their title or
 * message text.
 */
package com.meltatec;

import static com.meltatec.Pasos.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** What the complaint form does on its own, without the service. */
@RunWith(RobolectricTestRunner.class)
public class FormularioTest {
    private DenunciaActivity actividad;
    /**
     * Resolved once in abrir from resources, so the assertions compare against the exact colours
     * the screen uses for invalid and normal labels.
     */
    private int rojo, normal;

    @Before
    public void abrir() {
        actividad = Robolectric.buildActivity(DenunciaActivity.class).setup().get();
        rojo = actividad.getColor(R.color.text_color_invalido_red);
        normal = actividad.getColor(R.color.text_color_default);
    }

    private int visibilidad(int id) {
        return actividad.findViewById(id).getVisibility();
    }

    private int color(int id) {
        return ((TextView) actividad.findViewById(id)).getCurrentTextColor();
    }

    private int recurso(int id) {
        // Reads, through the drawable's Robolectric shadow, which resource a view's background was
        // created from.
        return shadowOf(actividad.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void tipoObraCambiaElFormularioYCiudadanaLoRegresa() {
        // Text typed before the type change must be cleared by it, as the last assertion of this
        // block checks.
        escribir(actividad, R.id.edit_text_descripcion_hechos, "algo");
        clic(actividad, R.id.rb_denuncia_obra);
        assertEquals("Denuncia de obra pública", actividad.getSupportActionBar().getTitle());
        assertEquals(actividad.getString(R.string.form_descripcion_hechos_obra_hint_text),
                ((EditText) actividad.findViewById(R.id.edit_text_descripcion_hechos)).getHint().toString());
        assertEquals("Ubicación de la obra", texto(actividad, R.id.text_view_direccion_hechos));
        assertEquals(View.GONE, visibilidad(R.id.linlay_datos_denunciado));
        assertEquals(View.VISIBLE, visibilidad(R.id.linlay_info_georef_obra));
        // The border and the banner differ by type, so both are checked by their source resource.
        assertEquals(R.drawable.border_denuncia_obra, recurso(R.id.linlay_formulario));
        assertEquals(R.drawable.banner_denuncia_obra,
                shadowOf(((ImageView) actividad.findViewById(R.id.imageViewBannerDenuncia)).getDrawable()).getCreatedFromResId());
        assertEquals("", texto(actividad, R.id.edit_text_descripcion_hechos));

        clic(actividad, R.id.rb_denuncia_ciudadana);
        assertEquals("Denuncia ciudadana", actividad.getSupportActionBar().getTitle());
        assertEquals("Lugar de los hechos", texto(actividad, R.id.text_view_direccion_hechos));
        assertEquals(View.VISIBLE, visibilidad(R.id.linlay_datos_denunciado));
        assertEquals(View.GONE, visibilidad(R.id.linlay_info_georef_obra));
        assertEquals(R.drawable.border_denuncia_ciudadana, recurso(R.id.linlay_formulario));
    }

    @Test
    public void botonDeTipoAvisaAlListenerDadoAntesDeMostrarse() {
        // Built with a null attribute set and given its listener before being attached; the test
        // checks that a listener set this early still fires once the view is in the layout.
        MyRadioButton boton = new MyRadioButton(actividad, null);
        boolean[] marcado = {false};
        boton.setOnCheckedChangeListener((b, valor) -> marcado[0] = valor);
        ((ViewGroup) actividad.findViewById(R.id.linlay_principal)).addView(boton);
        boton.setChecked(true);
        assertTrue(marcado[0]);
    }

    @Test
    public void nombresSeAgreganYSeQuitan() {
        RecyclerView lista = actividad.findViewById(R.id.recycler_view);
        // Adding with an empty name adds nothing and turns the name label red.
        clic(actividad, R.id.btn_agregar_denunciantes);
        assertEquals(rojo, color(R.id.text_view_nombre));
        assertEquals(0, lista.getAdapter().getItemCount());

        for (String nombre : new String[] {"Ana", "Luis", "Eva"}) {
            escribir(actividad, R.id.edit_text_nombre, nombre);
            clic(actividad, R.id.btn_agregar_denunciantes);
        }
        assertEquals(normal, color(R.id.text_view_nombre));
        assertEquals("", texto(actividad, R.id.edit_text_nombre));
        // Rows appear only after layout, so the wait is on the child count rather than on the
        // adapter.
        esperar(() -> lista.getChildCount() == 3);
        assertEquals("Ana", ((TextView) lista.getChildAt(0).findViewById(R.id.tv)).getText().toString());

        // Quick taps, before the rows are laid out again: each removes its own row.
        lista.getChildAt(0).findViewById(R.id.ib_remove).performClick();
        // The second tap hits Ana's row again; that row is already gone, so it must remove nothing
        // else.
        lista.getChildAt(0).findViewById(R.id.ib_remove).performClick();
        // Child 2 still shows Eva, whose adapter position is now 1; the tap must remove her and
        // not whatever sits at her old position.
        lista.getChildAt(2).findViewById(R.id.ib_remove).performClick();
        esperar(() -> lista.getChildCount() == 1);
        assertEquals("Luis", ((TextView) lista.getChildAt(0).findViewById(R.id.tv)).getText().toString());
    }

    @Test
    public void anonimoOcultaLosDatosYNoPideNombre() {
        int[] bloques = {R.id.LinLayNombre, R.id.LinLayEmail, R.id.LinLayTelefono, R.id.linlay_domicilio_denunciante};
        clic(actividad, R.id.radio_anonimo_si);
        for (int bloque : bloques) {
            assertEquals(View.GONE, visibilidad(bloque));
        }
        llenarHechos(actividad);
        clic(actividad, R.id.button_enviar);
        // When anonymous and with the facts filled in, the screen needs no name, so sending goes
        // straight to the anonymous confirmation.
        assertEquals(actividad.getString(R.string.dialog_denuncia_anonima), mensaje(dialogo()));

        clic(actividad, R.id.radio_anonimo_no);
        for (int bloque : bloques) {
            assertEquals(View.VISIBLE, visibilidad(bloque));
        }
    }

    @Test
    public void domicilioSeMuestraYSeVuelveObligatorio() {
        llenarHechos(actividad);
        escribir(actividad, R.id.edit_text_nombre, "Ana");
        clic(actividad, R.id.btn_agregar_denunciantes);
        assertEquals(View.GONE, visibilidad(R.id.edit_text_domicilio_denunciante));
        clic(actividad, R.id.switch_direccion);
        assertEquals(View.VISIBLE, visibilidad(R.id.edit_text_domicilio_denunciante));
        clic(actividad, R.id.button_enviar);
        // The whole trimmed message equals this one problem, so nothing else is missing; the
        // switch label also turns red.
        assertEquals("Escriba el domicilio del denunciante.", mensaje(dialogo()).trim());
        assertEquals(rojo, color(R.id.switch_direccion));
        // Toggling anonymity on and off again must not reset the switch, so the address is still
        // required.
        clic(actividad, R.id.radio_anonimo_si);
        clic(actividad, R.id.radio_anonimo_no);
        clic(actividad, R.id.button_enviar);
        assertEquals("Escriba el domicilio del denunciante.", mensaje(dialogo()).trim());

        // Switching it off hides the field and drops the requirement, so the normal confirmation
        // appears.
        clic(actividad, R.id.switch_direccion);
        assertEquals(View.GONE, visibilidad(R.id.edit_text_domicilio_denunciante));
        clic(actividad, R.id.button_enviar);
        assertEquals(actividad.getString(R.string.dialog_denuncia_message), mensaje(dialogo()));
    }

    @Test
    public void fechaSeEligeEnElCalendarioHastaHoy() {
        long antes = System.currentTimeMillis();
        // The field opens the calendar on a touch-down event, not on a click.
        actividad.findViewById(R.id.edit_text_fecha_hechos)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        DatePickerDialog calendario = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(calendario.isShowing());
        long maximo = calendario.getDatePicker().getMaxDate();
        // The maximum date must be today: no later than now, and no more than a minute before the
        // test began.
        assertTrue(maximo <= System.currentTimeMillis() && maximo > antes - 60_000);
        // DatePickerDialog months count from zero, so month 2 shows as 03 in the year-month-day
        // text.
        calendario.updateDate(2024, 2, 5);
        calendario.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024-03-05", texto(actividad, R.id.edit_text_fecha_hechos));
    }

    @Test
    public void ayudaMuestraLaSugerenciaDelTipo() {
        clic(actividad, R.id.linearlayout_denuncia);
        assertEquals(actividad.getString(R.string.form_descripcion_hechos_hint_text), mensaje(dialogo()));
        clic(actividad, R.id.rb_denuncia_obra);
        clic(actividad, R.id.linearlayout_denuncia);
        // The help text follows the current type, so after switching to obra it shows the obra
        // hint.
        assertEquals(actividad.getString(R.string.form_descripcion_hechos_obra_hint_text), mensaje(dialogo()));
    }

    @Test
    public void validacionListaCadaProblemaYLoQuitaAlCorregirse() {
        // A malformed email and phone, with everything else empty, must each add their own line to
        // the same dialog.
        escribir(actividad, R.id.edit_text_email, "no-es-correo");
        escribir(actividad, R.id.edit_text_telefono, "abc");
        clic(actividad, R.id.button_enviar);
        AlertDialog error = dialogo();
        for (int problema : new int[] {R.string.empty_nombre, R.string.invalid_email, R.string.invalid_telefono,
                R.string.empty_fecha_hechos, R.string.empty_direccion_hechos, R.string.empty_descripcion_hechos}) {
            // Each problem is checked by containment, since they all share one message.
            assertTrue(mensaje(error).contains(actividad.getString(problema)));
        }
        int[] etiquetas = {R.id.text_view_nombre, R.id.text_view_email, R.id.text_view_telefono,
                R.id.text_view_fecha_hechos, R.id.text_view_direccion_hechos, R.id.text_view_descripcion_hechos};
        for (int etiqueta : etiquetas) {
            assertEquals(rojo, color(etiqueta));
        }
        // Switching to a public works complaint adds the missing place of the work to the list.
        clic(actividad, R.id.rb_denuncia_obra);
        clic(actividad, R.id.button_enviar);
        assertTrue(mensaje(dialogo()).contains(actividad.getString(R.string.empty_direccion_obra)));

        escribir(actividad, R.id.edit_text_nombre, "Ana");
        clic(actividad, R.id.btn_agregar_denunciantes);
        escribir(actividad, R.id.edit_text_email, "ana@correo.mx");
        escribir(actividad, R.id.edit_text_telefono, "5512345678");
        llenarHechos(actividad);
        ConnectivityManager red = (ConnectivityManager) actividad.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, validation still runs and clears every red label before the
        // no-connection dialog, so the network check comes after validation.
        shadowOf(red).setActiveNetworkInfo(null);
        clic(actividad, R.id.button_enviar);
        for (int etiqueta : etiquetas) {
            assertEquals(normal, color(etiqueta));
        }
        assertEquals("No hay conexión a Internet.", titulo(dialogo()));
    }

    @Test
    public void flechaArribaCierraLaPantalla() {
        shadowOf(actividad).clickMenuItem(android.R.id.home);
        assertTrue(actividad.isFinishing());
    }
}
