// Stand-in for OkGo 2.x (com.lzy.okgo.callback.FileCallback): the body saved to a file, with progress.
package com.lzy.okgo.callback;

import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(Response response) throws Exception {
        // A null folder or file name is used as given here, unlike OkGo, which falls back to a
        // default download folder and a name taken from the response.
        File dir = new File(destFileDir);
        dir.mkdirs();
        File file = new File(dir, destFileName);
        ResponseBody body = response.body();
        final long total = body.contentLength();
        long start = System.currentTimeMillis();
        long done = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                final long current = done;
                final long speed = current * 1000 / Math.max(1, System.currentTimeMillis() - start);
                final float percent = total > 0 ? current * 100f / total : 0;
                OkGo.getDelivery().post(() -> downloadProgress(current, total, percent, speed));
            }
        }
        return file;
    }
}
