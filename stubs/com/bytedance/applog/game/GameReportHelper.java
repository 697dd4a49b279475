// Stand-in for the AppLog (ad-attribution) SDK's GameReportHelper (not served by any registry): each call logs its
// name and arguments; nothing is sent.
package com.bytedance.applog.game;

import android.util.Log;

import com.bytedance.applog.AppLog;

public class GameReportHelper {
    public static void onEventRegister(String method, boolean isSuccess) {
        Log.d(AppLog.TAG, "onEventRegister " + method + " " + isSuccess);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel, String currency,
                                       boolean isSuccess, int amount) {
        Log.d(AppLog.TAG, "onEventPurchase " + type + " " + name + " " + id + " " + num + " " + channel + " "
                + currency + " " + isSuccess + " " + amount);
    }
}
