/*
 * Lays out the on-disk plugin version area under the app data directory. That area holds a fixed
 * set of version folders, the stable and pre-update symlinks (LINK_NAMES[0] and [1]) pointing into
 * them, and an update.ini path. initLinks creates missing folders and links, pointing stable at
 * the first folder and the pre-update link at the folder after the one stable resolves to.
 * cleanUnverified checks both link targets with PatchVerifier; if stable fails, it deletes both
 * targets and re-extracts the bundled asset plugins through AssetCopier.copyFromList.
 * resetAndRelease does that extraction after deleting every version folder, and selectLoader picks
 * the loader apk, trying the pre-update link first.
 */
package cn.alletia.nga.shell.asset;

import android.content.Context;
import android.text.TextUtils;

import cn.alletia.nga.shell.log.Logger;
import cn.alletia.nga.shell.plugin.config.ShellConstants;
import cn.alletia.nga.shell.plugin.verify.PatchVerifier;
import cn.alletia.nga.shell.util.FileUtil;
import cn.alletia.nga.shell.util.FilePath;
import cn.alletia.nga.shell.natives.SoftLinkHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UpdateDirManager {

    private static final String UPDATE_INI_NAME = "update.ini";

    private static final String FLAG_FILE_NAME = ".flag";

    private Context context;

    /**
     * update.ini 文件路径
     */
    private final String iniPath;

    /**
     * 版本存放根目录名称, 同时是assets中默认版本所在的目录
     */
    private String baseFolder;

    /**
     * 完整版本存放根目录, =应用数据目录+baseFolder
     */
    private String rootPath;

    private String stableLinkPath;

    private String updatesLinkPath;


    public UpdateDirManager(Context context) {
        // Only the application context is kept, so holding this manager does not retain an
        // Activity.
        this.context = context.getApplicationContext();
        baseFolder = ShellConstants.PATCH_FOLDER;
        // rootPath is a sibling of files/ under the app's data directory (the parent of
        // getFilesDir()), not a folder inside files/.
        rootPath = new FilePath(this.context.getFilesDir().getParent()).append(ShellConstants.PATCH_FOLDER).toString();
        stableLinkPath = rootPath + File.separator + ShellConstants.LINK_NAMES[0];
        updatesLinkPath = rootPath + File.separator + ShellConstants.LINK_NAMES[1];
        iniPath = rootPath + File.separator + UPDATE_INI_NAME;
    }

    /**
     * 获取当前版本文件夹名称在稳定版本文件夹数组中的下标, stable_dir指向的版本存放在updateDirArray[i],
     * 则i为当前版本文件夹名称的下标.
     *
     * @param updateDirArray 稳定版本文件夹集合
     * @return i, 0 if the link can not be read, or -1 if not found.
     */
    private int findCurrentIndex(List<String> updateDirArray) {
        // Stays 0 when the stable link cannot be read, so an unreadable link is treated as
        // pointing at the first folder.
        int currentIndex = 0;
        String stableLink = rootPath + File.separator + ShellConstants.LINK_NAMES[0];
        File linkFile = new File(stableLink);
        String target = SoftLinkHelper.getInstance().readLink(linkFile.getAbsolutePath());
        if (!TextUtils.isEmpty(target)) {
            File targetFolder = new File(target);
            // A link whose target folder is gone is looked up as the empty name; that, or a target
            // name outside the list, yields indexOf's -1, which initLinks turns into (-1+1)%size =
            // 0.
            if (!targetFolder.exists()) {
                target = "";
            } else {
                target = targetFolder.getName();
            }
            currentIndex = updateDirArray.indexOf(target);
        }

        return currentIndex;
    }

    /**
     * 初始化需要的版本存放文件夹和软连, 包括:
     * 1. 预创建版本文件夹
     * 2. 通过第一个版本文件夹名称创建稳定版本的软连
     * 3. 预更新版本的软连指向稳定版本所指文件夹的下一个版本文件夹
     */
    public final void initLinks() {
        // Every version folder is created first, so the links made below point at existing
        // directories.
        for (String updatesFolder : ShellConstants.UPDATE_FOLDERS) {
            FileUtil.mkdirs(rootPath + File.separator + updatesFolder);
        }
        List<String> updatesList = new ArrayList<>(Arrays.asList(ShellConstants.UPDATE_FOLDERS));
        String link;
        for (int i = 0, count = ShellConstants.LINK_NAMES.length; i < count; ++i) {
            link = rootPath + File.separator + ShellConstants.LINK_NAMES[i];
            File linkFile = new File(link);
            // File.exists follows the link, so a link with a live target is kept as is, while a
            // missing link or one whose target has vanished falls through and is recreated.
            if (linkFile.exists()) {
                continue;
            }

            if (i == 0) {
                // 稳定版本始终指向第一个版本文件夹, 后面是预更新版本, 指向稳定版本文件夹之后的文件夹名称
                FileUtil.unlink(linkFile.getAbsolutePath());
                // 创建第一个文件夹的软连
                String stableOriginFolder = updatesList.get(0);
                String firstDir = rootPath + File.separator + stableOriginFolder;
                FileUtil.symlink(firstDir, link);
                // 清除预更新版本链接, 由下一轮重新建立
                String updateLink = rootPath + File.separator + ShellConstants.LINK_NAMES[1];
                linkFile = new File(updateLink);
                FileUtil.unlink(linkFile.getAbsolutePath());
            } else {
                // 获取当前指向的stable文件夹在updatesList中的下标, 向下标+1的文件夹建立软连
                int stableIndex = findCurrentIndex(updatesList);
                // Wraps around the folder list; for example, with two folders and stable on index
                // 1, (1+1)%2 = 0 picks the first folder again.
                int updateIndex = (stableIndex + 1) % updatesList.size();
                FileUtil.unlink(linkFile.getAbsolutePath());
                String updateDirPath = rootPath + File.separator + updatesList.get(updateIndex);
                FileUtil.symlink(updateDirPath, link);
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public String getBaseFolder() {
        return baseFolder;
    }

    public String getRootPath() {
        return rootPath;
    }

    public String getStableLinkPath() {
        return stableLinkPath;
    }

    public String getUpdatesLinkPath() {
        return updatesLinkPath;
    }

    /**
     * 重置插件管理系统.
     */
    public final void resetAndRelease() {
        // 1. 清除版本目录
        // Removes the version folders themselves; only the links under rootPath are kept.
        for (String updateFolder : ShellConstants.UPDATE_FOLDERS) {
            FileUtil.deleteDir(rootPath + File.separator + updateFolder);
        }
        // 2. release 壳版本的插件到stable
        PatchVerifier verifier = new PatchVerifier(stableLinkPath);
        // The copy writes through the stable link into whatever folder it targets. The digest is
        // built only after a successful copy, so it covers the newly released files; if the copy
        // fails, no digest is saved.
        if (AssetCopier.copyFromList(context, new FilePath(baseFolder), new FilePath(stableLinkPath))) {
            Logger.debug("reset,release OK");
            verifier.saveDigest(verifier.buildDigest());
        }
    }

    public final String selectLoader() {
        // The pre-update copy wins over the stable one whenever its file exists.
        String loaderPath = updatesLinkPath + File.separator + "cn.alletia.adpsdk.loader.apk";
        File loaderFile = new File(loaderPath);
        if (!loaderFile.exists()) {
            loaderPath = stableLinkPath + File.separator + "cn.alletia.adpsdk.loader.apk";
            loaderFile = new File(loaderPath);
            if (!loaderFile.exists()) {
                Logger.error("selectLoader,can not find loader plugin: cn.alletia.adpsdk.loader.apk");
                // Callers get an empty string, not null, when neither link holds the loader.
                return "";
            }
        }
        return loaderPath;
    }

    /**
     * 同步版本目录, 清理未验证通过的版本目录, 每次调用此接口时进行资源检测, 有异常的, 会自行恢复.
     */
    public final void cleanUnverified() {
        // 客户端校验
        PatchVerifier stableDirVerifier = new PatchVerifier(stableLinkPath);
        // A stable folder that fails verification also discards the pre-update folder and
        // update.ini, since a pending update is no longer meaningful without a sound stable base.
        if (!stableDirVerifier.verify(context)) {
            FileUtil.deleteFile(this.iniPath);
            FileUtil.deleteDir(updatesLinkPath);
            FileUtil.deleteDir(stableLinkPath);
            // Re-releases the bundled plugins from assets and records their digest only when every
            // listed file was copied.
            if (AssetCopier.copyFromList(context, new FilePath(ShellConstants.PATCH_FOLDER), new FilePath(stableLinkPath))) {
                Logger.debug("cleanUnverifiedDir release OK");
                stableDirVerifier.saveDigest(stableDirVerifier.buildDigest());
            }
        } else {
            Logger.debug("cleanUnverifiedDir verify OK");
            // 校验预更新版本, 如果校验失败, 直接清除
            PatchVerifier updateDirVerifier = new PatchVerifier(updatesLinkPath);
            // Stable passed here, so only the pre-update folder and the pending update.ini are
            // removed; the stable folder is untouched.
            if (!updateDirVerifier.verify(context)) {
                FileUtil.deleteFile(this.iniPath);
                FileUtil.deleteDir(updatesLinkPath);
            }
        }
    }
}
