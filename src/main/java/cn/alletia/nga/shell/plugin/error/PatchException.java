/*
 * A checked exception that carries a message but no cause.
 */
package cn.alletia.nga.shell.plugin.error;

public class PatchException extends Exception {

    public PatchException(String message) {
        super(message);
    }
}
