// Stand-in for the GDT (Tencent Ads) SDK's reward video (not served by any registry). A load with a position id
// succeeds (loaded, then cached), one without fails with an AdError; a shown video plays through: show, expose,
// reward with the verification options, complete, close.
package com.qq.e.ads.rewardvideo;

import android.content.Context;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoAD {
    private final String posId;
    private final RewardVideoADListener listener;
    private ServerSideVerificationOptions options;
    private boolean loaded;
    private boolean shown;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        AdError error = GDTAdSdk.checkLoad(posId);
        GDTAdSdk.later(() -> {
            if (error != null) {
                listener.onError(error);
                return;
            }
            loaded = true;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public boolean isValid() {
        return loaded && !shown;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.options = options;
    }

    public void showAD() {
        shown = true;
        GDTAdSdk.later(() -> {
            listener.onADShow();
            listener.onADExpose();
            Map<String, Object> reward = new HashMap<>();
            reward.put("transId", posId + "-" + System.currentTimeMillis());
            if (options != null) {
                reward.put("userId", options.getUserId());
                reward.put("customData", options.getCustomData());
            }
            listener.onReward(reward);
            listener.onVideoComplete();
            listener.onADClose();
        });
    }
}
