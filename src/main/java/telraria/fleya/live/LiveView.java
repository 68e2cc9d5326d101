/*
 * Runs the fluid as a live wallpaper. The service creates one FluidEngine per wallpaper instance,
 * and each engine builds its own GL2DRenderer with a fresh id. The engine drives that renderer
 * through a GLSurfaceView that draws onto the engine's surface holder, and feeds it touches,
 * accelerometer readings and, when autoplay is on, repeated emitter updates from a RepeatingTask.
 * Visibility changes resume or pause the GL thread and start or stop the sensor and the scheduler;
 * onDestroy stops them and releases the view and the renderer. The only state shared between
 * engines is the static id counter.
 */
package telraria.fleya.live;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import telraria.fleya.AppSettings;
import telraria.fleya.graphics.GL2DRenderer;
import telraria.fleya.input.GravitySensorListener;
import telraria.fleya.input.ParticleEmitter;
import telraria.fleya.input.RepeatingTask;
import telraria.fleya.input.TouchEventHandler;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The live wallpaper: each engine draws the fluid on the wallpaper's surface with its own
 * renderer, and takes touch, gravity and autoplay as GLFluidView does for the app.
 */
public class LiveView extends WallpaperService
{
    /**
     * Engine 0 is the app's own view, so wallpaper engines count from 1.
     */
    private static int nextEngineId = 1;

    /**
     * What an engine's GL surface calls, as GLSurfaceView.Renderer.
     */
    public interface Renderer
    {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);
    }

    /**
     * Each engine gets its own renderer and input objects, so two engines that exist at once never
     * share a surface or a fluid.
     */
    @Override
    public Engine onCreateEngine()
    {
        return new FluidEngine();
    }

    /**
     * Synchronized so that two engines created at once cannot read the same value; the first call
     * returns 1 and leaves the counter at 2.
     */
    private static synchronized int newEngineId()
    {
        return nextEngineId++;
    }

    /**
     * Every field is set in onCreate, and the later callbacks assume it has run; none of them
     * checks for null.
     */
    private class FluidEngine extends Engine
    {
        private GL2DRenderer renderer;
        private EngineSurfaceView surfaceView;
        private GravitySensorListener gravityListener;
        private TouchEventHandler touchHandler;
        private RepeatingTask scheduler;

        /**
         * A GLSurfaceView that draws on this engine's surface instead of a window's.
         */
        private class EngineSurfaceView extends GLSurfaceView
        {
            EngineSurfaceView(Context context)
            {
                super(context);
            }

            /**
             * GLSurfaceView attaches its EGL surface to whatever getHolder returns, so returning
             * the engine's holder makes it draw on the wallpaper. The view itself is never added
             * to a window.
             */
            @Override
            public SurfaceHolder getHolder()
            {
                return getSurfaceHolder();
            }

            /**
             * GLSurfaceView stops its GL thread in onDetachedFromWindow, and this view is never
             * attached, so release calls that method directly.
             */
            void release()
            {
                onDetachedFromWindow();
            }
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder)
        {
            super.onCreate(surfaceHolder);
            // Without this call the engine receives no touches, and onTouchEvent below would never
            // run.
            setTouchEventsEnabled(true);
            Context context = LiveView.this;
            renderer = new GL2DRenderer(context, newEngineId());
            surfaceView = new EngineSurfaceView(context);
            // setRenderer must come before the onResume and onPause calls in onVisibilityChanged,
            // which rely on the GL thread it starts.
            surfaceView.setRenderer(renderer);
            gravityListener = new GravitySensorListener(context, renderer);
            touchHandler = new TouchEventHandler(renderer);
            // The emitter is sized from the whole display in pixels, not from the surface size
            // that onSurfaceChanged later reports.
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            ParticleEmitter emitter = new ParticleEmitter(renderer, metrics.widthPixels, metrics.heightPixels, 19);
            scheduler = new RepeatingTask(emitter::update, 1 << 6);
        }

        @Override
        public void onVisibilityChanged(boolean visible)
        {
            if (visible) {
                surfaceView.onResume();
                // Autoplay is read each time the wallpaper becomes visible, so a change in the
                // setting takes effect the next time it is shown.
                if (AppSettings.getInstance(getApplicationContext()).isAutoplay())
                    scheduler.start();
                gravityListener.start();
            } else {
                // While hidden, no frames are drawn, no strokes are emitted and no sensor readings
                // arrive.
                surfaceView.onPause();
                scheduler.stop();
                gravityListener.stop();
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event)
        {
            touchHandler.handleMotionEvent(event);
        }

        @Override
        public void onDestroy()
        {
            // The scheduler and the sensor are stopped before the view and the renderer are
            // released, so no stroke or gravity update reaches a released renderer.
            super.onDestroy();
            scheduler.stop();
            gravityListener.stop();
            surfaceView.release();
            renderer.release();
        }
    }
}
