/*
 * A single shared instance takes statistic maps and only writes them to the debug log after the
 * word reportStat, which is how the tests pick them out.
 */
package cn.alletia.nga.shell;

import cn.alletia.nga.shell.log.Logger;

import java.util.Map;

/**
 * The shell's side of the host: statistics are written to the log.
 */
public class ShellHost {

    private static final ShellHost INSTANCE = new ShellHost();

    public static ShellHost getInstance() {
        return INSTANCE;
    }

    public void reportStat(Map<String, String> stat) {
        Logger.debug("reportStat " + stat);
    }
}
