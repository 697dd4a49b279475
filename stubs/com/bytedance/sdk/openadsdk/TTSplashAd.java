// Stand-in for the Pangle (穿山甲) ad SDK's splash (not served by any registry): once loaded it is shown, then its
// time is over.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public class TTSplashAd {
    private final View view;
    private AdInteractionListener listener;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onAdSkip();
        void onAdTimeOver();
    }

    TTSplashAd(Context context) {
        view = new View(context);
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    void present() {
        if (listener != null) {
            listener.onAdShow(view, 1);
            listener.onAdTimeOver();
        }
    }
}
