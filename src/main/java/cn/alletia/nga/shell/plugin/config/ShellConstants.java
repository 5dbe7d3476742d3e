/*
 * Holds the fixed folder and link names; the tests expect stable to start on version_a and updates
 * on the next folder, wrapping from version_c back to version_a.
 */
package cn.alletia.nga.shell.plugin.config;

public final class ShellConstants {

    /**
     * The asset folder of the bundled plug-in set, and the root folder under the app data
     * directory.
     */
    public static final String PATCH_FOLDER = "patch";

    /**
     * The stable link, then the updates link.
     */
    public static final String[] LINK_NAMES = {"stable", "updates"};

    /**
     * The version folders that the links point into.
     */
    public static final String[] UPDATE_FOLDERS = {"version_a", "version_b", "version_c"};

    private ShellConstants() {
    }
}
