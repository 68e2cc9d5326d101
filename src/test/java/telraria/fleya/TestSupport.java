package telraria.fleya;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric gives each test a new application but keeps static fields: AppSettings' singleton
 * must be dropped so that it listens to this test's preferences.
 */
final class TestSupport
{
    static void freshSettings()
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
