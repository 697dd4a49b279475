// Stand-in for the GDT (Tencent Ads) SDK (not served by any registry). An ad network is not rebuilt here: init keeps
// the app id, every ad is answered on this machine, and callbacks come later on the main thread, as the SDK's do.
package com.qq.e.comm.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qq.e.comm.util.AdError;

public class GDTAdSdk {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static String appId;

    public static void init(Context context, String id) {
        appId = id;
        Log.d("GDTAdSdk", "init " + id);
    }

    /** Runs the callback later on the main thread. */
    public static void later(Runnable callback) {
        MAIN.post(callback);
    }

    /** The error a load gets, or null when it can be served: a position id and an initialised SDK are needed. */
    public static AdError checkLoad(String posId) {
        if (appId == null || appId.isEmpty()) {
            return new AdError(2003, "SDK not initialised");
        }
        if (posId == null || posId.isEmpty()) {
            return new AdError(4001, "empty position id");
        }
        return null;
    }
}
