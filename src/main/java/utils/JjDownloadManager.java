/*
 * Streams a URL's HTTP response into the app's internal files/download directory, on a new thread
 * for each download call. onPrepare runs synchronously on the caller's thread, so the listener
 * must be set before download for it to fire. Afterwards either onSuccess with the absolute path
 * or onFailed with the exception is posted to the main looper.
 */
package utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// 后台下载文件到应用目录 files/download 下，结果在主线程回调
public class JjDownloadManager {
    private Context context;
    private String url;
    private String fileName;
    private JjDownloadManagerListener listener;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public JjDownloadManager(Context context, String url, String fileName) {
        this.context = context;
        this.url = url;
        this.fileName = fileName;
    }

    public JjDownloadManager setListener(JjDownloadManagerListener listener) {
        this.listener = listener;
        return this;
    }

    public void download() {
        if (listener != null) listener.onPrepare();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String savePath = save();
                    mainHandler.post(() -> { if (listener != null) listener.onSuccess(savePath); });
                } catch (Exception e) {
                    e.printStackTrace();
                    mainHandler.post(() -> { if (listener != null) listener.onFailed(e); });
                }
            }
        }).start();
    }

    private String save() throws IOException {
        URL source = new URL(url);
        // getName keeps only the last path segment, so a fileName like a/b/game still lands
        // directly in the download directory, as game.
        String name = new File(fileName).getName();
        String path = source.getPath();
        // 名称没有扩展名时（如游戏名）沿用下载地址的扩展名，例如 .apk
        if (name.indexOf('.') < 0 && path.lastIndexOf('.') > path.lastIndexOf('/')) {
            // Example: name game with URL path /pkg/app-1.2.apk; the last dot comes after the last
            // slash, so .apk is appended, giving game.apk. A path like /v1.2/app adds nothing.
            name += path.substring(path.lastIndexOf('.'));
        }
        File dir = new File(context.getFilesDir(), "download");
        File file = new File(dir, name);
        dir.mkdirs();
        HttpURLConnection conn = (HttpURLConnection) source.openConnection();
        try {
            // Only exactly 200 is accepted; any other code, such as 404, throws and is reported as
            // a failure.
            if (conn.getResponseCode() != 200) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            try (InputStream input = conn.getInputStream(); OutputStream output = new FileOutputStream(file)) {
                byte[] buf = new byte[4096];
                int len;
                while ((len = input.read(buf)) >= 0) {
                    output.write(buf, 0, len);
                }
            }
        } finally {
            conn.disconnect();
        }
        return file.getAbsolutePath();
    }
}
