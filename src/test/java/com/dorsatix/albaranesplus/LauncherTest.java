/*
 * Checks the launcher AlbaranesActivity under Robolectric. The first test verifies the package
 * name, that ads stay on with FreeAds false and an AdView in layoutAdds, that every main button is
 * visible and that the "albaranes" database exists after setup. The second clicks each button,
 * asserts which activity its intent targets, builds that activity and, for tab screens, checks the
 * class in the current tab's content intent and then starts that class as a child of the tab
 * screen.
 */
package com.dorsatix.albaranesplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void elLanzadorMuestraElMenuLaPublicidadYCreaLaBase() {
        AlbaranesActivity main = Robolectric.buildActivity(AlbaranesActivity.class).setup().get();
        // Idles the main looper so work posted during creation, such as loading the ad view, has
        // run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("com.dorsatix.albaranes", main.getPackageName());
        assertFalse("nothing is bought, so ads stay", AlbaranesActivity.FreeAds);
        LinearLayout ads = main.findViewById(R.id.layoutAdds);
        assertTrue(ads.getChildAt(0) instanceof AdView);
        for (int id : new int[]{R.id.btoEmpresa, R.id.btoClientes, R.id.btoActuaciones, R.id.btoAlbaran,
                R.id.btoNewAlbaran, R.id.btoNewCliente, R.id.btonewactuacion}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        // Creating the launcher is enough to create the database file.
        assertTrue(main.getDatabasePath("albaranes").exists());
    }

    @Test
    public void cadaBotonAbreSuPantallaYSuPestanya() {
        AlbaranesActivity main = Robolectric.buildActivity(AlbaranesActivity.class).setup().get();
        // Each row gives the button id, the activity it must start and the class of the tab that
        // should be current; null marks ActivitySettings, which has no tabs.
        Object[][] casos = {
                {R.id.btoEmpresa, ActivitySettings.class, null},
                {R.id.btoClientes, TabsClientes.class, ListadoClientes.class},
                {R.id.btoNewCliente, TabsClientes.class, Clientes.class},
                {R.id.btoActuaciones, TabsActuaciones.class, ListadoActuaciones.class},
                {R.id.btonewactuacion, TabsActuaciones.class, Actuaciones.class},
                {R.id.btoAlbaran, TabsAlbaran.class, ListadoAlbaranes.class},
                {R.id.btoNewAlbaran, TabsAlbaran.class, NuevoAlbaran.class},
        };
        for (Object[] caso : casos) {
            main.findViewById((Integer) caso[0]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) caso[1]).getName(), started.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) caso[1], started).setup().get();
            if (caso[2] != null) {
                TabHost tabs = ((TabActivity) screen).getTabHost();
                // Reads the content intent of the tab currently selected, which depends on the
                // extras the launcher put in its intent.
                Intent tab = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
                assertEquals(((Class<?>) caso[2]).getName(), tab.getComponent().getClassName());
                // la pestaña arranca como hija de la pantalla de pestañas, sin barra de acción propia
                ActivityController<? extends Activity> hija = Robolectric.buildActivity((Class<? extends Activity>) caso[2], tab);
                // Set between buildActivity and setup so the parent is already in place when the
                // lifecycle callbacks run.
                ReflectionHelpers.setField(hija.get(), "mParent", screen);
                hija.setup();
            }
        }
    }
}
