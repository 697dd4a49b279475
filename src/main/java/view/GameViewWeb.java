/*
 * Hosts the game in a full-screen web view inside the activity's main layout. initView inflates
 * that layout once and records its root. createWebViewAndGotoUrl then adds a single web view to
 * the root, loads the URL and exposes a script bridge to page scripts, also handing the bridge to
 * the activity's external interface.
 */
package view;

import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import cn.jj85.wydhm.R;

import com.tencent.smtt.sdk.WebView;

import main.MainActivity;

import utils.Constants;

import view.web.JjWebView;
import view.web.WebViewJavaScript;

public class GameViewWeb extends GameView {
    private WebView webView;
    private WebViewJavaScript webViewJavaScript;
    public FrameLayout rootLayout = null;

    public GameViewWeb(MainActivity mainActivity) {
        super(mainActivity);
    }

    /**
     * 生成内容View
     */
    @Override
    public boolean initView() {
        // Only the first call sets up the layout, and later calls return false.
        if (rootLayout != null) {
            return false;
        }
        mainActivity.setContentView(R.layout.activity_main);
        rootLayout = mainActivity.findViewById(R.id.rootLayout);
        mainActivity.rootLayout = rootLayout;
        return true;
    }

    @Override
    public boolean createWebViewAndGotoUrl(String url) {
        // Only one web view is ever created. rootLayout must already have been set by initView.
        if (webView != null) {
            return false;
        }
        webView = new JjWebView(mainActivity);
        rootLayout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webView.loadUrl(url);

        webViewJavaScript = new WebViewJavaScript(webView);
        webView.addJavascriptInterface(webViewJavaScript, "androidJsObj");
        mainActivity.egretExternalInterface.setEntity(webViewJavaScript);
        mainActivity.setExternalInterfaces();

        // A zero colour or alpha in the config means keep the default. The alpha, in the 0 to 255
        // range, is applied to the background drawable if there is one.
        if (Constants.config.webBgColor != 0) webView.setBackgroundColor(Constants.config.webBgColor);
        if (Constants.config.webBgAlpha != 0) {
            Drawable background = webView.getBackground();
            if (background != null) {
                background.setAlpha(Constants.config.webBgAlpha);
            }
        }

        return true;
    }
}
