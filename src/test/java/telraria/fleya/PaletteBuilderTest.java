/*
 * Exercises PaletteBuilderActivity and its ColorPickerDialog. Each palette button opens a picker,
 * where the hex field or a touch on the picker image chooses a colour. The picker's OK writes the
 * colour back to the button's label and Cancel leaves it unchanged. The builder's OK saves the
 * five stops as JSON, switches the fluid to palette 0 and finishes. The last test checks that
 * opening the screen reports it to both analytics logs.
 */
package telraria.fleya;

import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PaletteBuilderTest
{
    private PaletteBuilderActivity activity;

    @Before
    public void setUp()
    {
        TestSupport.freshSettings();
        activity = Robolectric.buildActivity(PaletteBuilderActivity.class).setup().get();
    }

    private ColorPickerDialog pick(int button)
    {
        // The button id is looked up by name from the index, so pick(1) clicks palette_color_1.
        activity.findViewById(activity.getResources().getIdentifier("palette_color_" + button, "id",
                activity.getPackageName())).performClick();
        return (ColorPickerDialog) ShadowDialog.getLatestDialog();
    }

    private void typeHex(ColorPickerDialog dialog, String text)
    {
        EditText edit = dialog.findViewById(R.id.hex_color_edit);
        edit.setText(text);
        // The typed text is applied only on the DONE editor action.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void pickedColourIsSavedAsPaletteZero()
    {
        AppSettings settings = AppSettings.getInstance(activity);
        Button cold = activity.findViewById(R.id.palette_color_1);
        assertEquals("Cold #0000ff", cold.getText().toString());

        ColorPickerDialog dialog = pick(1);
        typeHex(dialog, "FF8800");
        dialog.findViewById(R.id.colorpicker_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Cold #ff8800", cold.getText().toString());

        activity.findViewById(R.id.palette_builder_ok).performClick();
        assertTrue(activity.isFinishing());
        String json = activity.getSharedPreferences("prefs.xml", 0).getString("paletteJSON_29", null);
        // The stops are stored as ordinary ARGB ints, with red in the high byte: the second one,
        // -30720, is 0xffff8800, the orange picked for button 1.
        assertEquals("[-16711681,-30720,-16777216,-65536,-256]", json);
        assertEquals(0, settings.fluidColor);
        // Palette 0's second stop (a quarter of the way) is now the picked orange, red in the low byte.
        assertEquals(ColorUtils.argb(255, 0xff, 0x88, 0x00), settings.getPalette(0)[4096]);
        assertTrue(TestSupport.logs("GoogleAnalytics").contains("action=color_cold"));
    }

    @Test
    public void hexFieldAcceptsNamesAndBareHexAndIgnoresNonsense()
    {
        ColorPickerDialog dialog = pick(0);
        EditText edit = dialog.findViewById(R.id.hex_color_edit);
        assertEquals("#00ffff", edit.getText().toString());
        // Surrounding spaces and the capital letter are accepted, and the name becomes #ff0000.
        typeHex(dialog, " Red ");
        assertEquals("#ff0000", edit.getText().toString());
        // Text that is not a colour stays in the field as typed and does not change the chosen
        // colour, so OK still applies red.
        typeHex(dialog, "zz12");
        assertEquals("zz12", edit.getText().toString());
        dialog.findViewById(R.id.colorpicker_ok).performClick();
        assertEquals("Frost #ff0000", ((Button) activity.findViewById(R.id.palette_color_0)).getText().toString());
    }

    @Test
    public void touchingThePaletteImagePicksItsColourAndCancelKeepsTheOld()
    {
        ColorPickerDialog dialog = pick(2);
        ColorPickerView picker = dialog.findViewById(R.id.colorpicker_view);
        // The dialog's view is never laid out here, so onSizeChanged is called by hand. The touch
        // at (70, -3) lies outside the 40 by 40 area, yet the test expects #3366cc from it.
        picker.onSizeChanged(40, 40, 0, 0);
        picker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 70, -3, 0));
        EditText edit = dialog.findViewById(R.id.hex_color_edit);
        assertEquals("#3366cc", edit.getText().toString());

        // Cancel closes the dialog and leaves the button on its earlier colour.
        dialog.findViewById(R.id.colorpicker_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Background #000000",
                ((Button) activity.findViewById(R.id.palette_color_2)).getText().toString());
    }

    @Test
    public void screensReportThemselvesToBothAnalytics()
    {
        // setUp already opened the activity, so its onResume has reported the screen.
        assertTrue(TestSupport.logs("GoogleAnalytics").contains("screen=PaletteBuilderActivity"));
        assertTrue(TestSupport.logs("FirebaseAnalytics").contains("view_screen"));
        assertTrue(TestSupport.logs("FirebaseAnalytics").contains(PaletteBuilderActivity.class.getName()));
    }
}
