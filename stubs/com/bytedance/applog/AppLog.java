// Stand-in for the AppLog (ad-attribution) SDK (not served by any registry): each call logs its name and arguments;
// nothing is sent.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

public class AppLog {
    public static final String TAG = "AppLog";

    public static void setEncryptAndCompress(boolean enable) {
    }

    public static void init(Context context, InitConfig config) {
        Log.d(TAG, "init " + config.appId + " " + config.channel);
    }

    public static void onEventV3(String event) {
        Log.d(TAG, "onEventV3 " + event);
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause");
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume");
    }
}
