// Stand-in for the Kuaishou Turbo (ad-attribution) SDK (not served by any registry): each call logs its name and
// arguments; nothing is sent.
package com.kwai.monitor.log;

import android.app.Activity;
import android.util.Log;

public class TurboAgent {
    private static final String TAG = "TurboAgent";

    public static void init(TurboConfig config) {
        Log.d(TAG, "init " + config.appId + " " + config.appName + " " + config.appChannel);
    }

    public static void onAppActive() {
        Log.d(TAG, "onAppActive");
    }

    public static void onRegister() {
        Log.d(TAG, "onRegister");
    }

    public static void onPay(double money) {
        Log.d(TAG, "onPay " + money);
    }

    public static void onPagePause(Activity activity) {
        Log.d(TAG, "onPagePause");
    }

    public static void onPageResume(Activity activity) {
        Log.d(TAG, "onPageResume");
    }
}
