/*
 * Copies one file and returns a number that tells a copy, a skip and a failure apart.
 */
package cn.alletia.nga.shell.util;

import cn.alletia.nga.shell.log.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileCopier {

    /**
     * @return 1 when copied, 2 when the target exists and overwrite is false, 0 when the copy
     * failed
     */
    public static int copy(String from, String to, boolean overwrite) {
        File target = new File(to);
        // When overwrite is false, an existing target is left untouched; otherwise the copy
        // replaces it.
        if (!overwrite && target.exists()) {
            return 2;
        }
        try {
            Files.copy(new File(from).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return 1;
        } catch (IOException e) {
            Logger.error("copy " + from + " failed", e);
            return 0;
        }
    }
}
