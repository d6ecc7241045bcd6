package com.bravovel.notifypassive.segmentIO;

import java.util.LinkedHashMap;

/**
 * The properties of a tracked event.
 */
public class Properties extends LinkedHashMap<String, Object> {

    /**
     * Returns this so calls can be chained; insertion order is kept, and a repeated key replaces
     * its value.
     */
    public Properties putValue(String key, Object value) {
        put(key, value);
        return this;
    }
}
