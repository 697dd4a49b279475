/*
 * Shows the "tt" reward-video, banner, interstitial and splash ads through the SDK's TTAdNative
 * loader. It turns SDK callbacks into Messages on the shared myHandler, each with a what code such
 * as VIDEO_*, BANNER_* or INTERSTITIAL_*. initSdk must run first, because it starts the SDK and
 * creates adNative, and every later load goes through adNative. A reward video is loaded, then
 * shown: showVideoAd sets canPlayVideo and either plays a ready ad or starts a load with
 * showVideoAdAfterLoad set, and closing a video starts the next load. Banner and interstitial each
 * keep one loaded ad in a field and destroy the old one before loading a new one.
 */
package ads.tt;

import ads.AdCfgObj;
import ads.AdControl;
import ads.AdDataObj;
import ads.AdsUtil;

import android.content.pm.ActivityInfo;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import java.util.List;

import main.MainActivity;

import utils.EgretExternalInterface;

// 穿山甲广告
public class TtAdControl extends AdControl {
    private static String TAG = "TtAdControl";
    private TTAdNative adNative;
    /**
     * The loaded reward video. While it is non-null, loadVideoAd does nothing, and playVideoAd
     * needs it to play. It is cleared on close, on a play error, on a load error and on stop.
     */
    private TTRewardVideoAd rewardVideoAd;
    private TTNativeExpressAd bannerAd;
    private TTNativeExpressAd interstitialAd;

    /**
     * Set by onRewardVerify during a play and read in onAdClose to choose VIDEO_CLOSE_GET over
     * VIDEO_CLOSE_NO_GET. It is reset after each close, so the next video starts without a reward.
     */
    boolean playCompleted = false;

    public TtAdControl() {
        // Every message this class sends carries platKey as its object, except VIDEO_START, which
        // sends null.
        platKey = "tt";
    }

    @Override
    public void initSdk(MainActivity mainContext, EgretExternalInterface egretExtIf, AdCfgObj adCfg, boolean isPreload, int orient, AdsUtil adsutil) {
        // The base call runs first, and the SDK start then reads this.mainContext and
        // this.adCfgObj.
        super.initSdk(mainContext, egretExtIf, adCfg, isPreload, orient, adsutil);
        TTAdSdk.init(this.mainContext, new TTAdConfig.Builder().appId(this.adCfgObj.appId).appName(this.adCfgObj.appName).build());
        // All four ad kinds load through adNative, so a show or load call made before initSdk
        // would dereference null.
        adNative = TTAdSdk.getAdManager().createAdNative(this.mainContext);
        // The preload uses a fresh AdDataObj. onAdClose reloads with that same captured object, so
        // preloaded videos keep its posId and userId.
        if (isPreload) {
            loadVideoAd((new AdDataObj()), this.orientation);
        }
    }

    /**
     * Builds a new Message with the given what code and object and posts it to the base class's
     * myHandler.
     */
    private void sendMessage(int what, Object obj) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        myHandler.sendMessage(message);
    }

    @Override
    public void loadVideoAd(final AdDataObj adDataObj, int orientation) {
        // Prevents overlapping loads. A load in flight (videoState STATE_START_LOAD or
        // isVideoLoading) or an ad still held returns at once, so repeated show calls start no
        // second request.
        if (videoState == STATE_START_LOAD || isVideoLoading || rewardVideoAd != null) {
            return;
        }
        super.loadVideoAd(adDataObj, orientation);

        // Marks the cache stale and the load as running. In this class only onError clears
        // isVideoLoading.
        hasVideoCache = false;
        isVideoLoading = true;
        // Sets the activity's screen orientation to match the ad before loading. Any value other
        // than VERTICAL is treated as landscape.
        if (orientation == VERTICAL) {
            mainContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
        } else {
            mainContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //横屏
        }

        Log.d(TAG, "loadVideoAd pos:" + adDataObj.posId + " userId:" + adDataObj.userId);
        // A userId of 0 is sent as an empty user id, while 42, for example, becomes "42". A null
        // cusData is sent as empty media extra.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adDataObj.posId)
                .setOrientation(orientation == VERTICAL ? VERTICAL : HORIZONTAL)
                .setUserID(adDataObj.userId != 0 ? adDataObj.userId + "" : "")
                .setMediaExtra(adDataObj.cusData != null ? adDataObj.cusData : "")
                .build();
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // Clears the load state so that a later load is allowed, reports VIDEO_ERROR, and
                // then hands the same adDataObj to retryLoadVideo and loadVideoFail.
                isVideoLoading = false;
                sendMessage(VIDEO_ERROR, platKey);
                rewardVideoAd = null;
                canPlayVideo = false;
                retryLoadVideo(adDataObj);
                Log.d(TAG, "视频错误: " + code + " " + message);
                loadVideoFail();
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Log.d(TAG, "视频加载成功！");
                // Storing the ad here blocks further loads from this point, even before the cache
                // callback arrives.
                rewardVideoAd = ad;
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        Log.d(TAG, "视频展示成功！");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        sendMessage(VIDEO_CLICK, platKey);
                    }

                    @Override
                    public void onAdClose() {
                        // Clears the ad before the reload below. loadVideoAd returns early while
                        // rewardVideoAd is non-null, so swapping these two lines would keep the
                        // next video from loading.
                        rewardVideoAd = null;
                        /* 播放完成 或 播放被关闭 */
                        sendMessage(playCompleted ? VIDEO_CLOSE_GET : VIDEO_CLOSE_NO_GET, platKey);
                        // Uses the field orientation, because orientation alone inside this
                        // listener would mean the load's original argument.
                        loadVideoAd(adDataObj, TtAdControl.this.orientation);
                        // Clears both flags, so the next play needs a new showVideoAd and starts
                        // without a reward.
                        canPlayVideo = false;
                        playCompleted = false;
                        Log.d(TAG, "视频关闭！");
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.d(TAG, "视频播放完成！");
                    }

                    @Override
                    public void onVideoError() {
                        // A play failure drops the ad and the show request, but no reload starts
                        // here.
                        sendMessage(VIDEO_ERROR, platKey);
                        rewardVideoAd = null;
                        canPlayVideo = false;
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        // The last verify result wins, so a false verify after a true one takes
                        // the reward away.
                        playCompleted = rewardVerify;
                        Log.d(TAG, "视频可以领取奖励！" + rewardVerify);
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.d(TAG, "视频被跳过！");
                    }
                });
            }

            @Override
            public void onRewardVideoCached() {
                Log.d(TAG, "视频缓存成功！");
                // Success is reported only when the video is cached, not when the load callback
                // returns the ad.
                loadVideoSuccess(adDataObj);
            }
        });
    }

    @Override
    public boolean playVideoAd(AdDataObj adDataObj) {
        // All three must hold: an ad is held, the cache flag is set, and a show was requested. For
        // example, a preloaded ad that no show has asked for returns false.
        if (rewardVideoAd == null || !hasVideoCache || !canPlayVideo) {
            return false;
        }
        // VIDEO_LOADED goes out just before the ad is shown, and VIDEO_START with a null object
        // just after.
        sendMessage(VIDEO_LOADED, platKey);
        rewardVideoAd.showRewardVideoAd(mainContext);
        sendMessage(VIDEO_START, null);
        // Clears the pending-show flag that showVideoAd sets when no ad was ready.
        showVideoAdAfterLoad = false;
        return true;
    }

    @Override
    public void showVideoAd(AdDataObj adDataObj) {
        super.showVideoAd(adDataObj);
        sendMessage(VIDEO_START_LOAD, platKey);
        // Must be set before playVideoAd, which refuses to play without it.
        canPlayVideo = true;
        // When nothing is ready, the request is kept in showVideoAdAfterLoad and a load is tried.
        // That load returns at once if one is already running or an ad is held.
        if (!playVideoAd(adDataObj)) {
            showVideoAdAfterLoad = true;
            loadVideoAd(adDataObj, orientation);
        }
    }

    @Override
    public void stopVideoAd() {
        super.stopVideoAd();
        // Only a show request still pending is cancelled. It reports VIDEO_ERROR and drops the
        // held ad, so the next show loads a fresh one.
        if (canPlayVideo) {
            sendMessage(VIDEO_ERROR, platKey);
            rewardVideoAd = null;
            canPlayVideo = false;
        }
    }

    @Override
    public void showBannerAd(AdDataObj adDataObj) {
        super.showBannerAd(adDataObj);
        // The old banner is removed here and again when the new one arrives, so only the latest
        // loaded banner is kept.
        removeBanner();
        AdSlot adSlot = new AdSlot.Builder().setCodeId(adDataObj.posId).build();
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "Banner错误: " + code + " " + message);
                sendMessage(BANNER_ERROR, platKey);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    sendMessage(BANNER_ERROR, platKey);
                    return;
                }
                removeBanner();
                // Only the first returned ad is used.
                bannerAd = ads.get(0);
                bannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        sendMessage(BANNER_CLICK, platKey);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d(TAG, "Banner展示");
                    }

                    @Override
                    public void onRenderFail(View view, String message, int code) {
                        sendMessage(BANNER_ERROR, platKey);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // Skips attaching the view if the banner was hidden (isHideByControl) or
                        // removed before rendering finished, since removal sets bannerAd to null.
                        if (isHideByControl || bannerAd == null) {
                            return;
                        }
                        // The container is chosen from bannerAdDataObj rather than this call's
                        // adDataObj. A y of 0 means the top container, and any other y, such as
                        // 500, means the bottom one.
                        if (bannerAdDataObj.y == 0) {
                            mainContext.bannerFlTop.addView(view);
                        } else {
                            mainContext.bannerFlBottom.addView(view);
                        }
                        sendMessage(BANNER_LOAD, platKey);
                    }
                });
                // The view is placed only once onRenderSuccess fires, and BANNER_LOAD is sent only
                // then.
                bannerAd.render();
            }
        });
    }

    @Override
    public void hideBannerAd() {
        super.hideBannerAd();
        removeBanner();
    }

    /**
     * Detaches the banner view from whichever container holds it, then destroys the ad. It does
     * nothing when no banner is held.
     */
    private void removeBanner() {
        if (bannerAd != null) {
            View view = bannerAd.getExpressAdView();
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            bannerAd.destroy();
            bannerAd = null;
        }
    }

    @Override
    public void showInterstitialAd(AdDataObj adDataObj) {
        super.showInterstitialAd(adDataObj);
        // Destroys the previous interstitial before loading a new one, so only one is held.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        AdSlot adSlot = new AdSlot.Builder().setCodeId(adDataObj.posId).build();
        adNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "插屏错误: " + code + " " + message);
                sendMessage(INTERSTITIAL_ERROR, platKey);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    sendMessage(INTERSTITIAL_ERROR, platKey);
                    return;
                }
                // Only the first returned ad is used.
                interstitialAd = ads.get(0);
                interstitialAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        sendMessage(INTERSTITIAL_CLICK, platKey);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d(TAG, "插屏展示");
                    }

                    @Override
                    public void onRenderFail(View view, String message, int code) {
                        sendMessage(INTERSTITIAL_ERROR, platKey);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // 广告渲染成功之后进行展示
                        interstitialAd.showInteractionExpressAd(mainContext);
                        // INTERSTITIAL_LOAD is sent only after the ad is shown. A render failure
                        // sends INTERSTITIAL_ERROR instead.
                        sendMessage(INTERSTITIAL_LOAD, platKey);
                    }
                });
                interstitialAd.render();
            }
        });
    }

    @Override
    public boolean showSplashAd(AdDataObj ad) {
        super.showSplashAd(ad);
        // A null or empty posId returns false and makes no request. Otherwise the method returns
        // true at once, before the ad loads.
        if (null == ad.posId || ad.posId.equals("")) {
            return false;
        }
        AdSlot adSlot = new AdSlot.Builder().setCodeId(ad.posId).build();
        // Each path that ends the splash (error, timeout, skip, time over) calls removeSplashView.
        // A click or a show does not.
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "开屏错误: " + code + " " + message);
                mainContext.removeSplashView();
            }

            @Override
            public void onTimeout() {
                mainContext.removeSplashView();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd splashAd) {
                splashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d(TAG, "开屏点击");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d(TAG, "开屏展示");
                    }

                    @Override
                    public void onAdSkip() {
                        mainContext.removeSplashView();
                    }

                    @Override
                    public void onAdTimeOver() {
                        mainContext.removeSplashView();
                    }
                });
                // The splash view goes into mSplashContainer as soon as it loads, with no render
                // step.
                mainContext.mSplashContainer.addView(splashAd.getSplashView());
            }
        }, 3000);
        return true;
    }
}
