/*
 * Drives the experimental screen under Robolectric. The main toolbar shows the experimental entry
 * only after the easter-egg preference is set and the activity resumes, and clicking the entry
 * starts ExperimentActivity. That activity's FluidRenderer is then run by hand as the GL thread
 * would run it. The test checks that a touch stays pending until one frame consumes it and that
 * every shader asset loads with its includes resolved. The second test adds a temporary zip as an
 * extra asset source and checks that an included file is inlined exactly as written.
 */
package telraria.fleya.experiment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import telraria.fleya.FleyaActivity;
import telraria.fleya.R;
import telraria.fleya.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ExperimentTest
{
    @Test
    public void unlockedMenuOpensTheScreenWhoseShadersRun()
    {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs.xml", 0);
        // commit() writes at once, so the activity built next already sees autoplay as off.
        prefs.edit().putBoolean("key_autoplay", false).commit();
        ActivityController<FleyaActivity> controller = Robolectric.buildActivity(FleyaActivity.class).setup();
        FleyaActivity main = controller.get();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // Before the flag is set the toolbar menu holds no experimental item, so findItem gives
        // null.
        assertNull(menu.findItem(R.id.experimental));
        // The easter egg sets the flag elsewhere; back on the main screen the entry shows.
        prefs.edit().putBoolean("key_experimental_easter_egg", true).commit();
        // Pausing and resuming makes the activity read the preference again. Idling the main
        // looper then runs any work it posted before the menu is checked.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertNotNull(menu.findItem(R.id.experimental));
        shadowOf(main).clickMenuItem(R.id.experimental);
        Intent started = shadowOf(main).getNextStartedActivity();
        // The Intent captured from the click is handed to buildActivity, so ExperimentActivity
        // starts with exactly what the menu sent.
        ExperimentActivity activity = Robolectric.buildActivity(ExperimentActivity.class, started).setup().get();

        // Play the GL thread: every program compiles from the assets, then the passes run, stirred.
        ExperimentalGLSurfaceView view = (ExperimentalGLSurfaceView) ((ViewGroup) activity
                .findViewById(android.R.id.content)).getChildAt(0);
        FluidRenderer renderer = ReflectionHelpers.getField(view, "renderer");
        renderer.onSurfaceCreated(TestSupport.GL, null);
        // Created, then changed, in the order the GL thread uses. At 320 by 480 the touch below
        // lands on the surface centre.
        renderer.onSurfaceChanged(TestSupport.GL, 320, 480);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 160, 240, 0));
        // The move only marks a touch as pending. The next onDrawFrame consumes it, and after that
        // single frame frameCount is 1.
        assertTrue((boolean) ReflectionHelpers.getField(renderer, "touchPending"));
        renderer.onDrawFrame(TestSupport.GL);
        assertFalse((boolean) ReflectionHelpers.getField(renderer, "touchPending"));
        assertEquals(1, (int) ReflectionHelpers.getField(renderer, "frameCount"));
        // The dye advects its own last output, so the pass reads one texture of a pair and writes the other.
        DoubleFramebuffer dye = ReflectionHelpers.getField(ReflectionHelpers.getField(renderer, "advectDyePass"), "target");
        assertNotEquals(dye.getCurrent().getTextureId(), dye.getTextureId());

        // One vertex shader and ten fragment shaders. Each must have an entry point and no
        // #include line left, which shows every include was replaced.
        for (String name : new String[] { "simple_pos.vert", "advect_velocity.frag", "simple_texture.frag",
                "compute_divergence.frag", "solve_pressure.frag", "subtract_pressure_gradient.frag", "cursor.frag",
                "advect_dye.frag", "clear_velocity.frag", "visualize_velocity.frag", "visualize_dye.frag" }) {
            String source = ShaderSourceLoader.load(name);
            assertTrue(name, source.contains("void main()"));
            assertFalse(name, source.contains("#include"));
        }
    }

    @Test
    public void includedTextIsKeptAsWritten() throws Exception
    {
        // The test's own assets, added beside the app's: a macro continued on a second line.
        File zip = File.createTempFile("assets", ".zip");
        // Closing the stream writes the zip's central directory, which must exist before the asset
        // manager can read the entries.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("assets/test/main.frag"));
            out.write("#include \"macro.glsl\"\nvoid main() {}\n".getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("assets/test/macro.glsl"));
            // In Java source "\\\n" is a backslash followed by a line break, so the macro
            // continues onto an indented second line.
            out.write("#define PAIR(x) x, \\\n    x\n".getBytes("UTF-8"));
        }
        // addAssetPath is a hidden AssetManager method, reached by reflection. It adds the zip's
        // assets folder beside the app's own.
        ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getApplication().getAssets(), "addAssetPath",
                ClassParameter.from(String.class, zip.getPath()));
        // Robolectric keeps static fields between tests, so the loader's instance is cleared
        // before initialize builds one over the enlarged assets.
        ReflectionHelpers.setStaticField(ShaderSourceLoader.class, "instance", null);
        ShaderSourceLoader.initialize(RuntimeEnvironment.getApplication());
        // The include line is replaced by the text of macro.glsl, which sits beside main.frag in
        // test/. The include line's own line break follows that text, which gives the empty line
        // before void main.
        assertEquals("#define PAIR(x) x, \\\n    x\n\nvoid main() {}\n", ShaderSourceLoader.load("test/main.frag"));
    }
}
