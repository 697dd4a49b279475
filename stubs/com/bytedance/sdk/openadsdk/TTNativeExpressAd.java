// Stand-in for the Pangle (穿山甲) ad SDK's express ad, used for banners and interstitials (not served by any
// registry): render() succeeds with a View that reports a click on itself.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class TTNativeExpressAd {
    private final FrameLayout view;
    private ExpressAdInteractionListener listener;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onRenderFail(View view, String message, int code);
        void onRenderSuccess(View view, float width, float height);
    }

    TTNativeExpressAd(Context context) {
        view = new FrameLayout(context);
        view.setOnClickListener(v -> listener.onAdClicked(v, 1));
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        // Always reports 600 by 150 here; the SDK reports the size the ad actually rendered at.
        TTAdSdk.later(() -> listener.onRenderSuccess(view, 600, 150));
    }

    public View getExpressAdView() {
        return view;
    }

    public void showInteractionExpressAd(Activity activity) {
        TTAdSdk.later(() -> listener.onAdShow(view, 1));
    }

    public void destroy() {
        view.setOnClickListener(null);
    }
}
