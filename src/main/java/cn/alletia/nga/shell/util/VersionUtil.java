/*
 * Reads one-line version strings from asset or data folders and ranks them. Every reader goes
 * through readVersion and turns any IOException, a missing file included, into an empty string,
 * which isValidPatch treats as having no version.
 */
package cn.alletia.nga.shell.util;

import android.content.Context;

import cn.alletia.nga.shell.asset.AssetCopier;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * A folder's version is the first line of its "version" file; the bundled set keeps the same
 * file in its asset folder.
 */
public class VersionUtil {

    private static final String VERSION_NAME = "version";

    private static final String LOADER_NAME = "cn.alletia.adpsdk.loader.apk";

    public static String getAssetVersion(Context ctx, String assetFolder) {
        try {
            // FilePath turns patch into /patch/version before the asset is opened.
            return readVersion(AssetCopier.openAsset(ctx, new FilePath(assetFolder).append(VERSION_NAME)));
        } catch (IOException e) {
            return "";
        }
    }

    public static String getInstalledVersion(Context ctx, String dir) {
        try {
            return readVersion(new FileInputStream(new File(dir, VERSION_NAME)));
        } catch (IOException e) {
            return "";
        }
    }

    public static String getPatchVersion(Context ctx, String patchDir, String patchName) {
        // For example, patchDir /x and patchName version_c read /x/version_c/version.
        return getInstalledVersion(ctx, patchDir + File.separator + patchName);
    }

    /**
     * A patch folder holds the loader plug-in and a version.
     */
    public static boolean isValidPatch(Context ctx, String dir) {
        // A version of only spaces trims to empty, so that folder is not valid.
        return new File(dir, LOADER_NAME).isFile() && !getInstalledVersion(ctx, dir).isEmpty();
    }

    /**
     * Compares dotted numeric parts; a missing or non-numeric part counts as 0.
     *
     * @return negative, 0 or positive as a ranks below, equal to or above b
     */
    public static int compareVersion(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        // The shorter version is padded with zeros, so 1.0 equals 1.0.0, and parts compare as
        // numbers, so 1.10 ranks above 1.9.
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int diff = Long.compare(part(left, i), part(right, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static long part(String[] parts, int index) {
        try {
            // Catching RuntimeException covers both an index past the end and a
            // NumberFormatException, so 1.a against 1.0 gives 0.
            return Long.parseLong(parts[index].trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String readVersion(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line = reader.readLine();
            // Only the first line counts, and an empty file gives an empty string.
            return line == null ? "" : line.trim();
        } finally {
            IoUtil.closeQuietly(reader);
        }
    }
}
