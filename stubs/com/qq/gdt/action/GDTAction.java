// Stand-in for the GDT action (ad-attribution) SDK (not served by any registry): each call logs its name and
// arguments; nothing is sent.
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

public class GDTAction {
    static final String TAG = "GDTAction";

    public static void init(Context context, String userActionSetId, String appSecretKey) {
        Log.d(TAG, "init " + userActionSetId);
    }

    public static void logAction(String actionType) {
        Log.d(TAG, "logAction " + actionType);
    }
}
