package telraria.fleya.graphics;

import static org.junit.Assert.*;

import org.junit.Test;

public class FrameLimiterTest
{
    @Test
    public void shortFramesKeepTheWholeInterval()
    {
        // At 30 fps a call right after the last one waits about 33 ms, so three more take about 100.
        FrameLimiter limiter = new FrameLimiter(30);
        limiter.throttle();
        long start = System.currentTimeMillis();
        for (int i = 0; i < 3; i++)
            limiter.throttle();
        assertTrue(System.currentTimeMillis() - start >= 90);
    }
}
