/*
 * Settings are applied in the constructor, before any page loads; subclasses such as PayWebView
 * replace the plain client set here with their own.
 */
package view.web;

import android.content.Context;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

// 游戏及页面使用的X5 WebView：开启JS、DOM存储，链接在本view内打开
public class JjWebView extends WebView {
    public JjWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
    }
}
