/*
 * Builds a fullscreen Dialog with a new JjWebView filling the protocolContent frame and loads one
 * of two URLs from Constants.config. The web view is destroyed whenever the dialog is dismissed.
 */
package view;

import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;

import cn.jj85.wydhm.R;

import main.MainActivity;

import utils.Constants;

import view.web.JjWebView;

// 全屏展示用户协议（1）或隐私政策（2），返回键或返回按钮关闭
public class ProtocolView {
    private MainActivity mainActivity;
    private int type;

    public ProtocolView(MainActivity mainActivity, int type) {
        this.mainActivity = mainActivity;
        this.type = type;
    }

    public void initView() {
        final Dialog dialog = new Dialog(mainActivity, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.protocol_view);
        final JjWebView webView = new JjWebView(mainActivity);
        ((FrameLayout) dialog.findViewById(R.id.protocolContent)).addView(webView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Only type 1 selects the agreement URL; any other value, not just 2, loads yszcUrl.
        webView.loadUrl(type == 1 ? Constants.config.yhxyUrl : Constants.config.yszcUrl);
        dialog.findViewById(R.id.protocolBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Runs for both the back button and the back key, which cancels and so dismisses this
        // dialog, so each new web view is destroyed once closed.
        dialog.setOnDismissListener(d -> webView.destroy());
        dialog.show();
    }
}
