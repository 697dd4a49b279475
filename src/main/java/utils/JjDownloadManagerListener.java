/*
 * Callbacks for a download: a preparation step, success with the saved path, and failure with its
 * cause.
 */
package utils;

public interface JjDownloadManagerListener {
    void onPrepare();
    void onSuccess(String savePath);
    void onFailed(Throwable throwable);
}
