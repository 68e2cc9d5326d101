/*
 * Builds the renderer and its input sources: a gravity sensor, a touch handler, and a particle
 * emitter that a repeating task drives as autoplay. Touch events go straight to the handler. Pause
 * and resume stop and start the scheduler and the sensor, and window focus changes call them too.
 * In the layout editor construction returns early, and the fields stay null.
 */
package telraria.fleya.graphics;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import telraria.fleya.AppSettings;
import telraria.fleya.input.GravitySensorListener;
import telraria.fleya.input.ParticleEmitter;
import telraria.fleya.input.RepeatingTask;
import telraria.fleya.input.TouchEventHandler;

/** This class creates the renderer, forwards touch input to it and schedules the autoplay task.
 * Most fluid simulation code resides in the C layer, called by GL2DRenderer  */
public class GLFluidView extends GLSurfaceView {

	private GL2DRenderer renderer;
    private GravitySensorListener gravityListener;
    private TouchEventHandler touchHandler;
    private RepeatingTask scheduler;

    public GLFluidView(Context context, AttributeSet attrs) {
        super(context, attrs);

        renderer = null;

        if (this.isInEditMode())
        	return;

        // Layers this surface above other surface views but below the window's own views.
        setZOrderMediaOverlay(true);
        renderer = new GL2DRenderer(context, 0);

        setFocusable(true);

        setRenderer(renderer);

        gravityListener = new GravitySensorListener(context, renderer);
        touchHandler = new TouchEventHandler(renderer);
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        display.getMetrics(displaymetrics);
        // The emitter gets the full display size in pixels, not this view's size.
        ParticleEmitter emitter = new ParticleEmitter(renderer,
                displaymetrics.widthPixels,
                displaymetrics.heightPixels,
                19);
        // Runs the emitter on a period of 1 << 6 = 64, in RepeatingTask's unit; nothing starts
        // until onResume.
        scheduler = new RepeatingTask(new FluidStepTask(this, emitter), 1 << 6);
    }

    /**
     * Null in edit mode.
     */
    public GL2DRenderer getRenderer() {
        return renderer;
    }

    @Override
    public void onPause() {
        super.onPause();
        scheduler.stop();
        gravityListener.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // autoplay only runs when enabled in the settings
        if (AppSettings.getInstance(getContext().getApplicationContext()).isAutoplay())
            scheduler.start();
        gravityListener.start();
    }

    @Override
	public boolean onTouchEvent(final MotionEvent event) {
        // Always returns true so the view keeps receiving the rest of the gesture.
        touchHandler.handleMotionEvent(event);
        return true;
    }

    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	// Focus changes reuse the pause and resume path, so losing focus also pauses rendering
    	// through super.onPause.
    	if (hasFocus)
    		onResume();
    	else
    		onPause();
	}
}
