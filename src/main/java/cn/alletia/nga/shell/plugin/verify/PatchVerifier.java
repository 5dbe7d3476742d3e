/*
 * Hashes a folder tree with SHA-256 and keeps the hex result in a .digest file in that same
 * folder. verify recomputes the hash and compares it with the saved one, so saveDigest must run
 * after the last change to the folder's files. The .flag file is left out of the hash, so it can
 * come and go without spoiling a saved digest.
 */
package cn.alletia.nga.shell.plugin.verify;

import android.content.Context;

import cn.alletia.nga.shell.log.Logger;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Verifies a version folder by a SHA-256 digest over its files' names and contents, saved in
 * the folder itself.
 */
public class PatchVerifier {

    private static final String DIGEST_NAME = ".digest";

    private static final String FLAG_FILE_NAME = ".flag";

    private final String dir;

    public PatchVerifier(String dir) {
        this.dir = dir;
    }

    /**
     * Leaves out the digest's own file and the download flag.
     *
     * @return the digest in hex, or null when a file cannot be read
     */
    public String buildDigest() {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            digestFolder(md, new File(dir), "");
            // The %064x format keeps leading zeros, so the digest is always 64 hex digits, even
            // when its first bytes are zero.
            return String.format("%064x", new BigInteger(1, md.digest()));
        } catch (Exception e) {
            Logger.error("buildDigest failed: " + dir, e);
            return null;
        }
    }

    private void digestFolder(MessageDigest md, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        // A missing or unreadable folder adds nothing, so it yields the digest of empty input
        // rather than null.
        if (files == null) {
            return;
        }
        // listFiles gives no fixed order, and sorting by path makes the same tree hash the same
        // every time.
        Arrays.sort(files);
        for (File file : files) {
            String name = prefix + file.getName();
            // Only the top-level .digest and .flag are skipped, because deeper names carry their
            // folder prefix, as in sub/.flag.
            if (name.equals(DIGEST_NAME) || name.equals(FLAG_FILE_NAME)) {
                continue;
            }
            // The zero byte ends each name and a folder also adds a slash, so a file named version
            // holding 1.0.0 hashes as version, a zero byte, then 1.0.0, which differs from a
            // folder of that name.
            md.update((name + (file.isDirectory() ? "/\0" : "\0")).getBytes(StandardCharsets.UTF_8));
            if (file.isDirectory()) {
                digestFolder(md, file, name + "/");
            } else {
                md.update(Files.readAllBytes(file.toPath()));
            }
        }
    }

    /**
     * @return false when the digest is null or cannot be written
     */
    public boolean saveDigest(String digest) {
        if (digest == null) {
            return false;
        }
        try {
            Files.write(new File(dir, DIGEST_NAME).toPath(), digest.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Logger.error("saveDigest failed: " + dir, e);
            return false;
        }
    }

    /**
     * True only when a saved digest matches a fresh one.
     */
    public boolean verify(Context context) {
        try {
            String saved = new String(Files.readAllBytes(new File(dir, DIGEST_NAME).toPath()), StandardCharsets.UTF_8);
            // The saved text must match exactly, since nothing is trimmed, and a null from a
            // failed buildDigest never matches.
            return saved.equals(buildDigest());
        } catch (IOException e) {
            return false;
        }
    }
}
