/*
 * Application subclass that gives each process its own WebView storage, installs a crash handler
 * and, on request, starts the platform and X5 web SDKs. attachBaseContext runs before onCreate, so
 * on Android 9 and later the WebView data directory suffix is set before any WebView can exist in
 * the process. initSDK is not called from the lifecycle methods here, so a caller has to invoke it
 * explicitly.
 */
package main;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.util.Log;
import android.webkit.WebView;

import com.tencent.smtt.sdk.QbSdk;

import java.util.List;

import platforms.PlatformUtil;

import utils.CrashHandler;

public class APPAplication extends Application{
    private static String TAG = "APPAplication";
    private static String packageName = "cn.jj85.wydhm";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            webviewSetPath(base);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CrashHandler.getInstance().init(this.getApplicationContext());
    }

    public void initSDK() {
        PlatformUtil.initPlatformSdk(this);

        // The X5 environment is initialized only when its core is not already set up; both
        // callbacks leave the result unused.
        if(!QbSdk.isTbsCoreInited()) {
            QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
                @Override
                public void onViewInitFinished(boolean b) {
                }

                @Override
                public void onCoreInitFinished() {
                }
            });
        }
    }

    public void webviewSetPath(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(context);
            Log.d(TAG, "processName:" + processName + " packageName:" + packageName);
            // Android 9 does not let processes of one app share a WebView data directory. The main
            // process, whose name equals packageName, keeps the default directory, and every other
            // named process gets its name as a suffix.
            if (processName != null && !packageName.equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    public String getProcessName(Context context) {
        if (context == null) return null;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
        if (processInfoList == null) return null;
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
            // The current process is found by pid. When the list is unavailable or no entry
            // matches, null is returned and no suffix is set.
            if (processInfo.pid == Process.myPid()) {
                return processInfo.processName;
            }
        }

        return null;
    }
}
