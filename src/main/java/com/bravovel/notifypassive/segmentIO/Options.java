/*
 * Holds per-event delivery settings: a map from integration keys to enabled flags, which starts
 * with "All" set to true, and an optional backdated timestamp. Setters return this so calls can
 * chain.
 */
package com.bravovel.notifypassive.segmentIO;

import java.util.Date;
import java.util.Map;

public class Options {

    public static final String ALL_INTEGRATIONS_KEY = "All";
    private final Map<String, Boolean> integrations = Utils.createMap();
    private Date timestamp;

    public Options() {
        integrations.put(ALL_INTEGRATIONS_KEY, true);
    }

    /**
     * Enables/disables a particular integration.
     */
    public Options setIntegration(String integrationKey, boolean enabled) {
        // A repeated key overwrites the earlier value, and passing "All" changes the default
        // entry.
        integrations.put(integrationKey, enabled);
        return this;
    }

    /**
     * Returns the live map, not a copy.
     */
    Map<String, Boolean> integrations() {
        return integrations;
    }

    /**
     * Backdate events, where timestamp is the original timestamp of the event.
     */
    public Options setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    /**
     * Stays null unless setTimestamp was called.
     */
    Date timestamp() {
        return timestamp;
    }
}
