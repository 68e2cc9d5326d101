/*
 * Checks how input reaches the renderer. A GL2DRenderer subclass with engine id 200 collects every
 * Particle handed to addEvent or addEvents in a list. TouchEventHandler is fed hand-built
 * multi-pointer MotionEvents, and after each step assertParticles compares and clears that list,
 * so each check sees only its own particles. GravitySensorListener gets one accelerometer reading
 * per display rotation, and the renderer's private force field is read back.
 */
package telraria.fleya.input;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import telraria.fleya.graphics.GL2DRenderer;

@RunWith(RobolectricTestRunner.class)
public class InputTest
{
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Particle> received = new ArrayList<>();

    /** A renderer that keeps what the input hands it. */
    private final GL2DRenderer renderer = new GL2DRenderer(context, 200)
    {
        @Override
        public void addEvent(Particle particle)
        {
            received.add(particle);
        }

        @Override
        public void addEvents(Collection<Particle> particles)
        {
            received.addAll(particles);
        }
    };

    @Test
    public void gravityIsTurnedByTheDisplayRotationAndScaled()
    {
        // The reading (3, 4, 5) is halved, and its x and y are turned with the display. Rotation 0
        // gives (1.5, 2); 90 gives (-y, x) = (-2, 1.5); 180 negates both; 270 gives (y, -x) = (2,
        // -1.5). z gives 2.5 in every case.
        float[][] expected = { { 1.5f, 2f }, { -2f, 1.5f }, { -1.5f, -2f }, { 2f, -1.5f } };
        int[] rotations = { Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270 };
        for (int r = 0; r < 4; r++) {
            shadowOf(((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay())
                    .setRotation(rotations[r]);
            // A new listener is made after each rotation is set, and the force left by its one
            // reading is read from the renderer.
            GravitySensorListener listener = new GravitySensorListener(context, renderer);
            listener.onSensorChanged(SensorEventBuilder.newBuilder()
                    .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                    .setValues(new float[] { 3, 4, 5 }).build());
            float[] force = ReflectionHelpers.getField(renderer, "force");
            assertArrayEquals("rotation " + r, new float[] { expected[r][0], expected[r][1], 2.5f }, force, 1e-6f);
        }
    }

    private static MotionEvent event(int action, float[][] points)
    {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids start at 4 so they differ from the pointer indexes 0 and 1, and any
            // mix-up between id and index shows.
            properties[i].id = 4 + i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        // Down time and event time are 0. Meta state, buttons, device, edge flags, source and
        // flags are all 0, and both precisions are 1.
        return MotionEvent.obtain(0, 0, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private void assertParticles(int[][] expected)
    {
        assertEquals(expected.length, received.size());
        for (int i = 0; i < expected.length; i++) {
            Particle p = received.get(i);
            // Particle actions are 0 for down, 1 for up, 2 for move and 3 for cancel.
            assertArrayEquals("particle " + i, expected[i], new int[] { p.x, p.y, p.action, p.pointerId });
        }
        received.clear();
    }

    @Test
    public void touchSamplesBecomeParticlesWithMappedActions()
    {
        TouchEventHandler handler = new TouchEventHandler(renderer);
        float[][] two = { { 10, 20 }, { 30, 40 } };
        // Second finger down: it is the down, the first finger a move.
        handler.handleMotionEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), two));
        assertParticles(new int[][] { { 10, 20, 2, 4 }, { 30, 40, 0, 5 } });

        // A move with history: the older samples first, then the current ones.
        MotionEvent move = event(MotionEvent.ACTION_MOVE, two);
        // addBatch turns the event's first samples into its history and makes these coordinates
        // the current ones.
        move.addBatch(0, pointerCoords(11, 21, 31, 41), 0);
        handler.handleMotionEvent(move);
        assertParticles(new int[][] { { 10, 20, 2, 4 }, { 30, 40, 2, 5 }, { 11, 21, 2, 4 }, { 31, 41, 2, 5 } });

        // First finger up, then cancel.
        handler.handleMotionEvent(event(MotionEvent.ACTION_POINTER_UP, two));
        assertParticles(new int[][] { { 10, 20, 1, 4 }, { 30, 40, 2, 5 } });
        // A cancel maps to action 3, here for the single pointer, id 4.
        handler.handleMotionEvent(event(MotionEvent.ACTION_CANCEL, new float[][] { { 5, 6 } }));
        assertParticles(new int[][] { { 5, 6, 3, 4 } });
    }

    private static MotionEvent.PointerCoords[] pointerCoords(float x0, float y0, float x1, float y1)
    {
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        return coords;
    }
}
