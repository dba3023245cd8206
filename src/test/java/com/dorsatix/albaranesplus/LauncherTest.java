package com.dorsatix.albaranesplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void elLanzadorMuestraElMenuLaPublicidadYCreaLaBase() {
        AlbaranesActivity main = Robolectric.buildActivity(AlbaranesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("com.dorsatix.albaranes", main.getPackageName());
        assertFalse("nothing is bought, so ads stay", AlbaranesActivity.FreeAds);
        LinearLayout ads = main.findViewById(R.id.layoutAdds);
        assertTrue(ads.getChildAt(0) instanceof AdView);
        for (int id : new int[]{R.id.btoEmpresa, R.id.btoClientes, R.id.btoActuaciones, R.id.btoAlbaran,
                R.id.btoNewAlbaran, R.id.btoNewCliente, R.id.btonewactuacion}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        assertTrue(main.getDatabasePath("albaranes").exists());
    }

    @Test
    public void cadaBotonAbreSuPantalla() {
        AlbaranesActivity main = Robolectric.buildActivity(AlbaranesActivity.class).setup().get();
        Object[][] casos = {
                {R.id.btoEmpresa, ActivitySettings.class, -1},
                {R.id.btoClientes, TabsClientes.class, 0},
                {R.id.btoNewCliente, TabsClientes.class, 1},
                {R.id.btoActuaciones, TabsActuaciones.class, 0},
                {R.id.btonewactuacion, TabsActuaciones.class, 1},
                {R.id.btoAlbaran, TabsAlbaran.class, -1},
                {R.id.btoNewAlbaran, TabsAlbaran.class, 2},
        };
        for (Object[] caso : casos) {
            main.findViewById((Integer) caso[0]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) caso[1]).getName(), started.getComponent().getClassName());
            assertEquals(caso[2], started.getIntExtra("tab", -1));
            Robolectric.buildActivity((Class<? extends android.app.Activity>) caso[1], started).setup();
        }
    }
}
