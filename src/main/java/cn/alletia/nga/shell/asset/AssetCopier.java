package cn.alletia.nga.shell.asset;

import android.content.Context;
import android.content.res.AssetManager;

import cn.alletia.nga.shell.util.FileUtil;
import cn.alletia.nga.shell.util.FilePath;
import cn.alletia.nga.shell.util.IoUtil;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetCopier {

    /**
     * The path must start with a separator, whose first character is dropped because asset names
     * are relative. For example, "/patch/list" opens "patch/list". An empty path throws
     * IOException.
     */
    public static final InputStream openAsset(Context ctx, FilePath filePath) throws IOException {
        String path = filePath.getPath();
        AssetManager am = ctx.getApplicationContext().getAssets();

        if (path.length() > 0 && am != null) {
            return am.open(path.substring(1));
        }
        throw new IOException("error file path: " + path);
    }

    /**
     * Writes the asset into toPath under fromPath's last name. Returns false only when the
     * directory cannot be made; read and write errors are thrown to the caller.
     */
    private static final boolean copyAsset(Context ctx, FilePath fromPath, FilePath toPath) throws IOException {
        if (FileUtil.mkdirs(toPath)) {
            FilePath dstFile = toPath.clone();
            InputStream in = null;
            FileOutputStream out = null;
            try {
                in = openAsset(ctx, fromPath);
                out = new FileOutputStream(dstFile.append(fromPath.getName()).getPath());
                byte[] chunk = new byte[1024 << 2];
                int n;
                // Stops on -1 at end of stream, and also on a zero-length read.
                while ((n = in.read(chunk)) > 0) {
                    out.write(chunk, 0, n);
                }
                return true;
            } finally {
                IoUtil.closeQuietly(out);
                IoUtil.closeQuietly(in);
            }
        }
        return false;
    }

    /**
     * 拷贝资产目录到目标目录, list文件定义了要拷贝文件的名称.
     *
     * @param ctx     application context
     * @param fromDir asset dir
     * @param toDir   destination dir
     * @return true, or false if reading or copying failed
     */
    public static final boolean copyFromList(Context ctx, FilePath fromDir, FilePath toDir) {
        BufferedReader reader = null;
        boolean copied = true;
        try {
            FilePath list = fromDir.clone().append("list");
            reader = openListReader(ctx, list);
            String line;
            // Each line of "list" names one file relative to fromDir. A false result from
            // copyAsset does not stop the loop but makes this return false. An IOException on any
            // entry skips the rest and makes this return false.
            while ((line = reader.readLine()) != null) {
                copied &= copyAsset(ctx, fromDir.clone().append(line), toDir);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtil.closeQuietly(reader);
        }
        return copied;
    }

    private static final BufferedReader wrapReader(InputStreamReader ir) {
        return new BufferedReader(ir);
    }

    private static final BufferedReader openListReader(Context ctx, FilePath listFile) throws IOException {
        return wrapReader(new InputStreamReader(openAsset(ctx, listFile)));
    }

}
