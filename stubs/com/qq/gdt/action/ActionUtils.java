// Stand-in for the GDT action (ad-attribution) SDK's ActionUtils (not served by any registry): each call logs its
// name and arguments; nothing is sent.
package com.qq.gdt.action;

import android.util.Log;

public class ActionUtils {
    public static void onRegister(String method, boolean isSuccess) {
        Log.d(GDTAction.TAG, "onRegister " + method + " " + isSuccess);
    }

    public static void onPurchase(String type, String name, String id, int num, String channel, String currency,
                                  int value, boolean isSuccess) {
        Log.d(GDTAction.TAG, "onPurchase " + type + " " + name + " " + id + " " + num + " " + channel + " "
                + currency + " " + value + " " + isSuccess);
    }
}
