package telraria.fleya.input;

import android.view.MotionEvent;

import telraria.fleya.graphics.GL2DRenderer;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.Random;

/**
 * An emitter which creates Particles. Encapsulates a pool for Particles and produces random
 * strokes that follow a bouncing walker, as if the screen were being touched.
 */
public class ParticleEmitter {
    private final GL2DRenderer mRenderer;
    private final int pointerId;
    private Queue<Particle> pool;
    private Bouncer walker;
    private long lastTime;
    private boolean spawning = false;
    private final Random random;

    public ParticleEmitter(GL2DRenderer renderer, int width, int height, int pointerId) {
        // pool of reusable particles
        int poolSize = 2048;
        this.pool = new ArrayDeque<>(poolSize);
        this.walker = new Bouncer();
        walker.width = width;
        walker.height = height;
        random = new Random();
        walker.reset();
        // add all the particles to the pool so they exist and can be polled
        for (int i = 0; i < poolSize; i++) {
            pool.add(new Particle(pool));
        }
        mRenderer = renderer;
        this.pointerId = pointerId;
        // The first update measures its time gap from construction.
        lastTime = System.currentTimeMillis();
    }

    /**
     * Randomly starts, continues and ends a stroke that follows the walker, passing the
     * resulting particles to the renderer.
     */
    public void update() {
        long currentTime = System.currentTimeMillis();
        float elapsedMillis = currentTime - lastTime;
        // Walker steps scale with elapsed time. For example, 50 ms since the last update gives 5,
        // and at unit speed that moves the walker about 5 pixels per point.
        float steps = elapsedMillis / 10;
        float startRoll = random.nextFloat();
        float endRoll = random.nextFloat();
        // With no stroke active, each update has a 5% chance of starting one. An active stroke
        // emits eight moves per update and ends with a 10% chance, after which the walker is
        // placed somewhere new.
        if (!spawning && startRoll > 0.95f) {
            walker.step(steps);
            Particle p = pool.poll();
            if (p != null) {
                p.set((int)walker.x,
                        (int)walker.y,
                        MotionEvent.ACTION_DOWN,
                        pointerId);
                mRenderer.addEvent(p);
            }
            spawning = true;
        }
        if (spawning) {
            for (int i = 1; i < 9; i++) {
                // trace the bouncing walker against the space
                walker.step(steps);
                Particle p = pool.poll();
                if (p != null) {
                    p.set((int)walker.x,
                            (int)walker.y,
                            MotionEvent.ACTION_MOVE,
                            pointerId);
                    mRenderer.addEvent(p);
                }
            }
            if (endRoll > 0.9f) {
                walker.step(steps);
                Particle p = pool.poll();
                if (p != null) {
                    p.set((int)walker.x,
                            (int)walker.y,
                            MotionEvent.ACTION_UP,
                            pointerId);
                    mRenderer.addEvent(p);
                }
                spawning = false;
                walker.reset();
            }
        }
        lastTime = currentTime;
    }

}
