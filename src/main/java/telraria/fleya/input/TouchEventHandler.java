package telraria.fleya.input;

import android.view.MotionEvent;

import telraria.fleya.graphics.GL2DRenderer;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Handles touch events by creating particles to be put in an opengl queue
 */

public class TouchEventHandler {

    private final GL2DRenderer mRenderer;
    private Queue<Particle> pool;
    private Queue<Particle> active;

    /**
     * @param renderer a renderer to pass the particles to
     */
    public TouchEventHandler(GL2DRenderer renderer) {
        this.mRenderer = renderer;
        // When every particle is out, samples are dropped without notice until particles are
        // recycled.
        int poolSize = 2048;
        pool = new ArrayDeque<>(poolSize);
        active = new ArrayDeque<>(poolSize);
        for (int i = 0; i < poolSize; i++) {
            pool.add(new Particle(pool));
        }
    }

    /**
     * @param ev     the motion event to listen to
     */
    public void handleMotionEvent(MotionEvent ev) {
        if (mRenderer != null) {
            final int historySize = ev.getHistorySize();
            final int pointerCount = ev.getPointerCount();

            // add all of the historical data
            for (int h = 0; h < historySize; h++) {
                // Historical samples only come batched with ACTION_MOVE, so in practice they are
                // sent as MOVE.
                int action = ev.getActionMasked();
                for (int p = 0; p < pointerCount; p++) {
                    int x = (int)ev.getHistoricalX(p, h);
                    int y = (int)ev.getHistoricalY(p, h);
                    int pointerId = ev.getPointerId(p);
                    Particle particle = pool.poll();
                    if (particle != null) {
                        particle.set(x, y, action, pointerId);
                        active.add(particle);
                    }
                }
            }

            // Add data from the current event
            final int action = ev.getActionMasked();
            final int actionIndex = ev.getActionIndex();
            // maps ACTION_POINTER_DOWN / ACTION_POINTER_UP onto ACTION_DOWN / ACTION_UP
            final int mappedAction = action % 5;
            for (int i = 0; i < ev.getPointerCount(); i++) {
                int x = (int)ev.getX(i);
                int y = (int)ev.getY(i);
                int pointerId = ev.getPointerId(i);
                Particle particle = pool.poll();
                if (particle != null) {
                    // force the particle to be handled as though it is a MotionEvent.ACTION_MOVE
                    int eventType = (i == actionIndex ? mappedAction : MotionEvent.ACTION_MOVE);
                    particle.set(
                            x,
                            y,
                            eventType,
                            pointerId);
                    active.add(particle);
                }
            }
            // This handler never puts particles back in pool. They return only through recycle().
            mRenderer.addEvents(active);
            // clear the active queue because the data is now in the renderer
            active.clear();
        }
    }

}
