package telraria.fleya;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import telraria.fleya.live.LiveView;

/**
 * Robolectric gives each test a new application but keeps static fields: AppSettings' singleton
 * must be dropped so that it listens to this test's preferences. Robolectric runs no GL thread:
 * these helpers play it, with a GL10 that does nothing (the device's part).
 */
public final class TestSupport
{
    public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] { GL10.class }, (proxy, method, args) -> null);

    /** The GL thread's first calls once the surface exists. */
    public static void surface(LiveView.Renderer renderer, int width, int height)
    {
        renderer.onSurfaceCreated(GL, null);
        renderer.onSurfaceChanged(GL, width, height);
    }

    /** Frames for the given time, at the pace the renderer keeps. */
    static void frames(LiveView.Renderer renderer, long millis)
    {
        long end = System.currentTimeMillis() + millis;
        do {
            renderer.onDrawFrame(GL);
        } while (System.currentTimeMillis() < end);
    }

    public static void freshSettings()
    {
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
    }

    /** Joined log lines of one tag. */
    static String logs(String tag)
    {
        StringBuilder out = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            out.append(item.msg).append('\n');
        return out.toString();
    }
}
