/*
 * Collects one event's fields through setters, and toStatMap flattens them into the string map
 * that is reported.
 */
package cn.alletia.nga.shell.stats;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * One statistic event: its type, cost time, its own entries and the maps of the plug-ins
 * involved.
 */
public class PluginEvent {

    private final EventType type;

    /**
     * Stays 0 unless setCostTime is called.
     */
    private long costTime;

    private Map<String, String> statMap;

    private Collection<Map<String, String>> statMapList;

    public PluginEvent(EventType type) {
        this.type = type;
    }

    public EventType getType() {
        return type;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    public void setStatMap(Map<String, String> statMap) {
        this.statMap = statMap;
    }

    public void setStatMapList(Collection<Map<String, String>> statMapList) {
        this.statMapList = statMapList;
    }

    public Map<String, String> toStatMap() {
        Map<String, String> map = new HashMap<>();
        if (statMap != null) {
            map.putAll(statMap);
        }
        if (statMapList != null) {
            // The whole collection becomes one string, so a list holding the map {name=loader}
            // gives plugins=[{name=loader}].
            map.put("plugins", String.valueOf(statMapList));
        }
        // These are written after statMap is copied, so action and costTime replace any entries of
        // the same names in it.
        map.put("action", type.getValue());
        map.put("costTime", String.valueOf(costTime));
        return map;
    }
}
