/*
 * Closes quietly, so a close in a finally block cannot replace the try block's result or
 * exception.
 */
package cn.alletia.nga.shell.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtil {

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
