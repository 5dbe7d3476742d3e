/*
 * File helpers for folders that are reached through symbolic links. readLink resolves one level
 * through SoftLinkHelper. mkdirs and deleteDir work on the resolved folder, while symlink, unlink
 * and clearDir work on the links themselves and never follow them.
 */
package cn.alletia.nga.shell.util;

import cn.alletia.nga.shell.natives.SoftLinkHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class FileUtil {

    public static boolean mkdirs(FilePath path) {
        return mkdirs(path.getPath());
    }

    /**
     * Through a link whose folder is gone, makes that folder again.
     *
     * @return true when the folder exists afterwards
     */
    public static boolean mkdirs(String path) {
        File dir = new File(readLink(path));
        // mkdirs returns false when the folder already exists, and isDirectory turns that case
        // into success.
        return dir.mkdirs() || dir.isDirectory();
    }

    /**
     * Points link at target, replacing a link that is already there, dangling or not.
     */
    public static boolean symlink(String target, String link) {
        try {
            Path linkPath = new File(link).toPath();
            // deleteIfExists removes the link itself, not its target; a non-empty folder at that
            // path makes it throw, and the result is false.
            Files.deleteIfExists(linkPath);
            Files.createSymbolicLink(linkPath, new File(target).toPath());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Removes the link itself; a path that is no link is left alone.
     */
    public static boolean unlink(String path) {
        Path linkPath = new File(path).toPath();
        try {
            // The result is false both for a path that is no link and for a delete that fails.
            return Files.isSymbolicLink(linkPath) && Files.deleteIfExists(linkPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * @return the path the link points to, or the path itself when it is no link
     */
    public static String readLink(String path) {
        String target = SoftLinkHelper.getInstance().readLink(path);
        // Only one level is followed, so a link to another link gives back the second link's path.
        return target.isEmpty() ? path : target;
    }

    /**
     * Deletes the folder with all under it. Through a link, the folder it points to goes and the
     * link stays.
     *
     * @return true when nothing is left
     */
    public static boolean deleteDir(String path) {
        File dir = new File(readLink(path));
        clearDir(dir);
        dir.delete();
        // The result rests only on the folder being gone; clearDir's own result is not used.
        return !dir.exists();
    }

    /**
     * Empties the folder and keeps it. Links inside are removed, never followed.
     */
    public static boolean clearDir(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return false;
        }
        boolean result = true;
        for (File file : files) {
            // isDirectory follows links, so the link test comes first; a link to a folder is
            // deleted as an entry and the folder it points to stays untouched.
            if (!Files.isSymbolicLink(file.toPath()) && file.isDirectory()) {
                clearDir(file);
            }
            // The &= lets the loop go on after a failed delete, so the other entries are still
            // removed but the result is false.
            result &= file.delete();
        }
        return result;
    }

    public static boolean deleteFile(String path) {
        return deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        // A file that was never there counts as deleted.
        return file.delete() || !file.exists();
    }

    /**
     * @return 0 when there is no such file
     */
    public static long lastModified(String path) {
        return new File(path).lastModified();
    }
}
