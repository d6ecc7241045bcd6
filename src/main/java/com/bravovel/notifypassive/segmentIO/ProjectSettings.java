/*
 * Parses a JSON settings string into a read-only map and records, under the "timestamp" key, when
 * the settings were obtained.
 */
package com.bravovel.notifypassive.segmentIO;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/** An immutable {@link Map} containing server side settings for the project. */
class ProjectSettings extends ValueMap {
    private static final String TIMESTAMP_KEY = "timestamp";

    static ProjectSettings create(String projectSettings, long timestamp) throws IOException {
        Map<String, Object> map = JsonUtils.jsonToMap(projectSettings);
        // Put after parsing, so any "timestamp" key in the JSON is replaced by the given value.
        map.put(TIMESTAMP_KEY, timestamp);
        return new ProjectSettings(map);
    }

    private ProjectSettings(Map<String, Object> map) {
        super(Collections.unmodifiableMap(map));
    }

    long timestamp() {
        // 0 is the fallback passed to getLong.
        return getLong(TIMESTAMP_KEY, 0);
    }
}
