/*
 * Turns plugin load and update-apply milestones into PluginEvent objects and forwards their stat
 * maps to ShellHost.reportStat through one shared instance. Each static helper builds a single
 * event. Finish events carry a cost time of now minus the caller's start timestamp plus the
 * caller's maps, while start events carry only their type.
 */
package cn.alletia.nga.shell.stats;

import cn.alletia.nga.shell.ShellHost;

import java.util.Collection;
import java.util.Map;

/**
 * 插件升级与装载统计
 */
public class PluginStats {

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * guarantees INSTANCE is built once.
     */
    private static class InstanceHolder {

        private static final PluginStats INSTANCE = new PluginStats();
    }

    public static PluginStats getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void report(PluginEvent pluginEvent) {
        // Events without a type are dropped silently rather than sent to the host.
        if (pluginEvent == null || pluginEvent.getType() == null) {
            return;
        }
        ShellHost.getInstance().reportStat(pluginEvent.toStatMap());
    }

    public static void reportLoadSuccess(long start, Map<String, String> spendTimes, Collection<Map<String, String>> pluginVersions) {
        PluginEvent event = new PluginEvent(EventType.LOAD_PLUGIN_SUCCESS);
        // Cost time is measured here at report time; a start taken 1500 ms earlier gives 1500.
        event.setCostTime(System.currentTimeMillis() - start);
        event.setStatMap(spendTimes);
        event.setStatMapList(pluginVersions);
        PluginStats.getInstance().report(event);
    }

    public static void reportLoadStart() {
        PluginEvent event = new PluginEvent(EventType.LOAD_PLUGIN_START);
        PluginStats.getInstance().report(event);
    }

    public static void reportLoadFailure(long start, Map<String, String> spendTimes, Collection<Map<String, String>> pluginVersions) {
        PluginEvent event = new PluginEvent(EventType.LOAD_PLUGIN_FAILURE);
        event.setCostTime(System.currentTimeMillis() - start);
        event.setStatMap(spendTimes);
        event.setStatMapList(pluginVersions);
        PluginStats.getInstance().report(event);
    }

    public static void reportApplyStart() {
        PluginEvent event = new PluginEvent(EventType.APPLY_UPDATE_START);
        PluginStats.getInstance().report(event);
    }

    public static void reportApplySuccess(long beginTs, Map<String, String> infoMap) {
        PluginEvent event = new PluginEvent(EventType.APPLY_UPDATE_SUCCESS);
        event.setCostTime(System.currentTimeMillis() - beginTs);
        event.setStatMap(infoMap);
        PluginStats.getInstance().report(event);
    }

    public static void reportApplyFailure(long beginTs, Map<String, String> infoMap) {
        PluginEvent event = new PluginEvent(EventType.APPLY_UPDATE_FAILURE);
        event.setCostTime(System.currentTimeMillis() - beginTs);
        event.setStatMap(infoMap);
        PluginStats.getInstance().report(event);
    }
}
