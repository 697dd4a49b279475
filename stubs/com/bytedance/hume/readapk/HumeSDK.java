// Stand-in for HumeSDK (not served by any registry): reads the channel that the app's APK file carries, here as the
// APK's zip comment; null when it carries none or cannot be read.
package com.bytedance.hume.readapk;

import android.content.Context;

import java.io.IOException;
import java.util.zip.ZipFile;

public class HumeSDK {
    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String channel = apk.getComment();
            return (channel == null || channel.trim().isEmpty()) ? null : channel.trim();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
