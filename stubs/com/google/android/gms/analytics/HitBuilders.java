/*
 * Stand-in for Google Analytics' hit builders: each builds the plain map of fields that
 * Tracker.send logs.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders
{
    /**
     * Keys here are plain names such as "type" and "category", unlike the library, whose builders
     * use Measurement Protocol keys such as "&t" and "&ec".
     */
    private static Map<String, String> hit(String type)
    {
        Map<String, String> hit = new HashMap<>();
        hit.put("type", type);
        return hit;
    }

    public static class EventBuilder
    {
        private final Map<String, String> hit = hit("event");

        public EventBuilder setCategory(String category)
        {
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action)
        {
            hit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label)
        {
            hit.put("label", label);
            return this;
        }

        public EventBuilder setValue(long value)
        {
            hit.put("value", Long.toString(value));
            return this;
        }

        public Map<String, String> build()
        {
            return new HashMap<>(hit);
        }
    }

    public static class ScreenViewBuilder
    {
        public Map<String, String> build()
        {
            return hit("screenview");
        }
    }

    public static class TimingBuilder
    {
        private final Map<String, String> hit = hit("timing");

        public TimingBuilder(String category, String variable, long value)
        {
            hit.put("category", category);
            hit.put("variable", variable);
            hit.put("value", Long.toString(value));
        }

        public Map<String, String> build()
        {
            return new HashMap<>(hit);
        }
    }
}
