/*
 * Lets the user edit five palette colors and saves them as a JSON array of ints under
 * paletteJSON_29 in prefs.xml. onCreate loads the stored array, falling back to a copy of the
 * ColorUtils defaults if it fails to parse or has the wrong length. It then binds each
 * palette_color_N view and paints it. Tapping a view opens a ColorPickerDialog, whose result comes
 * back through onColorChanged. That updates palette and invalidates the PaletteBuilderView, which
 * reads palette directly when it draws. OK saves the array and finishes; Cancel finishes without
 * saving.
 */
package telraria.fleya;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONException;

public class PaletteBuilderActivity extends BaseActivity implements View.OnClickListener,
        ColorPickerDialog.OnColorChangedListener
{
    private SharedPreferences prefs;
    private ColorPickerDialog colorDialog = null;
    /**
     * Package-private because PaletteBuilderView reads it in onDraw. Entry i belongs to
     * colorViews[i] and the palette_color_i view.
     */
    int[] palette;
    private PaletteBuilderView paletteView;
    private TextView[] colorViews;
    private Tracker tracker;

    /**
     * Sets a Button's text and underlying color. Displays a contrasting foreground color
     * based on the underlying color.
     */
    private void setPaletteColor(int color, int id)
    {
        palette[id] = color;
        // The string resource name is built from the slot index, e.g. 2 gives
        // palette_builder_color_2, a format string that takes the hex color.
        final int strId = getResources().getIdentifier("palette_builder_color_" + id, "string",
                getPackageName());
        final String hexColor = ColorUtils.toHexColor(palette[id]);
        String buttonText = getString(strId, hexColor);
        colorViews[id].setText(buttonText);
        colorViews[id].setTextColor(ColorUtils.contrastColor(palette[id]));
        NinePatchDrawable btnDrawable = (NinePatchDrawable) getResources().getDrawable(
                R.drawable.button);
        if (btnDrawable != null) {
            // MULTIPLY tints the button image by the chosen color, so the background shows the
            // slot's color under the contrasting text.
            btnDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            colorViews[id].setBackgroundDrawable(btnDrawable);
        }
    }

    private void showColorDialog(int id)
    {
        // The dialog gets the slot's current color as its starting value and the slot index, which
        // it hands back to onColorChanged.
        colorDialog = new ColorPickerDialog(this, this, palette[id], id);
        colorDialog.show();
    }

    @Override
    public void onColorChanged(int color, int customColorId)
    {
        // customColorId is the index given in showColorDialog, so the new color lands in the slot
        // that was tapped.
        setPaletteColor(color, customColorId);
        paletteView.invalidate();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
        case R.id.palette_builder_ok:
            JSONArray array = new JSONArray();
            // Writes slots 0 to 4 in order, the same indices onCreate reads back.
            for (int i = 0; i < 5; i++) {
                array.put(palette[i]);
            }
            // Ints are written as signed decimals, e.g. 0xFF0000FF is stored as -16776961.
            String json = array.toString();
            prefs.edit().putString("paletteJSON_29", json).apply();
            finish();
            break;
        case R.id.palette_builder_cancel:
            finish();
            break;
        case R.id.palette_color_0:
            tracker.send(new HitBuilders.EventBuilder().setCategory("custom_color")
                    .setAction("color_frost").build());
            showColorDialog(0);
            break;
        case R.id.palette_color_1:
            tracker.send(new HitBuilders.EventBuilder().setCategory("custom_color")
                    .setAction("color_cold").build());
            showColorDialog(1);
            break;
        case R.id.palette_color_2:
            tracker.send(new HitBuilders.EventBuilder().setCategory("custom_color")
                    .setAction("color_background").build());
            showColorDialog(2);
            break;
        case R.id.palette_color_3:
            tracker.send(new HitBuilders.EventBuilder().setCategory("custom_color")
                    .setAction("color_warm").build());
            showColorDialog(3);
            break;
        case R.id.palette_color_4:
            tracker.send(new HitBuilders.EventBuilder().setCategory("custom_color")
                    .setAction("color_hot").build());
            showColorDialog(4);
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("prefs.xml", MODE_PRIVATE);
        setContentView(R.layout.palette_builder_layout);
        Button okButton = findViewById(R.id.palette_builder_ok);
        okButton.setOnClickListener(this);
        Button cancelButton = findViewById(R.id.palette_builder_cancel);
        cancelButton.setOnClickListener(this);
        String json = prefs.getString("paletteJSON_29",
                "[0xFF00FFFF, 0xFF0000FF, 0xFF000000, 0xFFFF0000, 0xFFFFFF00]");
        try {
            JSONArray array = new JSONArray(json);
            palette = new int[array.length()];
            for (int i = 0; i < palette.length; i++) {
                palette[i] = array.getInt(i);
            }
        } catch (JSONException e) {
            // A copy is used so later edits to palette never change the shared defaults array.
            palette = ColorUtils.DEFAULTS.palettePrimary.clone();
        }

        // A stored array of another length, e.g. 3 entries, is also replaced, so palette always
        // has the defaults' length.
        if (palette.length != ColorUtils.DEFAULTS.palettePrimary.length) {
            palette = ColorUtils.DEFAULTS.palettePrimary.clone();
        }
        paletteView = findViewById(R.id.palette_view);
        colorViews = new TextView[5];
        for (int i = 0; i < colorViews.length; i++) {
            // View ids are looked up by name, palette_color_0 to palette_color_4, matching the
            // palette index.
            int id = getResources().getIdentifier("palette_color_" + i, "id", getPackageName());
            colorViews[i] = findViewById(id);
            setPaletteColor(palette[i], i);
            colorViews[i].setOnClickListener(this);
        }
        tracker = AnalyticsTracker.getInstance(this).getTracker();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The dialog is dismissed while paused but the field keeps it, so onResume can show the
        // same dialog again.
        if (colorDialog != null) {
            colorDialog.dismiss();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (colorDialog != null) {
            colorDialog.show();
        } else {
            // With no dialog field set, it tries the object kept across a configuration change. A
            // null result leaves no dialog shown.
            colorDialog = (ColorPickerDialog) getLastNonConfigurationInstance();
            if (colorDialog != null) {
                colorDialog.show();
            }
        }
    }

}
