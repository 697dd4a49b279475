// Stand-in for the Pangle (穿山甲) ad SDK's reward video (not served by any registry): a shown video plays through:
// show, reward verified, complete, close.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {
    private final AdSlot adSlot;
    private RewardAdInteractionListener listener;

    public interface RewardAdInteractionListener {
        void onAdShow();
        void onAdVideoBarClick();
        void onAdClose();
        void onVideoComplete();
        void onVideoError();
        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
        void onSkippedVideo();
    }

    TTRewardVideoAd(AdSlot adSlot) {
        this.adSlot = adSlot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        TTAdSdk.later(() -> {
            listener.onAdShow();
            // Here the amount is always 1 and the name is the media extra; the SDK passes the
            // slot's reward settings.
            listener.onRewardVerify(true, 1, adSlot.mediaExtra);
            listener.onVideoComplete();
            listener.onAdClose();
        });
    }
}
