/*
 * Helpers for the Robolectric tests that work an activity's views and dialogs on the main looper:
 * they type into and read TextViews, click and then idle the looper, and pick out the AlertDialog
 * that is showing. esperar polls a condition. Between checks it advances the looper's clock and
 * sleeps the real thread, so results posted from other threads get time to arrive.
 */
package com.meltatec;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Steps shared by the tests: waiting for background tasks, typing, and answering dialogs. */
final class Pasos {
    private Pasos() {
    }

    /** Runs the main looper (frames included) until the condition holds; background tasks run on their own threads. */
    static void esperar(BooleanSupplier condicion) {
        // 500 rounds give about 10 seconds of real sleep and 10 seconds of looper time before the
        // test fails. The condition is checked only after an idle, so even one that is already
        // true costs one 20 ms idle.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condicion.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("la condición no se cumplió a tiempo");
    }

    static void escribir(Activity actividad, int id, String texto) {
        ((TextView) actividad.findViewById(id)).setText(texto);
    }

    static String texto(Activity actividad, int id) {
        return ((TextView) actividad.findViewById(id)).getText().toString();
    }

    /** Date, place and description: the facts that every complaint needs. */
    static void llenarHechos(Activity actividad) {
        escribir(actividad, R.id.edit_text_fecha_hechos, "2026-12-01");
        escribir(actividad, R.id.edit_text_direccion_hechos, "Av. Juárez 10");
        escribir(actividad, R.id.edit_text_descripcion_hechos, "Cobro indebido");
    }

    static void clic(Activity actividad, int id) {
        actividad.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main thread before the caller looks at the
        // UI; work on other threads is not waited for here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialogo() {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        // Gives null unless the latest dialog is an AppCompat AlertDialog that is still showing,
        // so a dialog dismissed in an earlier step is never returned.
        return dialogo instanceof AlertDialog && dialogo.isShowing() ? (AlertDialog) dialogo : null;
    }

    static String mensaje(AlertDialog dialogo) {
        return ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString();
    }

    static String titulo(AlertDialog dialogo) {
        return ((TextView) dialogo.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    static void aceptar(AlertDialog dialogo) {
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
