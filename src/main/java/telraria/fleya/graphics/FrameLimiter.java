package telraria.fleya.graphics;

/**
 * Caps the frame rate by sleeping out what is left of each frame interval.
 */
public class FrameLimiter {
    private float frameIntervalMillis;
    private long lastMillis;
    private long sleptUntilMillis;
    private float fps;

    public FrameLimiter(int startFps) {
        fps = startFps;
        lastMillis = 0;
        frameIntervalMillis = 1000f / fps;
    }

    public FrameLimiter() {
        this(30);
    }

    public void throttle() {
        long currentTimeMillis = System.currentTimeMillis();
        // At 30 fps the interval is 33.3 ms; a call 20 ms after the last sleep ended sleeps 13 ms.
        float remaining = frameIntervalMillis - (currentTimeMillis - sleptUntilMillis);
        if (remaining > 0) {
            try {
                Thread.sleep((long) remaining);
            } catch (InterruptedException ignored) {
            }
        }
        // Each interval runs from the end of one sleep to the end of the next; elapsedMillis still
        // counts from the call.
        sleptUntilMillis = System.currentTimeMillis();
        lastMillis = currentTimeMillis;
    }

    public long elapsedMillis() {
        long currentTimeMillis = System.currentTimeMillis();
        long elapsed = currentTimeMillis - lastMillis;
        // On the first call, or after a gap of over 60 intervals (2 s at 30 fps), one interval is
        // returned instead.
        if (lastMillis == 0 || elapsed > frameIntervalMillis * 60)
            elapsed = (long) frameIntervalMillis;
        return elapsed;
    }
}
