/*
 * Runs the native fluid engine through GL2DRenderer's fluid calls and checks the pixels it writes.
 * Each Fluid owns a renderer with its own engine id, plus the arrays handed to fluidInit. Events
 * are queued into the parallel x, y, action and pointer arrays, and update passes them to
 * fluidUpdate with a force vector, after which the pixel array is inspected. Every Fluid made is
 * recorded so that @After frees it with fluidClean.
 */
package telraria.fleya.graphics;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The native fluid library's rules, called as GL2DRenderer calls it, with an identity gradient so
 * that each pixel is its gradient index (8192 is the two-sided background).
 */
@RunWith(RobolectricTestRunner.class)
public class FluidLibraryTest
{
    /**
     * The 40 by 60 grid is paired with a 400 by 600 view, so event coordinates are view pixels:
     * (350, 100) lands in cell (35, 10). 8192 is the middle of the 16384 gradient entries.
     */
    private static final int W = 40, H = 60, BACKGROUND = 8192;
    /**
     * Static, so engine ids keep counting up across tests and no two Fluids share one.
     */
    private static int nextId = 100;

    /** One engine with the arrays GL2DRenderer would hand over (10 view pixels a cell). */
    private static class Fluid
    {
        final GL2DRenderer renderer = new GL2DRenderer(RuntimeEnvironment.getApplication(), nextId++);
        /**
         * Each event array holds 2048 entries, so queuing more events than that before an update
         * would overflow them.
         */
        final int[] pixels = new int[W * H], gradient = new int[16384], x = new int[2048], y = new int[2048];
        final byte[] action = new byte[2048], pointer = new byte[2048];
        int count;

        Fluid(int category, float fade)
        {
            for (int i = 0; i < gradient.length; i++)
                gradient[i] = i;
            // resume 1 starts the engine from still fluid. resetClearsWhileASettingsChangeKeeps
            // shows that 0 keeps the dye already there.
            init(category, fade, 1);
        }

        void init(int category, float fade, int resume)
        {
            renderer.fluidInit(W, H, W * 10, H * 10, pixels, gradient, x, y, action, pointer, 18, category,
                    fade, 0f, resume);
        }

        Fluid event(int atX, int atY, int what, int id)
        {
            x[count] = atX;
            y[count] = atY;
            action[count] = (byte) what;
            pointer[count++] = (byte) id;
            return this;
        }

        Fluid stroke(int x0, int y0, int x1, int y1)
        {
            // Actions 0, 2 and 1 are down, move and up, as in MotionEvent, all for pointer 1.
            // Together they press at the start, drag to the end point and lift there.
            return event(x0, y0, 0, 1).event(x1, y1, 2, 1).event(x1, y1, 1, 1);
        }

        void update(int frames, float fx, float fy)
        {
            // Only the first frame carries the queued events, and count is reset so later frames
            // pass none. The force is passed on every frame.
            for (int i = 0; i < frames; i++) {
                renderer.fluidUpdate(count, new float[] { fx, fy, 0 });
                count = 0;
            }
        }

        boolean all(int value)
        {
            for (int p : pixels)
                if (p != value)
                    return false;
            return true;
        }

        /** Centre of the dye, weighted by its distance from the background, in cells. */
        float[] centre()
        {
            float sum = 0, cx = 0, cy = 0;
            for (int i = 0; i < pixels.length; i++) {
                // Measuring distance from the background lets hot and cold dye both count. Index i
                // is column i % W and row i / W, so index 85 is (5, 2). A grid that is all
                // background gives 0/0, which is NaN.
                float weight = Math.abs(pixels[i] - BACKGROUND);
                sum += weight;
                cx += weight * (i % W);
                cy += weight * (i / W);
            }
            return new float[] { cx / sum, cy / sum };
        }
    }

    private final java.util.List<Fluid> made = new java.util.ArrayList<>();

    private Fluid fluid(int category, float fade)
    {
        Fluid fluid = new Fluid(category, fade);
        made.add(fluid);
        return fluid;
    }

    @After
    public void clean()
    {
        for (Fluid fluid : made)
            fluid.renderer.fluidClean();
    }

    @Test
    public void stillFluidShowsEachCategorysBackground()
    {
        // Categories 0 and 1 rest at index 0, category 2 at the top index 16383, and category 3 at
        // the middle.
        int[] expected = { 0, 0, 16383, BACKGROUND };
        for (int category = 0; category < 4; category++) {
            Fluid fluid = fluid(category, 1f);
            fluid.update(1, 0, 0);
            assertTrue("category " + category, fluid.all(expected[category]));
        }
    }

    @Test
    public void strokesAlternateHotAndColdDyeAndFadeBack()
    {
        Fluid fluid = fluid(3, 0.5f);
        fluid.stroke(50, 100, 350, 100).update(1, 0, 0);
        int max = 0, min = 16383;
        for (int p : fluid.pixels) {
            max = Math.max(max, p);
            min = Math.min(min, p);
        }
        // The first stroke is hot: some pixels rise more than 2000 above 8192, and none fall below
        // it.
        assertTrue(max > BACKGROUND + 2000);
        assertEquals(BACKGROUND, min);

        // With fade 0.5, thirty frames without events bring every pixel back to the background.
        fluid.update(30, 0, 0);
        assertTrue(fluid.all(BACKGROUND));
        // The second stroke, on row 50, is cold: every pixel is at or below the background, and
        // some are below.
        fluid.stroke(50, 500, 350, 500).update(1, 0, 0);
        for (int p : fluid.pixels)
            assertTrue(p <= BACKGROUND);
        assertFalse(fluid.all(BACKGROUND));

        // Category 1 shows either sign as an amount above its background at 0.
        Fluid oneSided = fluid(1, 1f);
        oneSided.stroke(50, 100, 350, 100).stroke(50, 500, 350, 500).update(1, 0, 0);
        // Index 10 + 10 * W is cell (10, 10), on the first stroke, and 10 + 50 * W is (10, 50), on
        // the second. Both are above 8000 even though the strokes had opposite signs.
        assertTrue(oneSided.pixels[10 + 10 * W] > 8000 && oneSided.pixels[10 + 50 * W] > 8000);
    }

    @Test
    public void gravityPullsDyeDownAndToTheLowerSide()
    {
        Fluid upright = fluid(3, 1f);
        // A tap by pointer 2 at view (200, 300), which is the grid's centre cell (20, 30).
        upright.event(200, 300, 0, 2).event(200, 300, 2, 2).event(200, 300, 1, 2).update(1, 0, 0);
        float[] before = upright.centre();
        // A force of (0, 9.8) over twenty frames must move the dye's centre down by more than a
        // row, with rows counting downward. Its column must stay within half a cell.
        upright.update(20, 0f, 9.8f);
        float[] after = upright.centre();
        assertTrue(after[1] > before[1] + 1);
        assertEquals(before[0], after[0], 0.5f);

        Fluid tilted = fluid(3, 1f);
        // There is no up event here, so the pointer stays down. A force of (9.8, 0) must move the
        // centre to a lower column.
        tilted.event(200, 300, 0, 2).event(200, 300, 2, 2).update(1, 0, 0);
        before = tilted.centre();
        tilted.update(20, 9.8f, 0f);
        assertTrue(tilted.centre()[0] < before[0] - 1);
    }

    @Test
    public void resetClearsWhileASettingsChangeKeeps()
    {
        Fluid fluid = fluid(3, 1f);
        fluid.stroke(50, 100, 350, 100).update(1, 0, 0);
        // resume 0 with category 0 keeps the dye, so the grid does not settle at category 0's
        // background. resume 1 then clears it to 8192 within one frame.
        fluid.init(0, 1f, 0);
        fluid.update(1, 0, 0);
        assertFalse(fluid.all(0));
        fluid.init(3, 1f, 1);
        fluid.update(1, 0, 0);
        assertTrue(fluid.all(BACKGROUND));
    }

    @Test
    public void enginesKeepApart()
    {
        Fluid first = fluid(3, 1f), second = fluid(3, 1f);
        second.stroke(50, 100, 350, 100).update(1, 0, 0);
        first.update(1, 0, 0);
        assertTrue(first.all(BACKGROUND));
        assertFalse(second.all(BACKGROUND));

        // Freeing one engine must leave the other one working.
        second.renderer.fluidClean();
        first.stroke(50, 100, 350, 100).update(1, 0, 0);
        assertFalse(first.all(BACKGROUND));
    }
}
