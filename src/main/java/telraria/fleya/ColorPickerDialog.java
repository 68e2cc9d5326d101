/*
 * Shows a color picker in an untitled dialog, with a ColorPickerView that is given this dialog as
 * its owner, a hex text field, and OK and cancel buttons. Text typed in the hex field goes through
 * setColorFromHex into setColor. setColor stores currentColor, tints the OK button with it and
 * rewrites the hex text. Clicking OK reports currentColor and pickerId to the listener, and any
 * click closes the dialog. setColor uses views that are only looked up in onCreate, so it cannot
 * run before onCreate.
 */
package telraria.fleya;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

/**
 * A custom dialog window that holds an instance of the colorPickerView class.
 *
 */
 class ColorPickerDialog extends Dialog implements View.OnClickListener
{

    private EditText hexEdit;
    private Button okButton;
    private NinePatchDrawable okBackground;
    /**
     * initialColor never changes after construction and is used for the cancel button's tint;
     * currentColor starts equal to it and is replaced on each setColor.
     */
    private int initialColor, currentColor;
    private OnColorChangedListener listener;
    /**
     * Handed back unchanged with the color, so a single listener can tell which picker produced
     * it.
     */
    private int pickerId;

    interface OnColorChangedListener
    {
        void onColorChanged(int color, int id);
    }

    ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor, int pickerId)
    {
        super(context);
        this.listener = listener;
        this.initialColor = initialColor;
        this.currentColor = initialColor;
        this.pickerId = pickerId;
    }

    @Override
    public void onClick(View view)
    {
        // Only the OK button reports a color; cancel just dismisses without calling the listener.
        if (view.equals(okButton))
            listener.onColorChanged(currentColor, pickerId);
        dismiss();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.color_picker_view);
        ((ColorPickerView) findViewById(R.id.colorpicker_view)).setOwner(this);
        okButton = findViewById(R.id.colorpicker_ok);
        // Kept as a field because setColor re-tints this same drawable on every color change.
        okBackground = (NinePatchDrawable) getContext().getResources().getDrawable(R.drawable.button);
        okButton.setOnClickListener(this);
        Button cancelButton = findViewById(R.id.colorpicker_cancel);
        NinePatchDrawable drawable = (NinePatchDrawable) getContext().getResources().getDrawable(R.drawable.button);
        if (drawable != null)
        {
            // Cancel is tinted once with the starting color, while OK follows the current one.
            drawable.setColorFilter(initialColor, PorterDuff.Mode.MULTIPLY);
            cancelButton.setBackgroundDrawable(drawable);
        }
        cancelButton.setTextColor(ColorUtils.contrastColor(initialColor));
        cancelButton.setOnClickListener(this);

        hexEdit = findViewById(R.id.hex_color_edit);
        hexEdit.setOnEditorActionListener(new HexEditorActionListener(this));

        // Called last because it needs okBackground, okButton and hexEdit to be assigned already.
        setColor(initialColor);
    }

    /**
     * Try to parse an edited hex color as text field.  If it parses to a valid color then update the display to use that
     * color.
     * @param valueString String containing a hex color
     */
    void setColorFromHex(String valueString)
    {
        if (TextUtils.isEmpty(valueString))
            return;
        // The text is parsed first as given, which accepts "#rrggbb" or a color name, and on
        // failure again with a leading "#". For "FF8800 " the first parse fails and "#ff8800"
        // succeeds; text that fails both is ignored.
        valueString = valueString.toLowerCase().trim();
        int color;
        try
        {
            color = Color.parseColor(valueString);
        }
        catch (IllegalArgumentException e)
        {
            try
            {
                color = Color.parseColor("#" + valueString);
            }
            catch (IllegalArgumentException e2)
            {
                // Parsing error.  Do nothing
                return;
            }
        }
        setColor(color);
    }

    void setColor(int color)
    {
        currentColor = color;
        okBackground.setColorFilter(currentColor, PorterDuff.Mode.MULTIPLY);
        okButton.setBackgroundDrawable(okBackground);
        okButton.setTextColor(ColorUtils.contrastColor(currentColor));

        // Only the red, green and blue bytes are written back, so "#80ff0000" sets a
        // half-transparent red but the field then reads "#ff0000".
        hexEdit.setText(ColorUtils.toHexColor(color));
    }

}
