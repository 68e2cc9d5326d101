/*
 * Pooled touch sample that returns itself on recycle to the queue it was created with; set
 * overwrites every field, so reused instances carry no stale data.
 */
package telraria.fleya.input;

import java.util.Queue;

/**
 * A particle contains data about touch events.
 */
public class Particle {
    public int x;
    public int y;
    public int action;
    public int pointerId;
    private Queue<Particle> pool;

    Particle(Queue<Particle> pool) { this.pool = pool; }

    public void set(int x, int y, int action, int pointerId) {
        this.x = x;
        this.y = y;
        this.action = action;
        this.pointerId = pointerId;
    }

    public void recycle() {
        pool.add(this);
    }

}
