/*
 * Passes the hex field's text to its ColorPickerDialog when the keyboard reports go, send, next or
 * done.
 */
package telraria.fleya;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Handles an action in the hex color editor of a ColorPickerDialog
 *
 */
class HexEditorActionListener implements TextView.OnEditorActionListener
{
    ColorPickerDialog owner;

    HexEditorActionListener(ColorPickerDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
    {
        switch (actionId)
        {
            case EditorInfo.IME_ACTION_GO:
            case EditorInfo.IME_ACTION_SEND:
            case EditorInfo.IME_ACTION_NEXT:
            case EditorInfo.IME_ACTION_DONE:
                owner.setColorFromHex(textView.getText().toString());
        }
        // Returning false leaves the action unconsumed, so the keyboard still does its default
        // handling, such as moving focus or closing.
        return false;
    }
}
