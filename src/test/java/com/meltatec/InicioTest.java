package com.meltatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    @Test
    public void lasDosEntradasAbrenSusPantallas() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.linear_layout_denuncia).performClick();
        Intent denuncia = shadowOf(main).getNextStartedActivity();
        assertEquals(DenunciaActivity.class.getName(), denuncia.getComponent().getClassName());
        assertEquals(20, denuncia.getIntExtra("tipoDenuncia", 0));
        main.findViewById(R.id.linear_layout_consulta).performClick();
        Intent consulta = shadowOf(main).getNextStartedActivity();
        assertEquals(ConsultaActivity.class.getName(), consulta.getComponent().getClassName());

        assertFalse(Robolectric.buildActivity(DenunciaActivity.class, denuncia).setup().get().isFinishing());
        assertFalse(Robolectric.buildActivity(ConsultaActivity.class, consulta).setup().get().isFinishing());
    }
}
