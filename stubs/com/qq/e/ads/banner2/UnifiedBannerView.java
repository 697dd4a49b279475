// Stand-in for the GDT (Tencent Ads) SDK's banner (not served by any registry): a View that, for a position id, is
// received and exposed after loadAD, and reports a click on itself; without one it reports no ad.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
        setOnClickListener(v -> listener.onADClicked());
    }

    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        AdError error = GDTAdSdk.checkLoad(posId);
        GDTAdSdk.later(() -> {
            if (error != null) {
                listener.onNoAD(error);
            } else {
                listener.onADReceive();
                listener.onADExposure();
            }
        });
    }

    public void destroy() {
        setOnClickListener(null);
    }
}
