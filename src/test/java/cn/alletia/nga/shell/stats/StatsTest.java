/*
 * Tests the statistic path from PluginStats to the log, and the StatRecord tree: merging, listing
 * children, reading the code and keeping an exception.
 */
package cn.alletia.nga.shell.stats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    @Test
    public void reportLoadSuccessReachesTheHost() {
        Map<String, String> plugin = Collections.singletonMap("name", "loader");
        PluginStats.reportLoadSuccess(System.currentTimeMillis(), Collections.singletonMap("dex", "12"), Collections.singletonList(plugin));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("NGAShell");
        // The last NGAShell line is taken, because reporting ends in ShellHost's reportStat log
        // call.
        String stat = logs.get(logs.size() - 1).msg;
        assertTrue(stat, stat.startsWith("reportStat"));
        assertTrue(stat, stat.contains("action=load_plugin_success"));
        assertTrue(stat, stat.contains("dex=12"));
        // The plugin list is printed as a list of maps, in the form PluginEvent.toStatMap gives
        // it.
        assertTrue(stat, stat.contains("plugins=[{name=loader}]"));
    }

    @Test
    public void mergeTakesTheOtherRecordsStatsAndChildren() {
        StatRecord<String> record = new StatRecord<>("a");
        record.put("code", 1);
        StatRecord<String> other = new StatRecord<>("b");
        other.put("code", 2);
        other.addEventChild(EventType.LOAD_PLUGIN_START);
        record.merge(other);
        // The other record's code replaces this one's, and its event child then shows up here with
        // the action value of LOAD_PLUGIN_START.
        assertEquals(2, record.getCode());
        assertEquals("load_plugin_start", record.collectChildren().iterator().next().get("action"));
    }

    @Test
    public void collectChildrenListsEachChildBeforeItsOwn() {
        StatRecord<String> root = new StatRecord<>("root");
        StatRecord<String> first = new StatRecord<>("first");
        StatRecord<String> grandChild = new StatRecord<>("grandChild");
        StatRecord<String> second = new StatRecord<>("second");
        first.put("n", "first");
        grandChild.put("n", "grandChild");
        second.put("n", "second");
        first.addChild(grandChild);
        root.addChild(first);
        root.addChild(second);
        // Adding root to itself must neither loop nor list root; listing root would add null to
        // the order, since root has no n entry.
        root.addChild(root);
        StringBuilder order = new StringBuilder();
        for (Map<String, String> stats : root.collectChildren()) {
            order.append(stats.get("n")).append(' ');
        }
        // Depth first: first, then its child grandChild, then second.
        assertEquals("first grandChild second ", order.toString());
    }

    @Test
    public void getCodeIsZeroWhenMissingOrBad() {
        StatRecord<String> record = new StatRecord<>(null);
        assertEquals(0, record.getCode());
        // A code that is not a number reads as 0.
        record.put("code", "abc");
        assertEquals(0, record.getCode());
        // The message is a format filled in with the arguments that follow, so rolled back %s with
        // ok gives rolled back ok.
        record.setResult(301, "rolled back %s", "ok");
        assertEquals(301, record.getCode());
        assertEquals("rolled back ok", record.getMsg());
    }

    @Test
    public void setExceptionKeepsTheTraceOnOneCommaFreeLine() {
        StatRecord<String> record = new StatRecord<>(null);
        record.setException(new IllegalStateException("a, b"));
        String trace = record.getStats().get("exception");
        // Line breaks are expected as <br> and commas as apostrophes, so a, b becomes a' b.
        assertTrue(trace.startsWith("java.lang.IllegalStateException: a' b<br>"));
        assertFalse(trace.contains("\n") || trace.contains(",") || trace.contains("\r"));
    }
}
