/*
 * A mutable path: append changes this object and returns it, so clone is needed to branch off a
 * copy and keep the base path.
 */
package cn.alletia.nga.shell.util;

import java.io.File;

/**
 * A path that always begins with a separator, built up one name at a time.
 */
public class FilePath {

    private String path;

    public FilePath(String path) {
        // For example, patch becomes /patch.
        this.path = path.startsWith(File.separator) ? path : File.separator + path;
    }

    public String getPath() {
        return path;
    }

    /**
     * 路径的最后一个名称
     */
    public String getName() {
        return new File(path).getName();
    }

    /**
     * Adds one name with exactly one separator between it and the path so far.
     */
    public FilePath append(String name) {
        // At most one separator is dropped from each side, so /patch/ plus /list gives
        // /patch/list.
        String head = path.endsWith(File.separator) ? path.substring(0, path.length() - 1) : path;
        String tail = name.startsWith(File.separator) ? name.substring(1) : name;
        path = head + File.separator + tail;
        return this;
    }

    @Override
    public FilePath clone() {
        return new FilePath(path);
    }

    @Override
    public String toString() {
        return path;
    }
}
