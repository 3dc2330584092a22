package com.galvira.jbl.chs.sd;

import android.content.Context;
import android.webkit.WebView;

import com.galvira.jbl.chs.DownloadUtil;

import java.io.File;

/** downloads an online effect file into sdPath/name */
public class DownloadEffUtil {

    public interface OnDownloadListener {
        void onDownloadSuccess(String SavePath);

        void onDownloading(int progress);

        void onDownloadFailed();
    }

    private static final DownloadEffUtil instance = new DownloadEffUtil();

    public static DownloadEffUtil get() {
        return instance;
    }

    public void download(Context context, String url, String name, WebView webView, String sdPath, OnDownloadListener listener) {
        DownloadUtil.downloadFile3(url, sdPath, name, name, false, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                listener.onDownloadSuccess(new File(sdPath, name).getPath());
            }

            @Override
            public void onDownloading(int progress) {
                listener.onDownloading(progress);
            }

            @Override
            public void onDownloadFailed() {
                listener.onDownloadFailed();
            }
        });
    }
}
