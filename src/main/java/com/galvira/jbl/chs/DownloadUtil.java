package com.galvira.jbl.chs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadUtil {

    public interface OnDownloadListener {
        void onDownloadSuccess();

        /** whole percents */
        void onDownloading(int progress);

        void onDownloadFailed();
    }

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Downloads url on a background thread into destFileDir/destFileName; with isUnzip the archive is
     * unpacked into destFileDir/unzipName instead, and not kept.
     */
    public static void downloadFile3(String url, String destFileDir, String destFileName, String unzipName,
                                     boolean isUnzip, OnDownloadListener listener) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                File dir = new File(destFileDir);
                File file = new File(dir, getNameFromUrl(destFileName) + ".tmp");
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    dir.mkdirs();
                    long total = body.contentLength();
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        long sum = 0;
                        int last = -1, len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                            sum += len;
                            int progress = total > 0 ? (int) (sum * 100 / total) : 0;
                            if (progress != last) {
                                last = progress;
                                listener.onDownloading(progress);
                            }
                        }
                    }
                    if (isUnzip) {
                        unzip(file, new File(dir, getNameFromUrl(unzipName)));
                        file.delete();
                    } else {
                        File dest = new File(dir, getNameFromUrl(destFileName));
                        dest.delete();
                        if (!file.renameTo(dest)) {
                            throw new IOException("cannot write " + dest);
                        }
                    }
                } catch (IOException e) {
                    file.delete();
                    listener.onDownloadFailed();
                    return;
                }
                listener.onDownloadSuccess();
            }
        });
    }

    private static void unzip(File zip, File destDir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] buf = new byte[8192];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File out = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    for (int len; (len = in.read(buf)) != -1; ) {
                        os.write(buf, 0, len);
                    }
                }
            }
        }
    }

    /** the part after the last '/' */
    public static String getNameFromUrl(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }
}
