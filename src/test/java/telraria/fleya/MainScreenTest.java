/*
 * Drives FleyaActivity under Robolectric and reads the renderer's private fields by reflection, to
 * check the fluid screen end to end. It covers the grid filled from the palette, touch and
 * autoplay strokes, accelerometer gravity, reset, listener cleanup, and numbered screenshots with
 * the storage-permission flow. No real GL thread runs here: open gives the renderer a surface
 * through TestSupport, and each frame() calls onDrawFrame by hand before reading gridPixels. A
 * grid where every pixel equals entry 8192 of palette 3 counts as untouched fluid.
 */
package telraria.fleya;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import telraria.fleya.graphics.GL2DRenderer;
import telraria.fleya.graphics.GLFluidView;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest
{
    private SharedPreferences prefs;
    private ActivityController<FleyaActivity> controller;
    private FleyaActivity activity;
    private GLFluidView fluidView;
    private GL2DRenderer renderer;

    @Before
    public void setUp()
    {
        TestSupport.freshSettings();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs.xml", 0);
    }

    /** Opens the main screen and plays the GL thread's first frame. */
    private void open(boolean autoplay)
    {
        // Autoplay is written before the activity is built, so the value is already stored when
        // the screen starts.
        prefs.edit().putBoolean("key_autoplay", autoplay).commit();
        controller = Robolectric.buildActivity(FleyaActivity.class).setup();
        activity = controller.get();
        fluidView = activity.findViewById(R.id.fireView);
        renderer = fluidView.getRenderer();
        // The size passed is the view's own size after setup laid it out.
        TestSupport.surface(renderer, fluidView.getWidth(), fluidView.getHeight());
        renderer.onDrawFrame(TestSupport.GL);
    }

    private int[] frame()
    {
        renderer.onDrawFrame(TestSupport.GL);
        // gridPixels holds one colour per grid cell of the frame just drawn.
        return ReflectionHelpers.getField(renderer, "gridPixels");
    }

    private static boolean all(int[] pixels, int colour)
    {
        for (int p : pixels)
            if (p != colour)
                return false;
        return true;
    }

    private int background()
    {
        // 8192 is the middle entry of the 16384-entry palette.
        return AppSettings.getInstance(activity).getPalette(3)[8192];
    }

    private void drag()
    {
        long now = SystemClock.uptimeMillis();
        // All three events share one timestamp: press at (40, 100), move to (200, 120), lift
        // there.
        fluidView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 100, 0));
        fluidView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 200, 120, 0));
        fluidView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, 120, 0));
    }

    @Test
    public void fluidFillsTheGridWithThePaletteAndPresetsChangeIt()
    {
        open(false);
        int[] pixels = frame();
        // Portrait: the short side gets resolution 10 squared cells.
        assertEquals(100, (int) ReflectionHelpers.getField(renderer, "gridWidth"));
        // The pixel array is exactly gridWidth times gridHeight cells.
        assertEquals(100 * (int) ReflectionHelpers.getField(renderer, "gridHeight"), pixels.length);
        assertTrue(all(pixels, background()));

        shadowOf(activity).clickMenuItem(R.id.presets);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 7 of the presets list is stored as the string "7".
        shadowOf(dialog).clickOnItem(7);
        assertEquals("7", prefs.getString("fluid_color_29", null));
        // Blue and white: category 0, its background the first entry, white.
        assertTrue(all(frame(), AppSettings.getInstance(activity).getPalette(7)[0]));
    }

    @Test
    public void touchStirsAndDyesTheFluid()
    {
        open(false);
        drag();
        int[] pixels = frame();
        assertFalse(all(pixels, background()));
    }

    @Test
    public void autoplayStrokesOnlyWhenOnAndResumed() throws Exception
    {
        open(true);
        long end = System.currentTimeMillis() + 20000;
        // Autoplay strokes come from the scheduler rather than from this thread, so frames are
        // drawn until one differs from the background or 20 seconds pass.
        while (all(frame(), background()) && System.currentTimeMillis() < end)
            ;
        assertFalse(all(frame(), background()));
        controller.pause();
        // Pausing leaves the scheduler's executor null.
        assertNull(ReflectionHelpers.getField(ReflectionHelpers.getField(fluidView, "scheduler"), "executor"));

        controller.destroy();
        open(false);
        // Reopened with autoplay off, the scheduler is never started, so its executor stays null.
        assertNull(ReflectionHelpers.getField(ReflectionHelpers.getField(fluidView, "scheduler"), "executor"));
    }

    @Test
    public void tiltReachesTheRendererScaledByTheGravitySetting()
    {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is registered before open, so the view's gravity listener finds a
        // sensor when the screen resumes.
        shadowOf(sensors).addSensor(accelerometer);
        open(false);
        // Gravity 100 maps to a factor of 1, so the renderer's force equals the raw reading of 0,
        // 9.8, 0.
        prefs.edit().putInt("gravity_29", 100).commit();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] { 0, 9.8f, 0 }).build());
        assertArrayEquals(new float[] { 0, 9.8f, 0 }, ReflectionHelpers.getField(renderer, "force"), 1e-6f);

        controller.pause();
        // Pausing unregisters the gravity listener from the sensor manager.
        assertFalse(shadowOf(sensors).hasListener(ReflectionHelpers.getField(fluidView, "gravityListener")));
    }

    @Test
    public void resetClearsTheFluidWhileSettingsChangesKeepIt()
    {
        open(false);
        drag();
        frame();
        // Changing fade and smooth does not clear the fluid; only the reset menu item does.
        prefs.edit().putInt("fade_29", 1).putBoolean("smooth_29", false).commit();
        assertFalse(all(frame(), background()));
        shadowOf(activity).clickMenuItem(R.id.reset);
        assertTrue(all(frame(), background()));

        // A closed screen's renderer no longer hears settings changes.
        controller.destroy();
        assertFalse(((List<?>) ReflectionHelpers.getField(AppSettings.getInstance(activity), "listeners")).contains(renderer));
    }

    private File shot(int index)
    {
        // With %04d, index 1 becomes Fleya_0001.png.
        return new File(Environment.getExternalStorageDirectory(), String.format("Pictures/Fleya/Fleya_%04d.png", index));
    }

    @Test
    public void screenshotSavesNumberedFramesWhenPermitted() throws Exception
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(false);
        drag();
        frame();
        shadowOf(activity).clickMenuItem(R.id.screenshot);
        Bitmap saved = BitmapFactory.decodeFile(shot(1).getPath());
        assertEquals(fluidView.getWidth(), saved.getWidth());
        // The stroke shows where it was drawn; the far corner keeps Night's black background.
        assertNotEquals(0xff000000, saved.getPixel(120, 110));
        assertEquals(0xff000000, saved.getPixel(saved.getWidth() - 1, saved.getHeight() - 1));
        // The toast is the saved-message text followed by the file's absolute path.
        assertEquals(activity.getString(R.string.msg_save) + shot(1).getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        // The media scanner logs each file it is handed, on its own thread.
        long end = System.currentTimeMillis() + 5000;
        // Poll every 10 ms for up to 5 seconds.
        while (!TestSupport.logs("MediaScannerConnection").contains(shot(1).getName()) && System.currentTimeMillis() < end)
            Thread.sleep(10);
        assertTrue(TestSupport.logs("MediaScannerConnection").contains(shot(1).getName()));

        // The camera key also saves a screenshot, advancing the stored index to 2.
        activity.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        assertTrue(shot(2).exists());
        assertEquals(2, prefs.getInt("file_index_29", 0));
    }

    @Test
    public void withoutPermissionARequestOrTheRationaleComesFirst()
    {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permission);
        open(false);
        // Without permission, the centre key shows no dialog and asks for the permission with
        // request code 1955.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1955, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A denial shows the permission-needed toast and saves nothing; a later grant saves
        // Fleya_0001.png.
        activity.onRequestPermissionsResult(1955, new String[] { permission }, new int[] { PackageManager.PERMISSION_DENIED });
        assertEquals(activity.getString(R.string.permission_needed), ShadowToast.getTextOfLatestToast());
        assertFalse(shot(1).exists());
        activity.onRequestPermissionsResult(1955, new String[] { permission }, new int[] { PackageManager.PERMISSION_GRANTED });
        assertTrue(shot(1).exists());

        // Once a rationale is due, the screenshot item shows a dialog first; each button logs its
        // own analytics action.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        shadowOf(activity).clickMenuItem(R.id.screenshot);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dismissal and the analytics call run on the main looper, so it is idled before
        // checking.
        ShadowLooper.idleMainLooper();
        assertFalse(rationale.isShowing());
        assertTrue(TestSupport.logs("GoogleAnalytics").contains("action=rationale_canceled"));
        shadowOf(activity).clickMenuItem(R.id.screenshot);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(TestSupport.logs("GoogleAnalytics").contains("action=rationale_ok"));
    }
}
