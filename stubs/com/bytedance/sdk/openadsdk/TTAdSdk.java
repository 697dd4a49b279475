// Stand-in for the Pangle (穿山甲) ad SDK (not served by any registry). An ad network is not rebuilt here: init keeps
// the app id, every ad is answered on this machine, and callbacks come later on the main thread, as the SDK's do.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TTAdSdk {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static TTAdConfig config;

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
        Log.d("TTAdSdk", "init " + adConfig.appId + " " + adConfig.appName);
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }

    static void later(Runnable callback) {
        MAIN.post(callback);
    }

    /** Why a load fails, or null when it can be served: a code id and an initialised SDK are needed. */
    static String checkLoad(AdSlot adSlot) {
        if (config == null || config.appId == null || config.appId.isEmpty()) {
            return "SDK not initialised";
        }
        if (adSlot.codeId == null || adSlot.codeId.isEmpty()) {
            return "empty code id";
        }
        return null;
    }
}
