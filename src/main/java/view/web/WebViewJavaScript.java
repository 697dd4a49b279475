/*
 * Names map to callbacks in interfaces, filled by setExternalInterface; a repeated name replaces
 * the earlier callback. Both directions post through mainHandler, so callbacks and
 * evaluateJavascript run on the main thread.
 */
package view.web;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONObject;

// web模式下游戏与APP之间的桥：页面通过 androidJsObj.call(name, value) 调用APP，
// APP通过页面的 window.callFromApk(name, value) 调用页面
public class WebViewJavaScript {
    private static String TAG = "WebViewJavaScript";
    private WebView webView;
    private Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public WebViewJavaScript(WebView webView) {
        this.webView = webView;
    }

    public void setExternalInterface(String functionName, INativePlayer.INativeInterface callback) {
        interfaces.put(functionName, callback);
    }

    // 页面调用APP，在主线程执行注册的接口
    @JavascriptInterface
    public void call(final String functionName, final String value) {
        // Methods exposed to the page run off the main thread, so the lookup and the callback are
        // posted. The name is looked up when the post runs, not when the page calls.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                INativePlayer.INativeInterface callback = interfaces.get(functionName);
                if (callback != null) {
                    callback.callback(value);
                } else {
                    Log.w(TAG, "no external interface " + functionName);
                }
            }
        });
    }

    // APP调用页面，可在子线程调用
    public void callExternalInterface(String functionName, String value) {
        Log.d(TAG, "callExternalInterface " + functionName + " " + value);
        // JSONObject.quote escapes and wraps both strings, so a value containing quotes stays one
        // JS string. For example, pay and {"a":1} give callFromApk("pay","{\"a\":1}"). The
        // window.callFromApk&& guard makes this do nothing if the page hasn't defined the
        // function.
        final String js = "window.callFromApk&&callFromApk(" + JSONObject.quote(functionName) + "," + JSONObject.quote(value) + ")";
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(js, null);
            }
        });
    }
}
