package telraria.fleya.live;

import android.service.wallpaper.WallpaperService;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The live wallpaper: each engine draws the fluid with its own renderer.
 */
public class LiveView extends WallpaperService
{
    /**
     * What an engine's GL surface calls, as GLSurfaceView.Renderer.
     */
    public interface Renderer
    {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);
    }

    @Override
    public Engine onCreateEngine()
    {
        return new Engine();
    }
}
