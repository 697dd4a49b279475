/*
 * Downloads one file over HTTP into a folder under external storage and registers it as an image
 * in the media store. The constructor stores the target and at once starts a background thread
 * through showDownloadDialog, so creating the object is what begins the download. The worker uses
 * isInside to check that the folder resolves inside external storage and the file inside that
 * folder, then streams the response to disk. It reports back through mUpdateProgressHandler, which
 * shows a toast for finish or failure on the handler's thread.
 */
package utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFile {

    private static final int DOWNLOADING = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int DOWNLOAD_FAIL = 3;

    private String fileSavePath = "";
    private String downloadUrl = "";
    private String fileName = "";
    private String finishTip = "";

    private final Context context;

    /**
     * Built without a looper, so this object must be created on a thread that has one. Toasts
     * appear on that thread, while the worker only posts messages.
     */
    private final Handler mUpdateProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOADING:
                    break;
                case DOWNLOAD_FINISH:
                    // A null or empty finishTip finishes silently.
                    if(finishTip != null && !finishTip.equals("")) {
                        Toast.makeText(context, finishTip, Toast.LENGTH_LONG).show();
                    }
                    break;
                case DOWNLOAD_FAIL:
                    Toast.makeText(context, "下载失败！", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    //构造函数，获取文件下载路径context
    public DownloadFile(final Context context, String downloadUrl, String phoneDir, String fileName, String finishTip) {
        this.context = context;
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
        // phoneDir is appended to the external storage root as given; isInside catches any '..' in
        // it later.
        this.fileSavePath = Environment.getExternalStorageDirectory()+"/"+phoneDir;
        this.finishTip = finishTip;

        showDownloadDialog();
    }

    //显示下载提示
    protected void showDownloadDialog() {
        //下载函数
        downloadFile();
    }

    /**
     * Builds values for a media-store image row. The mime type is always image/jpeg whatever was
     * downloaded, and _size is read from the file, so this must run after the file is written.
     */
    public static ContentValues getImageContentValues(Context context, File file, long time) {
        ContentValues values = new ContentValues();
        values.put("title", file.getName());
        values.put("_display_name", file.getName());
        values.put("mime_type", "image/jpeg");
        values.put("datetaken", time);
        values.put("date_modified", time);
        values.put("date_added", time);
        values.put("orientation", 0);
        values.put("_data", file.getAbsolutePath());
        values.put("_size", file.length());
        return values;
    }

    //显下载文件，利用线程下载
    private void downloadFile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream input = null;
                FileOutputStream fileOutputStream = null;
                boolean saved = false;
                try {
                    // If external storage is not mounted, the thread ends without posting any
                    // message, so neither toast appears.
                    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File file = new File(fileSavePath);
                        // Refuses a phoneDir that resolves outside storage, such as one with
                        // '../..'. The IOException reaches the catch block, which posts
                        // DOWNLOAD_FAIL.
                        if(!isInside(Environment.getExternalStorageDirectory(), file)) {
                            throw new IOException("Save path outside external storage: " + fileSavePath);
                        }
                        if(!file.exists()) {
                            file.mkdirs();
                        }

                        URL url = new URL(downloadUrl);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.connect();
                        // An HTTP error status makes getInputStream throw, which also ends in the
                        // failure toast.
                        input = conn.getInputStream();

                        File fileFinal = new File(fileSavePath, fileName);
                        // The same containment test applies to fileName, so a name like '../x.jpg'
                        // is refused before any byte is written.
                        if(!isInside(file, fileFinal)) {
                            conn.disconnect();
                            throw new IOException("File name outside save path: " + fileName);
                        }
                        fileOutputStream = new FileOutputStream(fileFinal);
                        byte[] buf = new byte[1024];
                        int len = 0;
                        // read returns -1 only at end of stream; each chunk of up to 1024 bytes is
                        // written as it is read.
                        while((len = input.read(buf)) >= 0) {
                            fileOutputStream.write(buf, 0, len);
                        }

                        // saved is set right after the finish message, so an error in the
                        // media-store insert or broadcast below is only logged and posts no
                        // failure.
                        mUpdateProgressHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                        saved = true;

                        ContentResolver contentResolver = context.getContentResolver();
                        ContentValues values = getImageContentValues(context, fileFinal, System.currentTimeMillis());
                        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                        // The broadcast asks the media scanner to index the new file by its file
                        // URI.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.fromFile(fileFinal);
                        intent.setData(uri);
                        context.sendBroadcast(intent);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    if(!saved) {
                        mUpdateProgressHandler.sendEmptyMessage(DOWNLOAD_FAIL);
                    }
                } finally {
                    // Runs on success and failure alike and closes whichever of the stream, input
                    // and connection were opened, skipping any still null.
                    try {
                        if(fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                        if(input != null) {
                            input.close();
                        }
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                    if(conn != null) {
                        conn.disconnect();
                    }
                }

            }
        }).start();
    }

    /**
     * Canonical paths resolve '..' and symbolic links before comparing. The base itself counts as
     * inside; otherwise the target must start with the base plus a separator, so /storage/a/b is
     * inside /storage/a but /storage/ab is not.
     */
    private static boolean isInside(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if(targetPath.equals(basePath)) {
            return true;
        }
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }
}
