/*
 * Measures the time between start and stop, keeps a moving average of it, and every 300 stops
 * sends the mean frame time in microseconds as a timing hit to the tracker, if one is set.
 */
package telraria.fleya.graphics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class FrameTimer {
    private long lastNanos;
    private double averageNanos; // 1 / fps
    private long totalNanos;
    private int frameCount;
    private Tracker tracker;
    private String name;

    public FrameTimer(String name, Tracker tracker) {
        lastNanos = System.nanoTime();
        totalNanos = 0;
        frameCount = 0;
        averageNanos = -1;
        this.name = name;
        this.tracker = tracker;
    }

    public void start() {
        lastNanos = System.nanoTime();
    }

    public void stop() {
        long elapsedNanos = System.nanoTime() - lastNanos;
        // The first sample seeds the average, and each later one weighs 0.25: a 40 ms average and
        // a 20 ms frame give 35 ms.
        if (averageNanos < 0)
            averageNanos = elapsedNanos;
        else
            averageNanos = 0.75 * averageNanos + 0.25f * elapsedNanos;
        totalNanos += elapsedNanos;
        frameCount++;
        if (frameCount == 300) {
            // Integer division truncates: 300 frames totalling 10,000,500,000 ns send 33335
            // microseconds.
            sendTiming(totalNanos / frameCount / 1000);
            frameCount = 0;
            totalNanos = 0;
        }
    }

    private void sendTiming(long micros) {
        if (tracker == null)
            return;
        tracker.send(new HitBuilders.TimingBuilder("performance", name, micros).build());
    }
}
