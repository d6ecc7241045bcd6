/*
 * Builds a "track" payload that holds an event name and its properties, and passes itself to an
 * integration's track method only when the options allow that integration.
 */
package com.bravovel.notifypassive.segmentIO;

class TrackPayload extends BasePayload {
    private static final String EVENT_KEY = "event";
    private static final String PROPERTIES_KEY = "properties";

    TrackPayload(AnalyticsContext context, Options options, String event, Properties properties) {
        super(Type.track, context, options);
        // event() and properties() read these same keys back.
        put(EVENT_KEY, event);
        put(PROPERTIES_KEY, properties);
    }

    String event() {
        return getString(EVENT_KEY);
    }

    Properties properties() {
        return getValueMap(PROPERTIES_KEY, Properties.class);
    }

    @Override public void run(AbstractIntegration integration) {
        // Integrations that the options turn off are skipped.
        if (isIntegrationEnabledInPayload(integration)) {
            integration.track(this);
        }
    }

    @Override public String toString() {
        // An event "Signup" prints as TrackPayload{"Signup", followed by the properties and a
        // closing brace.
        return "TrackPayload{\"" + event() + "\"," + properties() + '}';
    }
}
