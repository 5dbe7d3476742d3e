/*
 * Applies a downloaded plugin patch by re-pointing the stable and updates symlinks under patchDir.
 * The switch follows update.ini, whose stable, updates and patch keys name folders in the same
 * directory. applyPendingPatch decides whether the pending patch qualifies (digest verified and
 * version newer), and applyOnlineUpdate then runs the switch as ordered steps whose bits
 * accumulate in step. A failing step goes through recordStep to rollback: rollbackNormal undoes
 * work according to how far the steps got, and forceRollback restores both links from update.ini
 * or throws PatchException. Outcomes are reported through PluginStats.
 */
package cn.alletia.nga.shell.patch;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import cn.alletia.nga.shell.log.Logger;
import cn.alletia.nga.shell.plugin.config.ShellConstants;
import cn.alletia.nga.shell.plugin.error.PatchException;
import cn.alletia.nga.shell.plugin.verify.PatchVerifier;
import cn.alletia.nga.shell.util.FileCopier;
import cn.alletia.nga.shell.util.FileUtil;
import cn.alletia.nga.shell.util.IoUtil;
import cn.alletia.nga.shell.util.VersionUtil;
import cn.alletia.nga.shell.stats.PluginStats;
import cn.alletia.nga.shell.stats.UpdateResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Properties;

public class PatchManager {

    // ---- 回溯更新检查点 ----

    private static final String UPDATE_INI_NAME = "update.ini";

    private static final String FLAG_FILE_NAME = ".flag";

    /**
     * Step bits recorded in step by applyOnlineUpdate, in the order the steps run; STEP_SPARE is
     * never recorded but fills the gap so rollbackNormal's scan passes over it.
     */
    private static final int STEP_LOAD_CONFIG = 1 << 0;

    private static final int STEP_SPARE = 1 << 1;

    private static final int STEP_STABLE_LINK = 1 << 2;

    private static final int STEP_VERIFY = 1 << 3;

    private static final int STEP_UPDATES_LINK = 1 << 4;

    /**
     * Filled lazily from update.ini; once assigned it stays non-null even when loading failed, in
     * which case it holds no keys.
     */
    private Properties properties;

    /**
     * 首次进入为0, 执行rollback方法按0进行回溯; 置位则记录需要回溯的位.
     */
    private int step = 0;

    /**
     * 根目录位置
     */
    private String patchDir = "";

    private String iniPath = "";

    private final String stableDirName;

    private final String updatesDirName;


    public PatchManager(String patchDir) {
        stableDirName = ShellConstants.LINK_NAMES[0];
        updatesDirName = ShellConstants.LINK_NAMES[1];
        this.patchDir = patchDir;
        this.iniPath = this.patchDir + File.separator + UPDATE_INI_NAME;
    }

    /**
     * Returns true or throws; it never returns false. The stable link is restored only if
     * restoring the updates link succeeded, because of the short-circuit &&.
     */
    private boolean forceRollback() throws PatchException {
        // 恢复updates链接指向原先的目录, 成功后再恢复stable链接指向原先的目录
        boolean retValue = replaceIfDifferent(getUpdates(), updatesDirName)
                && replaceIfDifferent(getStable(), stableDirName);
        // 链接恢复成功后, 根据updates目录是否为空清理其中一个目录
        if (retValue) {
            File updatesPatch = new File(patchDir, updatesDirName);
            String[] list = updatesPatch.list();
            boolean forceDelResult;
            // list() gives null when the updates path is not a readable directory; that case is
            // handled like an empty one, deleting the stable folder instead of clearing updates.
            if (list == null || list.length <= 0) {
                forceDelResult = FileUtil.deleteDir(patchDir + File.separator + stableDirName);
            } else {
                forceDelResult = FileUtil.clearDir(updatesPatch);
            }
            retValue &= forceDelResult;
        }
        if (!retValue) {
            throw new PatchException("强制回滚失败,客户端严重异常!");
        }
        return retValue;
    }

    private boolean rollbackNormal() {
        // 判断执行到哪个步骤了
        int mask = 1;
        // Finds the lowest clear bit, then steps back one. STEP_SPARE is never recorded, so it
        // counts as set. For example, step=0b101 stops at 0b1000 and becomes 0b100, STEP_STABLE_LINK.
        while (((step | STEP_SPARE) & mask) != 0) {
            mask <<= 1;
        }
        mask >>= 1;
        boolean success = true;
        // STEP_UPDATES_LINK restores the updates link and falls through to restore stable as well;
        // STEP_STABLE_LINK and STEP_VERIFY restore stable only. A failure at config load (step=0b1
        // gives mask 0b10, STEP_SPARE) matches no case and returns true with nothing undone.
        switch (mask) {
            case STEP_UPDATES_LINK:
                Logger.debug("normalRollback, recover updates link");
                success &= replaceIfDifferent(getUpdates(), updatesDirName);
            case STEP_STABLE_LINK:
            case STEP_VERIFY:
                Logger.debug("normalRollback,recover stable link");
                success &= replaceIfDifferent(getStable(), stableDirName);
        }
        return success;
    }

    /**
     * Loads only while properties is null, so after any load attempt this returns true without
     * rereading the file.
     */
    private boolean ensureProperties() {
        if (properties == null) {
            return loadProperties();
        }
        return true;
    }

    /**
     * Returns true and keeps update.ini when the patch folder passes verification and
     * isPatchNewer. Otherwise the patch folder is deleted, except when update.ini could not be
     * loaded, and update.ini is removed so the same patch is not checked again.
     */
    public boolean applyPendingPatch(Context context) {
        File iniFile = new File(iniPath);
        if (iniFile.exists()) {
            if (ensureProperties()) {
                String patchName = getPatch();
                PatchVerifier verifier = new PatchVerifier(patchDir + File.separator + patchName);
                if (verifier.verify(context) && isPatchNewer(context)) {
                    return true;
                }
                FileUtil.deleteDir(patchDir + File.separator + patchName);
            }
            FileUtil.deleteFile(iniFile);
        }
        return false;
    }

    /**
     * A missing flag file counts as already cleared and returns true.
     */
    public boolean clearFlag(String folderName) {
        String path = patchDir + File.separator + folderName + File.separator + FLAG_FILE_NAME;
        File fileToDelete = new File(path);
        if (!fileToDelete.exists()) {
            Logger.debug("clearFlag, .flag文件不存在, folderName:" + folderName);
            return true;
        }
        boolean result = fileToDelete.delete();
        Logger.debug("clearFlag, .flag文件删除" + (result ? "成功" : "失败") + ", folderName:" + folderName);
        return result;
    }

    public String readFlag(String folderName) {
        String path = patchDir + File.separator + folderName + File.separator + FLAG_FILE_NAME;
        long flagTime = FileUtil.lastModified(path);
        // A lastModified of 0 is taken to mean there is no flag, giving an empty date.
        if (flagTime == 0L) {
            return "";
        }
        String result = DateFormat.format("yyyy-MM-dd", flagTime).toString();
        Logger.debug("readFlag, .flag文件最后修改时间:" + result + ", folderName:" + folderName);
        return result;
    }

    /**
     * Returns null when update.ini has no updates key or could not be loaded.
     */
    public String getUpdates() {
        if (properties == null) {
            loadProperties();
        }
        return properties.getProperty("updates");
    }

    public String getIniPath() {
        return iniPath;
    }

    /**
     * properties is replaced before reading, so a failed load leaves an empty, non-null
     * Properties; ensureProperties will not retry it, and the getters then return null.
     */
    public boolean loadProperties() {
        properties = new Properties();
        InputStream is = null;
        try {
            is = new FileInputStream(new File(iniPath));
            properties.load(is);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.closeQuietly(is);
        }
        return false;
    }

    /**
     * The patch must first be newer than the version bundled in the shell's assets, judged by
     * compareVersion(shell, patch) < 0.
     */
    private boolean isPatchNewer(Context context) {
        if (!VersionUtil.isValidPatch(context, patchDir + File.separator + getPatch())) {
            return false;
        }
        // 当前壳的最新字版本
        String shellVersion = VersionUtil.getAssetVersion(context, ShellConstants.PATCH_FOLDER);
        // 当前补丁的最新字版本
        String patchVersion = VersionUtil.getPatchVersion(context, patchDir, getPatch());
        boolean newerThanShell = VersionUtil.compareVersion(shellVersion, patchVersion) < 0;
        // 当前稳定版本
        String stableVersion = VersionUtil.getInstalledVersion(context, patchDir + File.separator + stableDirName);
        String activeUpdateVersion = VersionUtil.getInstalledVersion(context, patchDir + File.separator + updatesDirName);
        // The installed updates version takes precedence; the stable version is compared only when
        // no updates version is installed, and with neither the shell comparison alone decides.
        if (newerThanShell && !TextUtils.isEmpty(activeUpdateVersion)) {
            return VersionUtil.compareVersion(activeUpdateVersion, patchVersion) < 0;
        }
        if (newerThanShell && !TextUtils.isEmpty(stableVersion)) {
            return VersionUtil.compareVersion(stableVersion, patchVersion) < 0;
        }
        return newerThanShell;
    }

    public String getStable() {
        if (properties == null) {
            loadProperties();
        }
        return properties.getProperty("stable");
    }

    /**
     * 标记成功与否并反馈
     *
     * @param stepFlag 相关标志
     * @param success  操作是否成功
     */
    private boolean recordStep(int stepFlag, boolean success) {
        // The bit is set before success is checked, so a failing step's own bit is included and
        // rollbackNormal treats it as the highest step reached.
        this.step |= stepFlag;
        if (!success) {
            // 301 marks a successful rollback and 302 a failed or thrown one; the code is only
            // logged, and success is returned unchanged so the caller's else-if chain stops.
            int subCode = 302;
            try {
                boolean rollBackResult = rollback();
                if (rollBackResult) {
                    subCode = 301;
                }
            } catch (PatchException e) {
                Logger.error("checkStep,回滚失败", e);
            }
            Logger.debug("checkStep code=" + subCode);
        }

        return success;
    }

    /**
     * A step of 0 means no step has been recorded, so there is nothing for rollbackNormal to go
     * on.
     */
    public boolean rollback() throws PatchException {
        // step为0 已经回到初始状态，如果此时执行回滚，则执行强制的回滚操作
        if (step == 0) {
            return forceRollback();
        }
        // forceRollback runs only when rollbackNormal reports failure; the result is therefore
        // true or a PatchException.
        return rollbackNormal() || forceRollback();
    }

    /**
     * 在线使用前更新
     *
     * @param patchName 当前准备更新的版本名称
     */
    public UpdateResult applyOnlineUpdate(String patchName) {
        // patchName is used only as the pluginVer stat; the folders switched come from update.ini.
        PluginStats.reportApplyStart();
        long beginTs = System.currentTimeMillis();
        // 下载时间
        String downloadTime = readFlag(getPatch());

        HashMap<String, String> infoMap = new HashMap<>(4);
        infoMap.put("pluginVer", patchName);
        infoMap.put("downloadTime", downloadTime);

        UpdateResult updateResult = null;

        // 判断配置是否可读
        if (!recordStep(STEP_LOAD_CONFIG, ensureProperties())) {
            updateResult = UpdateResult.PARSE_UPDATE_FAIL;
        } else if (!recordStep(STEP_STABLE_LINK, replaceIfDifferent(getUpdates(), stableDirName))) { // 安装预升级包
            updateResult = UpdateResult.CH_ST_LINK_FAIL;
        } else { // 校验版本
            PatchVerifier verifier = new PatchVerifier(patchDir + File.separator + stableDirName);
            // Rebuilds and stores the digest for the folder now behind the stable link; the step
            // fails when saveDigest returns false.
            if (!recordStep(STEP_VERIFY, verifier.saveDigest(verifier.buildDigest()))) {
                updateResult = UpdateResult.UP_VERIFY_FAIL;
            } else if (!recordStep(STEP_UPDATES_LINK, replaceIfDifferent(getPatch(), updatesDirName))) {
                updateResult = UpdateResult.CH_UP_LINK_FAIL;
            } else {
                // The old stable folder named in update.ini is deleted only after every step has
                // succeeded.
                FileUtil.deleteDir(patchDir + File.separator + getStable());
            }
        }

        // Runs on every path, so each pending update is attempted at most once.
        FileUtil.deleteFile(iniPath); // 删除标志, 只检测一次

        // A null result means every step succeeded; a non-null UpdateResult names the first step
        // that failed.
        if (updateResult == null) {
            Logger.debug("ONLINE_UPDATE_SUCC");
            PluginStats.reportApplySuccess(beginTs, infoMap);
        } else {
            infoMap.put("code", updateResult.getCode());
            infoMap.put("msg", updateResult.getMessage());
            Logger.debug("ONLINE_UPDATE_FAIL:" + infoMap);
            PluginStats.reportApplyFailure(beginTs, infoMap);
        }

        return updateResult;
    }

    /**
     * 从update.ini读取补丁目录名
     */
    public String getPatch() {
        if (properties == null) {
            loadProperties();
        }
        return properties.getProperty("patch");
    }

    /**
     * Copies each .apk in patchDir/fromDir into patchDir/toDir, provided the source is a directory
     * and the destination exists.
     */
    private boolean movePlugins(String fromDir, String toDir) {
        String from = patchDir + File.separator + fromDir;
        String to = patchDir + File.separator + toDir;
        int result = 0;

        File fromPlugin = new File(from);
        if (fromPlugin.exists() && fromPlugin.isDirectory()) {
            File toPlugin = new File(to);
            if (toPlugin.exists()) {
                File[] files = fromPlugin.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.getName().endsWith(".apk")) {
                            String toFile = to + File.separator + file.getName();
                            result = FileCopier.copy(file.getAbsolutePath(), toFile, false);
                            // A result below 1 is a failed copy and stops the loop; a result of
                            // exactly 1 also records the destination path in movedPlugins.
                            if (result < 1) {
                                Logger.error("movePlugins" + String.format("copy %s failed", file.getAbsolutePath()));
                                break;
                            }

                            if (result < 2) {
                                if (movedPlugins == null) {
                                    movedPlugins = new LinkedList<>();
                                }
                                movedPlugins.addLast(toFile);
                            }
                        }
                    }
                }
            }
        }
        // Reflects only the last copy attempted, so no .apk files, or a missing source or
        // destination, returns false.
        return result > 0;
    }

    /**
     * Makes patchDir/to a link to the target that patchDir/from resolves to. Matching targets
     * return true without touching anything; otherwise any existing entry at to is deleted first
     * and the link is created with an absolute target path.
     */
    private boolean replaceIfDifferent(String from, String to) {
        String fromLink = patchDir + File.separator + from;
        String toLink = patchDir + File.separator + to;
        String fromTarget = FileUtil.readLink(fromLink);
        File toFile = new File(toLink);
        String toTarget = FileUtil.readLink(toLink);
        if (fromTarget.equals(toTarget)) {
            return true;
        }

        if (toFile.exists()) {
            toFile.delete();
        }

        return FileUtil.symlink(new File(fromTarget).getAbsolutePath(), toLink);
    }

    /**
     * Destination paths of copied plugins, created on first use by movePlugins and appended in
     * copy order.
     */
    private LinkedList<String> movedPlugins = null;
}
