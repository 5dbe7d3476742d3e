/*
 * Walks the update flow once on a Robolectric application context and prints each step. It sets up
 * the links, releases and picks the bundled loader, then stages a newer version in version_c as a
 * download would. It then applies that version as a pending patch and as an online update, and
 * prints the links and every logged statistic.
 */
package cn.alletia.nga.shell;

import android.content.Context;

import cn.alletia.nga.shell.asset.UpdateDirManager;
import cn.alletia.nga.shell.patch.PatchManager;
import cn.alletia.nga.shell.plugin.verify.PatchVerifier;
import cn.alletia.nga.shell.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * A caller's part on the app's context: run with mvn test -Dtest=ShellExample
 */
@RunWith(RobolectricTestRunner.class)
public class ShellExample {

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    private static void printLinks(UpdateDirManager manager) {
        System.out.println("  stable  -> " + FileUtil.readLink(manager.getStableLinkPath()));
        System.out.println("  updates -> " + FileUtil.readLink(manager.getUpdatesLinkPath()));
    }

    @Test
    public void run() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        UpdateDirManager manager = new UpdateDirManager(ctx);
        String root = manager.getRootPath();

        manager.initLinks();
        System.out.println("initLinks:");
        printLinks(manager);
        manager.cleanUnverified();
        System.out.println("cleanUnverified released the bundled set: " + Arrays.toString(new File(manager.getStableLinkPath()).list()));
        System.out.println("selectLoader: " + manager.selectLoader());

        // As a downloader would: a newer version in the spare folder, its digest and update.ini.
        File patch = new File(root, "version_c");
        patch.mkdirs();
        write(new File(patch, "version"), "1.1.0");
        write(new File(patch, "cn.alletia.adpsdk.loader.apk"), "loader 1.1.0");
        // The flag is left out of the digest, so writing it before saveDigest does not spoil
        // verification.
        write(new File(patch, ".flag"), "");
        PatchVerifier verifier = new PatchVerifier(patch.getPath());
        // The digest is saved after the version and loader are written, because any later change
        // to them would make verify fail.
        verifier.saveDigest(verifier.buildDigest());
        // At the next start the folders are set up again, the pre-update one among them.
        manager.initLinks();
        // update.ini names the stable, updates and patch folders, with version_c as the patch
        // here.
        write(new File(root, "update.ini"), "stable=version_a\nupdates=version_b\npatch=version_c\n");

        PatchManager patchManager = new PatchManager(root);
        System.out.println("applyPendingPatch: " + patchManager.applyPendingPatch(ctx));
        System.out.println("readFlag(version_c): " + patchManager.readFlag("version_c"));
        System.out.println("applyOnlineUpdate: " + patchManager.applyOnlineUpdate("1.1.0") + " (null is success)");
        printLinks(manager);
        System.out.println("selectLoader: " + manager.selectLoader());
        System.out.println("statistics reported:");
        // ShadowLog keeps what Logger wrote under its tag, and only the lines that start with
        // reportStat are statistics from ShellHost.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NGAShell")) {
            if (item.msg.startsWith("reportStat")) {
                System.out.println("  " + item.msg);
            }
        }
    }
}
