/*
 * The main screen hosts the GL fluid view, sets up a fullscreen window with a title-less toolbar,
 * fixes the orientation to the rotation at launch, and routes menu items and keys to actions.
 * Saving a picture goes through checkStoragePermission, then either saveScreenshot directly or a
 * permission request whose answer comes back to onRequestPermissionsResult. saveScreenshot writes
 * the renderer's frame to a numbered PNG. lockOrientation first calls updateDisplayMetrics, which
 * stores the natural-orientation size in static ColorUtils fields. prefs.xml holds the last
 * screenshot index and the flag that shows the experimental menu item.
 */
package telraria.fleya;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import telraria.fleya.experiment.ExperimentActivity;
import telraria.fleya.graphics.GL2DRenderer;
import telraria.fleya.graphics.GLFluidView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

/**
 * Main activity. 
 *
 */
public class FleyaActivity extends BaseActivity
{
    /**
     * Opened in onCreate; read for the screenshot counter and the experimental flag.
     */
    private SharedPreferences prefs;
    private GLFluidView fluidView;
    /**
     * Assigned in onCreate; the save and menu handlers use it, so they depend on onCreate having
     * run.
     */
    Tracker tracker;

    /**
     * Locks orientation depending on device's rotation and hardware screen size. Supports
     * reverse-portrait/landscape mode.
     */
    private void lockOrientation()
    {
        try {
            // Fix rotation.
            WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            int rotation = display.getRotation();
            updateDisplayMetrics(display);
            // After updateDisplayMetrics the canvas size describes the rotation-0 orientation.
            // Taller than wide means a device that is naturally portrait.
            if (ColorUtils.canvasHeight > ColorUtils.canvasWidth) {
                // Each rotation maps to the orientation the screen already shows, e.g. a naturally
                // portrait device held at ROTATION_90 is locked to landscape.
                switch (rotation) {
                case Surface.ROTATION_0:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;

                case Surface.ROTATION_90:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;

                case Surface.ROTATION_180:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;

                case Surface.ROTATION_270:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                }
            } else {
                // On a naturally landscape device, rotation 0 is landscape and rotation 90 is
                // reverse portrait, so each case is a quarter turn away from the branch above.
                switch (rotation) {
                case Surface.ROTATION_0:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;

                case Surface.ROTATION_90:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;

                case Surface.ROTATION_180:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;

                case Surface.ROTATION_270:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                }
            }
        } catch (NullPointerException e) {
            // The orientation stays unlocked if the display cannot be queried.
        }
    }

    /**
     * Saves a screenshot to external storage.
     */
    private void saveScreenshot()
    {
        boolean saveResult = false;
        GL2DRenderer renderer = fluidView.getRenderer();
        if (renderer != null) {
            File path = new File(Environment.getExternalStorageDirectory() + "/Pictures/Fleya");
            if (path.exists() || path.mkdirs()) {
                // The stored index is the last one used, and the pre-increment tries the next one
                // first, e.g. a stored 3 gives Fleya_0004.png.
                int imageIdx = prefs.getInt("file_index_29", 0);
                String[] files = path.list();
                // binarySearch needs a sorted array. Sorting once lets each candidate name be
                // checked quickly.
                Arrays.sort(files);
                String filename;
                do {
                    filename = String.format(Locale.US, "Fleya_%04d.png", ++imageIdx);
                } while (Arrays.binarySearch(files, filename) >= 0);
                String fullPath = path.getAbsolutePath() + "/" + filename;

                boolean saveSuccess = false;
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(fullPath);
                } catch (FileNotFoundException e) {
                    // Reported below through the error toast.
                }
                if (out != null) {
                    saveSuccess = renderer.saveFrame(out);
                    if (saveSuccess) {
                        // Asks the media scanner to index the new file so gallery apps can list
                        // it.
                        new MediaScanNotifier(FleyaActivity.this, fullPath, null).connect();

                        Toast.makeText(FleyaActivity.this, getString(R.string.msg_save) + fullPath,
                                Toast.LENGTH_LONG).show();
                        saveResult = true;

                        // The index is stored only after a successful write, so a failed save
                        // reuses the same number next time.
                        prefs.edit().putInt("file_index_29", imageIdx).apply();
                    }
                }
                if (out != null) {
                    try {
                        // If flush or close fails here, the error toast also shows after the
                        // success toast. The file is closed whether or not the frame was written.
                        try {
                            out.flush();
                        } finally {
                            out.close();
                        }
                    } catch (IOException e) {
                        saveResult = false;
                    }
                }
            }
        }
        // One error toast covers every failure: no renderer, a folder that cannot be created, a
        // file that cannot be opened, a frame that is not written, or a close that fails.
        if (!saveResult) {
            Toast.makeText(FleyaActivity.this, R.string.err_saving, Toast.LENGTH_SHORT).show();
        }
        // Sent whether or not the save succeeded.
        tracker.send(new HitBuilders.EventBuilder().setCategory("interaction")
                .setAction("image_saved").build());
    }

    /**
     * Checks for the storage permission before proceeding to save the screenshot.
     */
    private void checkStoragePermission()
    {
        tracker.send(new HitBuilders.EventBuilder().setCategory("interaction")
                .setAction("save_image_req").build());
        int hasWritePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // When permission is granted the save runs at once. Otherwise the dialog's listeners take
        // over after a rationale, or the system request replies later through
        // onRequestPermissionsResult.
        if (hasWritePermission == PackageManager.PERMISSION_GRANTED) {
            saveScreenshot();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("permissions")
                        .setAction("rationale_show").build());
                new AlertDialog.Builder(this)
                        .setMessage(R.string.permission_needed)
                        .setPositiveButton(R.string.OK, new RationaleOkListener(this))
                        .setNegativeButton(R.string.Cancel, new RationaleCancelListener(this))
                        .show();
            } else {
                tracker.send(new HitBuilders.EventBuilder().setCategory("permissions")
                        .setAction("write_requested").build());
                // The request code 1955 must match the case in onRequestPermissionsResult, or the
                // reply is ignored.
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        1955);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The window flags and requestWindowFeature come before setContentView. Android throws if
        // a window feature is requested after content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs before the layout is inflated and also fills the ColorUtils canvas size.
        lockOrientation();
        prefs = getSharedPreferences("prefs.xml", MODE_PRIVATE);
        Toast.makeText(this, R.string.welcome_message, Toast.LENGTH_LONG).show();

        setContentView(R.layout.main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
        }
        fluidView = findViewById(R.id.fireView);
        // Handlers that send events rely on this assignment.
        tracker = AnalyticsTracker.getInstance(this).getTracker();
        FirebaseSetup.attachFetchListener();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        fluidView.getRenderer().release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The camera and D-pad centre keys start the same save flow as the screenshot menu item.
        // Returning true consumes the key.
        switch (keyCode) {
        case KeyEvent.KEYCODE_CAMERA:
        case KeyEvent.KEYCODE_DPAD_CENTER:
            checkStoragePermission();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
        case R.id.reset:
            tracker.send(new HitBuilders.EventBuilder().setCategory("interaction")
                    .setAction("reset").build());
            fluidView.getRenderer().reset();
            break;
        case R.id.presets:
            FluidColorDialog.show(this);
            break;
        case R.id.screenshot:
            checkStoragePermission();
            break;
        case R.id.options:
            tracker.send(new HitBuilders.EventBuilder().setCategory("interaction")
                    .setAction("settings_req").build());
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.putExtra("started_from_app", true);
            startActivity(intent);
            break;
        case R.id.custom_colors:
            tracker.send(new HitBuilders.EventBuilder().setCategory("interaction")
                    .setAction("custom_colors_req").build());
            startActivity(new Intent(this, PaletteBuilderActivity.class));
            break;
        case R.id.experimental:
            startActivity(new Intent(this, ExperimentActivity.class));
            break;
        default:
            // Any menu id without a case here crashes, so a new item in main_menu fails visibly
            // until it is handled.
            throw new RuntimeException("This menu option is not being handled ("+
                    item.getTitle()+")");
        }
        return true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Passes the activity's pause and resume on to the fluid view so it follows the activity's
        // lifecycle.
        fluidView.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Show "Experimental" if the easter egg has been discovered.
        if (!prefs.getBoolean("key_experimental_easter_egg", false)) {
            // The item is removed each time the menu is prepared while the flag is false.
            // invalidateOptionsMenu in onResume re-runs this, so a flag set in another screen
            // takes effect on return.
            menu.removeItem(R.id.experimental);
        }
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] result)
    {
        switch (requestCode) {
        case 1955:
            // If request is cancelled, the result arrays are empty.
            if (result == null || result.length <= 0 ||
                    result[0] != PackageManager.PERMISSION_GRANTED) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("permissions")
                        .setAction("save_permission_denied").build());
                Toast.makeText(this, R.string.permission_needed, Toast.LENGTH_LONG).show();
            } else {
                tracker.send(new HitBuilders.EventBuilder().setCategory("permissions")
                        .setAction("save_permission_granted").build());
                saveScreenshot();
            }
            break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        fluidView.onResume();
        invalidateOptionsMenu();
    }

    /**
     * Update canvas width and height to account for device rotation (if applicable).
     */
    private void updateDisplayMetrics(Display display)
    {
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int rotation = display.getRotation();
        // At 90 or 270 degrees the metrics come back swapped relative to the natural orientation.
        // For example, a phone reporting 1920 x 1080 at ROTATION_90 is stored as width 1080,
        // height 1920.
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            ColorUtils.canvasWidth = dm.heightPixels;
            ColorUtils.canvasHeight = dm.widthPixels;
        } else {
            ColorUtils.canvasWidth = dm.widthPixels;
            ColorUtils.canvasHeight = dm.heightPixels;
        }
        Log.d("quicklog", "width="+Integer.toString(ColorUtils.canvasWidth)+", height="+
                Integer.toString(ColorUtils.canvasHeight));
    }
}
