/*
 * Installs one process-wide handler for uncaught exceptions. It logs the thread name, the package
 * name and the stack trace, then passes the exception to the handler that was installed before it.
 * init must run before any crash, because uncaughtException reads the stored context. A second
 * init does not chain the handler to itself.
 */
package utils;

import android.content.Context;
import android.util.Log;

// 全局未捕获异常处理：记录日志后交给原来的处理器
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static String TAG = "CrashHandler";
    private static CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    private CrashHandler() {}

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in " + thread.getName() + " (" + context.getPackageName() + ")", ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
