package telraria.fleya.input;

import java.util.Random;

/**
 * A random walker that bounces off the edges of a width by height area.
 */
public class Bouncer {

    float x, y;
    float vx, vy;
    float width, height;
    Random random = new Random();

    public void step(float steps) {
        // take a time step
        x += vx * steps;
        y += vy * steps;
        vx += 0.1F * random.nextGaussian();
        vy += 0.1F * random.nextGaussian();
        // Velocity is scaled back to length 1, so the walker always moves one unit per step
        // whatever the noise adds.
        float mag = (float)Math.sqrt(vx * vx + vy * vy);
        vx = vx / mag;
        vy = vy / mag;
        if (x >= width|| x < 0)  { vx = -vx; }
        if (y >= height || y < 0) { vy = -vy; }
        // A walker that drifts more than one full width or height outside the area is placed again
        // at random inside it.
        if (x > 2F * width  || x < -width ||
                y > 2F * height || y < -height) {
            reset();
        }
    }

    public void reset() {
        vx = (float)random.nextGaussian();
        vy = (float)random.nextGaussian();
        x = width  * random.nextFloat();
        y = height * random.nextFloat();
    }

}
