/*
 * Shows a palette image stretched to the view's size and passes the color under each touch to the
 * owning dialog. onSizeChanged renders the image into a bitmap of the view's exact size and sets
 * ready. Drawing and touch sampling do nothing until then. setOwner has to be called before the
 * first touch once the view is ready.
 */
package telraria.fleya;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View
{

    private Bitmap paletteBitmap;
    private int width;
    private int height;
    /**
     * Becomes true only after the first nonzero size, so onDraw and onTouchEvent never read an
     * unset bitmap.
     */
    private boolean ready;
    private ColorPickerDialog owner;

    public ColorPickerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private void renderPalette(int width, int height)
    {
        this.width = width;
        this.height = height;
        Rect bounds = new Rect(0, 0, width, height);
        paletteBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Bitmap paletteInput = BitmapFactory.decodeResource(getResources(), R.drawable.palette);
        Canvas c = new Canvas(paletteBitmap);
        // A null source rect stretches the whole decoded image over bounds, so bitmap pixel (x, y)
        // matches view pixel (x, y) for touch sampling.
        c.drawBitmap(paletteInput, null, bounds, null);
        ready = true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (ready) {
            canvas.drawBitmap(paletteBitmap, 0, 0, null);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        if (w > 0 && h > 0) {
            renderPalette(w, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (ready) {
            // Clamping keeps getPixel in range when a drag leaves the view, e.g. x = -12 gives 0
            // and x = width + 5 gives width - 1.
            int x = Math.max(0, Math.min(width - 1, (int) event.getX()));
            int y = Math.max(0, Math.min(height - 1, (int) event.getY()));
            final int color = paletteBitmap.getPixel(x, y);
            owner.setColor(color);
        }
        // Returning true even before ready keeps the gesture's move events coming to this view.
        return true;
    }

    void setOwner(ColorPickerDialog owner)
    {
        this.owner = owner;
    }

}
