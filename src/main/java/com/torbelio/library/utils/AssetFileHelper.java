/*
 * Copies a file or a directory tree from the app's assets into device storage, and can delete a
 * storage tree recursively. copyAssets treats an asset path with no listed children as a file and
 * any other path as a directory. For a directory it recurses, building both child paths with
 * joinPath. Each file is streamed through copyStream, which closes both streams.
 */
package com.torbelio.library.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetFileHelper {
    private Context context;

    public AssetFileHelper(Context context) {
        this.context = context;
    }

    /**
     * Inserts a separator only when neither side already supplies one: ("a", "b") gives "a/b",
     * ("a/", "b") gives "a/b", and ("a/", "/b") gives "a//b".
     */
    private static String joinPath(String prefix, String suffix) {
        boolean prefixIndexOf = prefix.length() > 0
                && prefix.charAt(prefix.length() - 1) == File.separatorChar;
        boolean suffixIndexOf = suffix.length() > 0
                && suffix.charAt(0) == File.separatorChar;

        if (prefixIndexOf || suffixIndexOf) {
            return prefix + suffix;
        } else {
            return prefix + File.separatorChar + suffix;
        }
    }

    private void copyStream(InputStream is, OutputStream os)
            throws IOException {
        // 4096-byte buffer.
        byte[] buff = new byte[0x1000];
        int read;
        try {
            while ((read = is.read(buff)) != -1) {
                os.write(buff, 0, read);
            }
            os.flush();
        } finally {
            // Both streams are closed here even when a read or write throws, so callers hand
            // ownership of them to this method.
            is.close();
            os.close();
        }
    }

    public void copyAssets(String assetPath, String storagePath, boolean update)
            throws IOException {
        AssetManager mgr = context.getAssets();
        String[] list = mgr.list(assetPath);
        // An empty listing is taken to mean assetPath names a single file.
        if (list.length == 0) {
            File file = new File(storagePath);
            // With update true an existing file is kept as is; with update false it is truncated
            // and rewritten by the output stream.
            if (update && file.exists()) {
                return;
            }
            // Creates missing parent folders so the output file can be created and opened.
            file.getParentFile().mkdirs();
            file.createNewFile();
            InputStream is = mgr.open(assetPath);
            OutputStream os = new FileOutputStream(file);
            copyStream(is, os);
        } else {
            for (String child : list) {
                copyAssets(joinPath(assetPath, child),
                        joinPath(storagePath, child), update);
            }
        }
    }

    public void deleteRecursively(File fd) {
        if (fd.isDirectory()) {
            File[] files = fd.listFiles();
            if (files != null) {
                for (File file : files) {
                    deleteRecursively(file);
                }
            }
            // A directory can only be removed once it is empty, so its children are deleted first;
            // the results of delete are ignored.
            fd.delete();
        } else {
            fd.delete();
        }
    }

}
