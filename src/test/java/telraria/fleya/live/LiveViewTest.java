/*
 * Checks the live wallpaper under Robolectric. The package must declare one wallpaper service,
 * LiveView, whose wallpaper meta-data names the settings activity. A wallpaper engine must also
 * stir only its own fluid. For that check, the app's renderer from FleyaActivity and the engine's
 * renderer each get a surface from TestSupport, touches go to the engine and one frame is drawn on
 * each. Only the wallpaper's grid may change.
 */
package telraria.fleya.live;

import static org.junit.Assert.*;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import telraria.fleya.FleyaActivity;
import telraria.fleya.R;
import telraria.fleya.TestSupport;
import telraria.fleya.graphics.GL2DRenderer;
import telraria.fleya.graphics.GLFluidView;

@RunWith(RobolectricTestRunner.class)
public class LiveViewTest
{
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theWallpaperIsListedWithItsSettings() throws Exception
    {
        // GET_META_DATA is needed because WallpaperInfo builds itself from the service's wallpaper
        // meta-data.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
        assertEquals(1, services.size());
        WallpaperInfo info = new WallpaperInfo(context, services.get(0));
        assertEquals(LiveView.class.getName(), info.getServiceName());
        assertEquals("telraria.fleya.SettingsActivity", info.getSettingsActivity());
    }

    /**
     * Returns true for an empty array as well, since the loop never runs.
     */
    private static boolean uniform(int[] pixels)
    {
        for (int p : pixels)
            if (p != pixels[0])
                return false;
        return true;
    }

    @Test
    public void anEngineStirsItsOwnFluidOnly()
    {
        // Cleared first because Robolectric keeps static fields, and AppSettings must read this
        // test's preferences.
        TestSupport.freshSettings();
        context.getSharedPreferences("prefs.xml", 0).edit().putBoolean("key_autoplay", false).commit();
        GLFluidView appView = Robolectric.buildActivity(FleyaActivity.class).setup().get().findViewById(R.id.fireView);
        GL2DRenderer app = appView.getRenderer();
        TestSupport.surface(app, 300, 400);

        // The engine's lifecycle is driven by hand: it is created with its own surface holder,
        // then made visible before any touches.
        WallpaperService.Engine engine = Robolectric.setupService(LiveView.class).onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        GL2DRenderer wallpaper = ReflectionHelpers.getField(engine, "renderer");
        assertNotEquals(0, (int) ReflectionHelpers.getField(wallpaper, "mEngineId"));
        TestSupport.surface(wallpaper, 300, 400);
        long now = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 100, 0));
        // A drag from (50, 100) to (250, 100) on the engine's 300 by 400 surface. The app's view
        // gets no touch.
        engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 250, 100, 0));
        wallpaper.onDrawFrame(TestSupport.GL);
        app.onDrawFrame(TestSupport.GL);
        // After one frame each, only the wallpaper's grid may hold more than one value.
        assertFalse(uniform(ReflectionHelpers.getField(wallpaper, "gridPixels")));
        assertTrue(uniform(ReflectionHelpers.getField(app, "gridPixels")));

        // Hidden, then destroyed, which is the order in which the system ends an engine.
        engine.onVisibilityChanged(false);
        engine.onDestroy();
    }
}
