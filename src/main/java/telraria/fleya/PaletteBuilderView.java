/*
 * Draws the owning activity's palette as a linear gradient over the whole view, with the first
 * color at the bottom. It reads PaletteBuilderActivity.palette on every onDraw, so the activity
 * only needs to invalidate after a color change. onSizeChanged stores the bounds the gradient
 * fills. In the layout editor it skips the activity cast and draws nothing.
 */
package telraria.fleya;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class PaletteBuilderView extends View
{

    /**
     * These colors are replaced on the first real draw.
     */
    private GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
            new int[] { 0x000000, 0x000000, 0x000000, 0x000000, 0x000000 });
    private int width;
    private int height;
    private PaletteBuilderActivity activity;

    public PaletteBuilderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
        // The hosting context has to be a PaletteBuilderActivity, or this cast throws.
        activity = (PaletteBuilderActivity) context;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas)
    {
        if (isInEditMode()) {
            return;
        }
        // setColors exists only from API 16. Older versions build a new drawable on each draw,
        // which is why the DrawAllocation lint warning is suppressed.
        if (Build.VERSION.SDK_INT >= 16) {
            gradient.setColors(activity.palette);
        } else {
            gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, activity.palette);
        }
        gradient.setBounds(0, 0, width, height);
        gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradient.draw(canvas);
        
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH)
    {
        width = w;
        height = h;
    }

}
