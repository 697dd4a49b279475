// Stand-in for the Egret native engine (not served by any registry). An engine is not rebuilt here: this keeps the
// game URL, gives a root FrameLayout, keeps the registered external interfaces, logs each call to the game, and lets a
// caller deliver a game call to a registered interface with callFromGame.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import org.egret.runtime.launcherInterface.INativePlayer;

public class EgretNativeAndroid {
    private static final String TAG = "EgretNativeAndroid";

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
    }

    public final Config config = new Config();
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private final FrameLayout rootFrameLayout;

    public EgretNativeAndroid(Context context) {
        rootFrameLayout = new FrameLayout(context);
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        Log.d(TAG, "initialize " + url);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String functionName, INativePlayer.INativeInterface callback) {
        interfaces.put(functionName, callback);
    }

    public void callExternalInterface(String functionName, String value) {
        Log.d(TAG, "callExternalInterface " + functionName + " " + value);
    }

    /** What the game's egret.ExternalInterface.call does: runs the interface registered under that name. */
    public boolean callFromGame(String functionName, String value) {
        INativePlayer.INativeInterface callback = interfaces.get(functionName);
        if (callback == null) {
            return false;
        }
        callback.callback(value);
        return true;
    }

    public void resume() {
        Log.d(TAG, "resume");
    }

    public void pause() {
        Log.d(TAG, "pause");
    }

    public void exitGame() {
        Log.d(TAG, "exitGame");
    }
}
