/*
 * Replaces the parent's client with one that hands the two payment-app schemes to the system.
 * quitPay detaches the view, destroys it and clears maUtil.payWebView, so the holder no longer
 * keeps it.
 */
package view.web;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import main.MainActivity;

import utils.MainActivityUtil;

// H5支付用的webview：微信、支付宝的链接交给对应的APP
public class PayWebView extends JjWebView {
    private MainActivityUtil maUtil;

    public PayWebView(final MainActivity mainActivity, MainActivityUtil maUtil) {
        super(mainActivity);
        this.maUtil = maUtil;
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the view from loading the scheme itself. If no app handles
                // it, startActivity throws and a toast asks the user to install the payment app.
                if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                    try {
                        mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        Toast.makeText(mainActivity, "请先安装对应的支付APP", Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
                // All other URLs load in this view as usual.
                return false;
            }
        });
    }

    // 退出支付
    public void quitPay() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        destroy();
        maUtil.payWebView = null;
    }
}
