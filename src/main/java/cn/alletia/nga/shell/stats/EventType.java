/*
 * Lists the statistic actions; getValue gives the lowercase string that PluginEvent.toStatMap puts
 * under the action key, for example load_plugin_success.
 */
package cn.alletia.nga.shell.stats;

public enum EventType {
    LOAD_PLUGIN_START("load_plugin_start"),
    LOAD_PLUGIN_SUCCESS("load_plugin_success"),
    LOAD_PLUGIN_FAILURE("load_plugin_failure"),
    APPLY_UPDATE_START("apply_update_start"),
    APPLY_UPDATE_SUCCESS("apply_update_success"),
    APPLY_UPDATE_FAILURE("apply_update_failure");

    private final String value;

    EventType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
