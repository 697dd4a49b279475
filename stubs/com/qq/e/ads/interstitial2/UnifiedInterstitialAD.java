// Stand-in for the GDT (Tencent Ads) SDK's interstitial (not served by any registry): for a position id it is
// received after loadAD, and show() opens and exposes it; without one it reports no ad.
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private boolean destroyed;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        AdError error = GDTAdSdk.checkLoad(posId);
        GDTAdSdk.later(() -> {
            if (destroyed) {
                return;
            }
            if (error != null) {
                listener.onNoAD(error);
            } else {
                listener.onADReceive();
                listener.onRenderSuccess();
            }
        });
    }

    /**
     * This stub never reports onADClosed; the SDK does once the user closes the interstitial.
     */
    public void show() {
        GDTAdSdk.later(() -> {
            listener.onADOpened();
            listener.onADExposure();
        });
    }

    public int getECPM() {
        return -1;
    }

    public String getECPMLevel() {
        return "";
    }

    public void destroy() {
        destroyed = true;
    }
}
