/*
 * Stand-in for the host game SDK's SDKParams (outside code, not part of this project): the
 * key/value pairs that the host configures.
 */
package com.u8.sdk;

import java.util.HashMap;
import java.util.Map;

public class SDKParams {

    private final Map<String, String> values;

    public SDKParams(Map<String, String> values) {
        this.values = new HashMap<>(values);
    }

    /**
     * @return null when the key is absent
     */
    public String getString(String key) {
        return values.get(key);
    }
}
