/*
 * Robolectric tests for the update folders, links and patch flow under the app data root. setUp
 * makes a fresh UpdateDirManager and calls initLinks before each test, so every test starts with
 * the stable and updates links in place. The helpers write version folders, digests and update.ini
 * as a downloader would. The tests then check link targets, folder contents and the last reported
 * statistic.
 */
package cn.alletia.nga.shell;

import android.content.Context;

import cn.alletia.nga.shell.asset.AssetCopier;
import cn.alletia.nga.shell.asset.UpdateDirManager;
import cn.alletia.nga.shell.patch.PatchManager;
import cn.alletia.nga.shell.plugin.verify.PatchVerifier;
import cn.alletia.nga.shell.stats.UpdateResult;
import cn.alletia.nga.shell.util.FilePath;
import cn.alletia.nga.shell.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * Same name as VersionUtil's LOADER_NAME; a folder needs this file to count as a patch.
     */
    private static final String LOADER = "cn.alletia.adpsdk.loader.apk";

    private Context ctx;

    private UpdateDirManager manager;

    private String root;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        manager = new UpdateDirManager(ctx);
        root = manager.getRootPath();
        manager.initLinks();
    }

    private String target(String link) {
        // For example, a stable link to root/version_a gives version_a, and a path that is no link
        // gives its own name.
        return new File(FileUtil.readLink(link)).getName();
    }

    private static void write(File file, String text) throws Exception {
        // Makes any missing parent folders, so a file can be written into a version folder that
        // does not exist yet.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    /**
     * A downloaded version folder with the loader and a version, its digest saved when verified.
     */
    private void writeVersion(String folder, String version, boolean verified) throws Exception {
        String dir = root + File.separator + folder;
        write(new File(dir, "version"), version);
        write(new File(dir, LOADER), "loader " + version);
        // Without a saved digest, verify fails when it tries to read the .digest file.
        if (verified) {
            PatchVerifier verifier = new PatchVerifier(dir);
            verifier.saveDigest(verifier.buildDigest());
        }
    }

    private void writeIni(String patch) throws Exception {
        // Stable and updates are always version_a and version_b; only the patch folder changes.
        write(new File(root, "update.ini"), "stable=version_a\nupdates=version_b\npatch=" + patch + "\n");
    }

    @Test
    public void copyFromListCopiesTheListedAssets() throws Exception {
        File to = new File(ctx.getCacheDir(), "copy");
        // The bundled patch asset folder is expected to hold version 1.0.0 and the loader, but its
        // list file must not be copied.
        assertTrue(AssetCopier.copyFromList(ctx, new FilePath("patch"), new FilePath(to.getPath())));
        assertEquals("1.0.0", new String(Files.readAllBytes(new File(to, "version").toPath()), "UTF-8").trim());
        assertTrue(new File(to, LOADER).isFile());
        assertFalse(new File(to, "list").exists());
        // A missing asset folder, or a target that is a file, must make the copy fail.
        assertFalse(AssetCopier.copyFromList(ctx, new FilePath("missing"), new FilePath(to.getPath())));
        assertFalse(AssetCopier.copyFromList(ctx, new FilePath("patch"), new FilePath(new File(to, "version").getPath())));
    }

    @Test
    public void initLinksPointsUpdatesAfterStableWithWrapAround() {
        for (String folder : new String[]{"version_a", "version_b", "version_c"}) {
            assertTrue(new File(root, folder).isDirectory());
        }
        assertEquals("version_a", target(manager.getStableLinkPath()));
        assertEquals("version_b", target(manager.getUpdatesLinkPath()));

        // With stable moved to the last folder and updates removed, initLinks keeps stable and
        // points updates at the next folder, wrapping round to version_a.
        FileUtil.symlink(root + "/version_c", manager.getStableLinkPath());
        FileUtil.unlink(manager.getUpdatesLinkPath());
        manager.initLinks();
        assertEquals("version_c", target(manager.getStableLinkPath()));
        assertEquals("version_a", target(manager.getUpdatesLinkPath()));
    }

    @Test
    public void resetAndReleaseReleasesTheBundledSetIntoStable() throws Exception {
        write(new File(manager.getStableLinkPath(), "junk"), "x");
        manager.resetAndRelease();
        assertFalse(new File(manager.getStableLinkPath(), "junk").exists());
        assertTrue(new File(manager.getStableLinkPath(), LOADER).isFile());
        // A passing verify shows that resetAndRelease saves a digest for what it releases.
        assertTrue(new PatchVerifier(manager.getStableLinkPath()).verify(ctx));
    }

    @Test
    public void cleanUnverifiedReleasesATamperedStableAndDropsAnUnverifiedUpdates() throws Exception {
        manager.cleanUnverified();
        File loader = new File(manager.getStableLinkPath(), LOADER);
        assertTrue(new PatchVerifier(manager.getStableLinkPath()).verify(ctx));

        // Tampering changes the digest, so the next cleanUnverified is expected to release the
        // bundled loader again.
        write(loader, "tampered");
        manager.cleanUnverified();
        assertTrue(new String(Files.readAllBytes(loader.toPath()), "UTF-8").startsWith("Placeholder"));

        // An updates folder with no digest, together with its update.ini, is expected to be
        // removed while stable keeps its loader.
        writeVersion("version_b", "2.0.0", false);
        writeIni("version_b");
        manager.cleanUnverified();
        assertFalse(new File(root, "version_b").exists());
        assertFalse(new File(root, "update.ini").exists());
        assertTrue(loader.isFile());
    }

    @Test
    public void selectLoaderPrefersUpdatesThenStable() throws Exception {
        // Right after setUp neither folder holds a loader, so the result is empty.
        assertEquals("", manager.selectLoader());
        manager.resetAndRelease();
        assertEquals(manager.getStableLinkPath() + "/" + LOADER, manager.selectLoader());
        // A verified updates folder that holds the loader is preferred over stable.
        writeVersion("version_b", "2.0.0", true);
        assertEquals(manager.getUpdatesLinkPath() + "/" + LOADER, manager.selectLoader());
    }

    @Test
    public void applyPendingPatchAcceptsOnlyANewerVerifiedPatch() throws Exception {
        manager.resetAndRelease();
        writeVersion("version_c", "2.0.0", true);
        writeIni("version_c");
        // 2.0.0 is newer than the bundled 1.0.0 and its digest verifies, so the patch is accepted.
        assertTrue(new PatchManager(root).applyPendingPatch(ctx));

        // writeVersion saves a fresh digest, so only the older version makes this call fail, and
        // both the rejected folder and update.ini must be gone afterwards.
        writeVersion("version_c", "0.9.0", true);
        assertFalse(new PatchManager(root).applyPendingPatch(ctx));
        assertFalse(new File(root, "version_c").exists());
        assertFalse(new File(root, "update.ini").exists());

        // A newer version with no digest is rejected, and its folder is removed as well.
        writeVersion("version_c", "2.0.0", false);
        writeIni("version_c");
        assertFalse(new PatchManager(root).applyPendingPatch(ctx));
        assertFalse(new File(root, "version_c").exists());
    }

    @Test
    public void applyOnlineUpdateMovesTheLinksAndReports() throws Exception {
        manager.resetAndRelease();
        writeVersion("version_b", "1.5.0", true);
        writeVersion("version_c", "2.0.0", true);
        writeIni("version_c");
        // null means success: stable moves to the old updates folder, updates moves to the patch
        // folder, and the old stable folder is deleted.
        assertNull(new PatchManager(root).applyOnlineUpdate("2.0.0"));
        assertEquals("version_b", target(manager.getStableLinkPath()));
        assertEquals("version_c", target(manager.getUpdatesLinkPath()));
        assertFalse(new File(root, "version_a").exists());
        assertFalse(new File(root, "update.ini").exists());
        assertTrue(new PatchVerifier(manager.getStableLinkPath()).verify(ctx));
        assertTrue(lastStat().contains("action=apply_update_success"));
    }

    @Test
    public void applyOnlineUpdateRollsBackAFailedStep() throws Exception {
        manager.resetAndRelease();
        writeVersion("version_c", "2.0.0", true);
        writeIni("version_c");
        // version_b is gone, so the new stable folder can not be verified
        assertEquals(UpdateResult.UP_VERIFY_FAIL, new PatchManager(root).applyOnlineUpdate("2.0.0"));
        // After the failure, stable still points at version_a with its loader, and update.ini is
        // gone all the same.
        assertEquals("version_a", target(manager.getStableLinkPath()));
        assertTrue(new File(manager.getStableLinkPath(), LOADER).isFile());
        assertFalse(new File(root, "update.ini").exists());
        String stat = lastStat();
        assertTrue(stat.contains("action=apply_update_failure"));
        assertTrue(stat.contains("code=203"));
    }

    @Test
    public void forcedRollbackRestoresTheLinksAndClearsUpdates() throws Exception {
        writeVersion("version_c", "2.0.0", true);
        writeIni("version_c");
        // The links are moved by hand into the state after an update before rollback is forced.
        FileUtil.symlink(root + "/version_b", manager.getStableLinkPath());
        FileUtil.symlink(root + "/version_c", manager.getUpdatesLinkPath());
        writeVersion("version_b", "1.5.0", true);

        assertTrue(new PatchManager(root).rollback());
        assertEquals("version_a", target(manager.getStableLinkPath()));
        assertEquals("version_b", target(manager.getUpdatesLinkPath()));
        // version_b stays as a folder but is emptied.
        assertEquals(0, new File(root, "version_b").list().length);
    }

    @Test
    public void readFlagGivesTheDownloadDayAndClearFlagRemovesIt() throws Exception {
        PatchManager patchManager = new PatchManager(root);
        File flag = new File(root + "/version_b/.flag");
        write(flag, "");
        // The expected day comes from the flag's own modified time with the same pattern, so the
        // check does not depend on when the test runs.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(flag.lastModified()));
        assertEquals(day, patchManager.readFlag("version_b"));
        assertTrue(patchManager.clearFlag("version_b"));
        assertFalse(flag.exists());
        assertEquals("", patchManager.readFlag("version_b"));
        // Clearing a flag that is already gone still gives true.
        assertTrue(patchManager.clearFlag("version_b"));
    }

    static String lastStat() {
        // Returns the last statistic logged so far, or an empty string when none has been logged.
        String stat = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NGAShell")) {
            if (item.msg.startsWith("reportStat")) {
                stat = item.msg;
            }
        }
        return stat;
    }
}
