/*
 * Resolves where a symbolic link points and turns every failure into an empty string, which
 * FileUtil.readLink then replaces with the path itself.
 */
package cn.alletia.nga.shell.natives;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Reads symbolic links with the platform's file calls.
 */
public class SoftLinkHelper {

    private static final SoftLinkHelper INSTANCE = new SoftLinkHelper();

    public static SoftLinkHelper getInstance() {
        return INSTANCE;
    }

    /**
     * @return the link's target resolved against the link's folder, or "" when the path is no
     * link or cannot be read
     */
    public String readLink(String path) {
        Path link = new File(path).toPath();
        try {
            // A relative target such as version_a, read from the link /x/stable, becomes
            // /x/version_a; an absolute target comes back as it is.
            return link.resolveSibling(Files.readSymbolicLink(link)).toString();
        } catch (Exception e) {
            return "";
        }
    }
}
