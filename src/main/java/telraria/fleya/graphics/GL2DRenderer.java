/*
 * Drives a native fluid simulation from the GL thread and draws its pixel output as one textured
 * quad. Input comes from other threads through addEvent and addEvents into a locked queue. Each
 * onDrawFrame throttles to the frame limit and reruns resize if ready was cleared. It then drains
 * up to 2048 events into arrays shared with the native code, calls fluidUpdate under pixelLock,
 * and copies the grid into a power-of-two texture for upload. onSurfaceCreated must run before
 * resize, because it allocates the vertex and texture-coordinate buffers that resize fills;
 * saveFrame reads the same grid under pixelLock to write a PNG.
 */
package telraria.fleya.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES10;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.support.annotation.Keep;
import android.util.Log;

import telraria.fleya.AnalyticsTracker;
import telraria.fleya.AppSettings;
import telraria.fleya.input.Particle;
import telraria.fleya.live.LiveView;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** Renderer for the fluid view.
 * This class is heavily intertwined with the native component. Its contents here mostly deal
 * with rendering to the screen; the fluid simulation itself is implemented in the C library
 * and called from resize, release and onDrawFrame. */

public class GL2DRenderer implements GLSurfaceView.Renderer, LiveView.Renderer, AppSettings.OnSettingsChangedListener {
    static {
        // Loads the library that provides fluidInit, fluidUpdate and fluidClean, once when the
        // class is first initialized.
        System.loadLibrary("fluid");
    }

    private int viewWidth, viewHeight;

    @Keep
    private int mEngineId;

    /**
     * Simulation grid size, each a multiple of four, set by resize from the resolution setting and
     * the view's aspect ratio.
     */
    private int gridWidth;
    private int gridHeight;

    /**
     * Power-of-two texture size at least as large as the grid; only its top-left gridWidth by
     * gridHeight region holds pixels.
     */
    private int textureWidth;
    private int textureHeight;

    /**
     * gridPixels goes to fluidInit; texturePixels holds a copy of it padded to the texture width
     * and is wrapped by pixelBuffer for upload.
     */
    private int[] gridPixels;
    private int[] texturePixels;

    private IntBuffer pixelBuffer;
    /**
     * Guards gridPixels between reallocation and the native step on the GL thread, and saveFrame
     * on its caller's thread.
     */
    private final Object pixelLock;

    private float[] vertices;
    private FloatBuffer vertexBuffer;
    private float[] texCoords;
    private FloatBuffer texCoordBuffer;
    private int[] textureIds;

    private Context context;
    /**
     * Cleared by reset and by settings changes, so it is volatile; onDrawFrame reruns resize while
     * it is false.
     */
    private volatile boolean ready;
    /**
     * While true, the next fluidInit gets 1 as its last argument and the flag is cleared in the
     * same step; otherwise it gets 0.
     */
    private final AtomicBoolean needsInit = new AtomicBoolean();

    /**
     * Fixed 2048-slot arrays handed to fluidInit; drainEvents refills them each frame, and
     * eventCount tells fluidUpdate how many entries are valid.
     */
    private int[] eventX;
    private int[] eventY;
    private byte[] eventAction;
    private byte[] eventPointerId;
    private int eventCount;
    private final Object queueLock;
    /**
     * Gravity vector scaled by settings.gravity, written by setForce and passed to every
     * fluidUpdate.
     */
    private float[] force;
    final private FrameTimer frameTimer;
    final private FrameLimiter frameLimiter;
    /**
     * Particles waiting for the GL thread, guarded by queueLock.
     */
    private Queue<Particle> eventQueue;

    private AppSettings settings;

    public GL2DRenderer(Context context, int engineId) {
        gridPixels = null;
        texturePixels = null;
        pixelLock = new Object();

        textureIds = new int[1];
        eventQueue = new ArrayDeque<>();
        queueLock = new Object();

        // Triangle-strip corners, three floats each. They are built while viewWidth and viewHeight
        // are still 0, so resize fills in the real extents.
        vertices = new float[] {
                0.0f        , viewHeight, 0.0f,
                viewWidth   , viewHeight, 0.0f,
                0.0f        , 0.0f      , 0.0f,
                viewWidth   , 0.0f      , 0.0f
        };

        // Texture corners in vertex order; resize replaces every 1.0 entry so that only the grid
        // part of the texture is sampled.
        texCoords = new float[] {
                0.0f, 1.0f,
                1.0f, 1.0f,
                0.0f, 0.0f,
                1.0f, 0.0f
        };

        mEngineId = engineId;
        this.context = context;
        ready = false;
        needsInit.set(true);

        eventX = new int[2048];
        eventY = new int[2048];
        eventAction = new byte[2048];
        eventPointerId = new byte[2048];
        force = new float[3];

        settings = AppSettings.getInstance(context.getApplicationContext());
        // The listener clears ready on each settings change, and release removes it again.
        settings.addListener(this);

        frameTimer = new FrameTimer("frame_time", AnalyticsTracker.getInstance(context).getTracker());
        frameLimiter = new FrameLimiter();
    }

    private void resize(GL10 gl, int width, int height) {
        // onDrawFrame skips resize until a settings change or reset clears this flag. It is set
        // first, so one that comes during this resize runs it again.
        ready = true;
        viewWidth = width;
        viewHeight = height;
        // Long side over short side: a 1080 by 1920 view gives about 1.78, and a 1920 by 1080 view
        // gives the same after the inversion.
        float ratio = (float) viewHeight / viewWidth;
        if (ratio < 1 && ratio != 0) ratio = 1 / ratio; // maintain larger dimension

        // force to resolution
        if (viewWidth < viewHeight) {
            // align to a multiple of four
            gridWidth = (settings.resolution * settings.resolution) >> 2 << 2;
            // Resolution 10 gives 10 * 10 = 100 columns, and 100 * 1.78 = 177.8 truncates to 177,
            // which rounds down to 176 rows.
            gridHeight = (int) (gridWidth * ratio) >> 2 << 2;
        } else {
            gridHeight = (settings.resolution * settings.resolution) >> 2 << 2;
            gridWidth = (int) (gridHeight * ratio) >> 2 << 2;
        }

        // force to power of two
        textureWidth = TextureUtils.nextPowerOfTwo(gridWidth);
        // With a 100 by 176 grid the texture is 128 by 256.
        textureHeight = TextureUtils.nextPowerOfTwo(gridHeight);

        synchronized (pixelLock) {
            // Reallocated only when the cell count changes; the native side receives the current
            // array through the fluidInit call below.
            if (gridPixels == null || gridPixels.length != gridWidth * gridHeight)
                gridPixels = new int[gridWidth * gridHeight];
        }

        // pixelBuffer wraps texturePixels, so the two are replaced together.
        if (texturePixels == null || texturePixels.length != textureWidth * textureHeight) {
            texturePixels = new int[textureWidth * textureHeight];
            pixelBuffer = IntBuffer.wrap(texturePixels);
        }
        // The smooth setting picks the magnification filter and replaces the linear one set in
        // onSurfaceCreated.
        int filter = settings.smooth ? GL10.GL_LINEAR : GL10.GL_NEAREST;
        gl.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter);

        // Passes the grid and view sizes, output pixels, palette, shared event arrays and
        // simulation settings; this runs again on every resize.
        fluidInit(gridWidth, gridHeight, viewWidth, viewHeight, gridPixels,
                settings.getPalette(settings.fluidColor), eventX, eventY, eventAction, eventPointerId,
                settings.simulationRealism, settings.colorCategory, settings.fade,
                settings.diffuse, needsInit.getAndSet(false) ? 1 : 0);

        // One grid cell is viewHeight / gridHeight pixels. The quad reaches two cells past the top
        // and left edges and three past the bottom and right, so the outermost grid rows and
        // columns are drawn outside the view. For 1920 pixels and 176 rows a cell is about 10.9
        // px, so the top edge sits at -21.8.
        vertices[7] = vertices[10] = -((float) viewHeight / (gridHeight >> 1));
        vertices[0] = vertices[6]  = -((float) viewWidth  / (gridWidth  >> 1));
        vertices[1] = vertices[4] = (float) viewHeight + ((float) viewHeight / (gridHeight >> 1))
                + ((float) viewHeight / gridHeight);
        vertices[3] = vertices[9] = (float) viewWidth + ((float) viewWidth / (gridWidth >> 1))
                + ((float) viewWidth / gridWidth);

        // Position goes back to 0 before put, so each resize overwrites from the start instead of
        // overflowing the buffer.
        vertexBuffer.position(0);
        vertexBuffer.put(vertices);
        // rewind so GL reads the buffer from the start
        vertexBuffer.position(0);

        // Limits sampling to the grid rows and columns: 176 rows in a 256-row texture give 0.6875.
        texCoords[1] = texCoords[3] = (float) gridHeight / textureHeight;
        texCoords[2] = texCoords[6] = (float) gridWidth / textureWidth;

        texCoordBuffer.position(0);
        texCoordBuffer.put(texCoords);
        texCoordBuffer.position(0);
    }

    /**
     * Records as user properties whether float and half-float texture extensions are reported. Any
     * exception is swallowed, so this check does not stop surface creation.
     */
    private void checkExtensions() {
        try {
            String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
            boolean hasFloat = false;
            boolean hasHalfFloat = false;
            if (extensions != null) {
                for (String s : extensions.split(" ")) {
                    // This is a substring match, so longer extension names that contain these
                    // words also count.
                    if (s.toLowerCase(Locale.ROOT).contains("oes_texture_float"))
                        hasFloat = true;
                    if (s.toLowerCase(Locale.ROOT).contains("oes_texture_half_float"))
                        hasHalfFloat = true;
                }
            }

            AnalyticsTracker
                    .getInstance(context)
                    .setUserProperty("has_oes_float", hasFloat ? "1" : "0");
            AnalyticsTracker
                    .getInstance(context)
                    .setUserProperty("has_oes_half_float", hasHalfFloat ? "1" : "0");
        } catch (Exception e) {
        }
    }

    /**
     * Copies queued particles into the arrays given to fluidInit, with action and pointerId both cut
     * to a byte. At 2048 entries the rest of the queue is cleared and eventCount stays at 2048.
     */
    private void drainEvents() {
        synchronized (queueLock) {
            eventCount = 0;
            while (eventQueue.size() > 0) {
                Particle particle = eventQueue.poll();
                eventX[eventCount] = particle.x;
                eventY[eventCount] = particle.y;
                eventAction[eventCount] = (byte) particle.action;
                eventPointerId[eventCount] = (byte) particle.pointerId;
                eventCount++;
                if (eventCount == 2048) {
                    eventQueue.clear();
                    Log.e("Fleya", "Motion event queue is full; dropping some events.");
                    return;
                }
                // Recycled only after its fields are copied into the arrays.
                particle.recycle();
            }
        }
    }

    /**
     * The next frame reruns resize, and because the init flag is set, fluidInit gets 1 as its last
     * argument.
     */
    public void reset() {
        needsInit.set(true);
        ready = false;
    }
    
    /**
     * fluidClean runs on the calling thread, after the renderer has stopped listening for
     * settings.
     */
    public void release() {
        Log.d("quicklog", "release");
        // The settings singleton outlives this renderer's screen or engine.
        settings.removeListener(this);
        fluidClean();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Sleeps first to hold the default 30 fps, so the frame timer measures only the drawing
        // work.
        frameLimiter.throttle();
        frameTimer.start();
        gl.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();

        gl.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(3, GLES20.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GLES20.GL_FLOAT, 0, texCoordBuffer);

        // Runs before the step, so a pending reset or settings change reinitializes the simulation
        // at current sizes first.
        if (!ready)
            resize(gl, viewWidth, viewHeight);
        // Fills the event arrays and eventCount that fluidUpdate reads.
        drainEvents();
        synchronized (pixelLock) {
            // Locked because saveFrame reads gridPixels from another thread during the step.
            fluidUpdate(eventCount, force);
        }

        // Copied row by row because a grid row is narrower than a texture row; the padding is
        // never drawn.
        TextureUtils.copyRows(gridPixels, gridWidth, gridHeight, texturePixels, textureWidth);
        // Uploads the whole power-of-two texture every frame; the texture coordinates limit
        // drawing to the grid part.
        gl.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, textureWidth, textureHeight, 0,
            GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer); // texture to be drawn

        // 12 floats / 3 = 4 vertices, drawn as two triangles.
        gl.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
        gl.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GLES10.GL_VERTEX_ARRAY);
        gl.glFlush();
        frameTimer.stop();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Sets the current view port to the new size.
        gl.glViewport(0, 0, width, height);
        // Select the projection matrix
        gl.glMatrixMode(GLES10.GL_PROJECTION);
        // Reset the projection matrix
        gl.glLoadIdentity();
        // Top-left origin with y growing down, in pixels, matching the vertex coordinates that
        // resize computes.
        GLU.gluOrtho2D(gl, 0, width, height, 0);
        // Select the modelview matrix
        gl.glMatrixMode(GLES10.GL_MODELVIEW);
        // Reset the modelview matrix
        gl.glLoadIdentity();
        // resize sets ready, so onDrawFrame does not repeat it for this size.
        resize(gl, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Placed here because glGetString needs a current GL context.
        checkExtensions();
        // Set the background color to black (A=ff)
        gl.glClearColor(0, 0, 0, 1);
        gl.glShadeModel(GLES10.GL_SMOOTH);
        gl.glEnable(GLES10.GL_DITHER);
        gl.glEnable(GLES10.GL_TEXTURE_2D);

        // setup vertex coordinates data structure
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
        // Direct buffers in native byte order at four bytes per float, as the GL pointer calls
        // need; resize fills them later.
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        // setup texture coordinates data structure
        ByteBuffer tbb = ByteBuffer.allocateDirect(texCoords.length * 4);
        tbb.order(ByteOrder.nativeOrder());
        texCoordBuffer = tbb.asFloatBuffer();

        ///  generate texture
        gl.glGenTextures(1, textureIds, 0);
        // This single texture stays bound, so every later glTexImage2D and filter call targets it.
        gl.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        gl.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        gl.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    }

    public void setForce(float x, float y, float z) {
        force[0] = x * settings.gravity;
        force[1] = y * settings.gravity;
        force[2] = z * settings.gravity;
    }

    /**
     * Callable from any thread; the particle waits until the next frame drains the queue.
     */
    public void addEvent(Particle particle) {
        synchronized (queueLock) {
            eventQueue.offer(particle);
        }
    }

    public void addEvents(Collection<Particle> particles) {
        synchronized (queueLock) {
            eventQueue.addAll(particles);
        }
    }

    /**
     * Copies the grid under pixelLock, swapping red and blue into the Bitmap's ARGB order, then
     * scales it to view size and writes a PNG. Returns false only if createBitmap returns null.
     */
    public boolean saveFrame(FileOutputStream file) {
        int[] colors;
        synchronized (pixelLock) {
            colors = new int[gridPixels.length];
            for (int i = 0; i < colors.length; i++) {
                // swap the red and blue channels for the Bitmap's ARGB layout
                int r = (gridPixels[i]) & 0xFF;
                // 0xFF0000FF, red in the low byte, becomes 0xFFFF0000.
                int a = (gridPixels[i] >> 24) & 0xFF;
                int g = (gridPixels[i] >> 8) & 0xFF;
                int b = (gridPixels[i] >> 16) & 0xFF;
                colors[i] = (r << 16) | (a << 24) | (g << 8) | b;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(colors, gridWidth, gridHeight, Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            // Scaled back to view pixels, with the smooth setting choosing filtering; the stream
            // is not closed here, so the caller keeps ownership of it.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, viewWidth, viewHeight, settings.smooth);
            scaled.compress(Bitmap.CompressFormat.PNG, 100, file);
            scaled.recycle();
            bitmap.recycle();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only clears ready and touches no GL state, so the GL thread applies the change through
     * resize on its next frame.
     */
    @Override
    public void onSettingsChanged() {
        ready = false;
    }

    public native void fluidClean();

    public native void fluidInit(int w, int h, int vw, int vh, int[] pixels, int[] colorGradient,
                                 int[] eventX, int[] eventY,
                                 byte[] eventAction, byte[] eventPointerId, int simulationRealism,
                                 int colorCategory, float fade, float diffuse, int resume);
    public native void fluidUpdate(int eventCount, float[] force);
}
