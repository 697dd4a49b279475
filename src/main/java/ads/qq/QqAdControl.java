/*
 * Adapts the com.qq.e ad SDK to the AdControl base class, covering rewarded video, banner,
 * interstitial and splash ads. Each SDK callback turns into a Message whose what names the event,
 * often tagged with platKey, and is posted to myHandler. Rewarded video uses a load-then-play
 * cycle: loadVideoAd keeps one RewardVideoAD at a time, showVideoAd tries playVideoAd first and
 * falls back to loading, and closing or failing drops the ad so a new load can start. Banner and
 * interstitial objects are kept and reused while the placement id stays the same. Splash ads fetch
 * into the activity's splash container and remove it when they finish.
 */
package ads.qq;

import ads.AdCfgObj;
import ads.AdControl;
import ads.AdDataObj;
import ads.AdsUtil;

import android.content.pm.ActivityInfo;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.Map;

import main.MainActivity;

import org.json.JSONObject;

import utils.EgretExternalInterface;

/**
 * The SDK objects and the flags canPlayVideo, hasVideoCache and showVideoAdAfterLoad are shared by
 * the listener callbacks and the public methods, so every path that drops rewardVideoAD also
 * decides what those flags become.
 */
public class QqAdControl extends AdControl {
    private static String TAG = "QqAdControl";
    UnifiedBannerView bannerView;
    UnifiedInterstitialAD interstitialAd;
    private RewardVideoAD rewardVideoAD;
    SplashAD splashAD;

    /**
     * Set by onReward and read by onADClose to choose between the reward and no-reward close
     * message, then reset so the next ad starts without a reward.
     */
    boolean playCompleted = false;

    public QqAdControl() {
        // platKey is attached as message.obj to most posted messages.
        platKey = "qq";
    }

    @Override
    public void initSdk(MainActivity mainContext, EgretExternalInterface egretExtIf, AdCfgObj adCfg, boolean isPreload, int orient, AdsUtil adsutil) {
        super.initSdk(mainContext, egretExtIf, adCfg, isPreload, orient, adsutil);
        // Reads this.mainContext and this.adCfgObj rather than the parameters, so the SDK is
        // initialised only after the base call.
        GDTAdSdk.init(this.mainContext, this.adCfgObj.appId);
        if (isPreload) {
            loadVideoAd((new AdDataObj()), this.orientation);
        }
    }

    @Override
    public void loadVideoAd(final AdDataObj adDataObj, int orientation) {
        // A non-null rewardVideoAD counts as already loaded or loading, so repeat calls reuse it.
        // The close and error callbacks null it first so their own reload gets past this check.
        if (videoState == STATE_START_LOAD || rewardVideoAD != null) {
            return;
        }
        super.loadVideoAd(adDataObj, orientation);

        // hasVideoCache is cleared before each request so playVideoAd refuses to play until a new
        // load has finished.
        hasVideoCache = false;
        isVideoLoading = true;
        // The requested activity orientation is switched before loading, following the orientation
        // argument rather than the stored field.
        if (orientation == VERTICAL) {
            mainContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
        } else {
            mainContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //横屏
        }

        Log.d(TAG, "loadVideoAd pos:" + adCfgObj.posId + " pos2:" + adCfgObj.posId2 + " userId:" + adDataObj.userId);
        // The ad is created with adDataObj.posId from the request. The logged adCfgObj ids are
        // only there for diagnostics.
        rewardVideoAD = new RewardVideoAD(this.mainContext, adDataObj.posId, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                Log.d(TAG, "1.0  视频加载成功！");
            }

            /**
             * 视频素材缓存成功
             */
            public void onVideoCached() {
                Log.d(TAG, "1.0  视频缓存成功！");
                // The same adDataObj captured when the load started is reported, not any later
                // request.
                loadVideoSuccess(adDataObj);
            }

            @Override
            public void onADShow() {
                Log.d(TAG, "1.0  视频展示成功！");
            }

            // Only this callback marks the play as rewarded. Finishing the video (onVideoComplete)
            // does not set playCompleted.
            @Override
            public void onReward(Map<String, Object> map) {
                playCompleted = true;
                Log.d(TAG, "1.0  视频可以领取奖励！");
            }

            @Override
            public void onADExpose() {
                Log.d(TAG, "1.0  视频曝光成功！");
            }

            @Override
            public void onADClick() {
                Message message = new Message();
                message.obj = platKey;
                message.what = VIDEO_CLICK;
                myHandler.sendMessage(message);
                Log.d(TAG, "1.0  视频被点击！");
            }

            @Override
            public void onVideoComplete() {
                Log.d(TAG, "1.0  视频播放完成！");
            }

            @Override
            public void onADClose() {
                // Clearing the field before the loadVideoAd call below lets that call start a
                // fresh load instead of returning early.
                if (rewardVideoAD != null) {
                    rewardVideoAD = null;
                }
                Message message = new Message();
                message.obj = platKey;
                if (playCompleted) {
                    /* 播放完成 */
                    message.what = VIDEO_CLOSE_GET;
                } else {
                    /* 播放被关闭 */
                    message.what = VIDEO_CLOSE_NO_GET;
                }
                myHandler.sendMessage(message);
                loadVideoAd(adDataObj, QqAdControl.this.orientation);
                // canPlayVideo is cleared after the reload is requested, so a later playVideoAd
                // fails until showVideoAd sets it again.
                canPlayVideo = false;
                playCompleted = false;
                Log.d(TAG, "1.0  视频关闭！");
            }

            @Override
            public void onError(AdError adError) {
                // On failure the loading flag is cleared and the ad is dropped before
                // retryLoadVideo runs, so a retry is not blocked by the guard in loadVideoAd.
                isVideoLoading = false;
                Message message = new Message();
                message.what = VIDEO_ERROR;
                message.obj = platKey;
                myHandler.sendMessage(message);
                if (rewardVideoAD != null) {
                    rewardVideoAD = null;
                }
                canPlayVideo = false;
                retryLoadVideo(adDataObj);
                Log.d(TAG, "1.0  视频错误: " + adError.getErrorMsg());
                loadVideoFail();
            }
        });
        rewardVideoAD.loadAD();
    }

    @Override
    public boolean playVideoAd(AdDataObj adDataObj) {
        // A cusData that does not parse as JSON leaves cusData null, and the verification options
        // then carry an empty string.
        JSONObject cusData = null;
        try {
            cusData = new JSONObject(adDataObj.cusData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "playVideoAd userId:" + adDataObj.userId);
        // The options are built before the play checks. For example, userId 42 becomes the string
        // "42" and userId 0 becomes "".
        ServerSideVerificationOptions options = new ServerSideVerificationOptions.Builder()
                .setCustomData(cusData != null ? cusData.toString() : "")
                .setUserId(adDataObj.userId != 0 ? adDataObj.userId + "" : "")
                .build();
        // Play needs all three at once: an ad object, a finished cache and canPlayVideo set by
        // showVideoAd. Any one missing returns false, which makes showVideoAd fall back to
        // loading.
        if (this.rewardVideoAD == null || !this.hasVideoCache || !this.canPlayVideo) {
            return false;
        } else if (this.rewardVideoAD.isValid()) {
            Message message = new Message();
            message.what = VIDEO_LOADED;
            message.obj = platKey;
            myHandler.sendMessage(message);
            rewardVideoAD.setServerSideVerificationOptions(options);
            this.rewardVideoAD.showAD();
            message = new Message();
            message.what = VIDEO_START;
            myHandler.sendMessage(message);
            this.showVideoAdAfterLoad = false;
            return true;
        } else {
            // An ad the SDK reports as invalid is dropped and the state set to STATE_ERROR, so the
            // false result leads showVideoAd to request a new one.
            videoState = STATE_ERROR;
            if (this.rewardVideoAD != null) {
                rewardVideoAD = null;
            }
            this.showVideoAdAfterLoad = false;
            return false;
        }
    }

    @Override
    public void showVideoAd(AdDataObj adDataObj) {
        super.showVideoAd(adDataObj);
        Message message = new Message();
        message.what = VIDEO_START_LOAD;
        message.obj = platKey;
        myHandler.sendMessage(message);
        // Must be set before playVideoAd, which refuses to play while canPlayVideo is false.
        this.canPlayVideo = true;
        if (!this.playVideoAd(adDataObj)) {
            // Marks that this request still wants playback once the new load completes.
            this.showVideoAdAfterLoad = true;
            loadVideoAd(adDataObj, this.orientation);
        }
    }

    @Override
    public void stopVideoAd() {
        super.stopVideoAd();
        // Only acts when a play was requested (canPlayVideo), posting VIDEO_ERROR and dropping the
        // ad. Otherwise the base stop is all that happens.
        if (canPlayVideo) {
            Message message = new Message();
            message.what = VIDEO_ERROR;
            message.obj = platKey;
            myHandler.sendMessage(message);
            if (this.rewardVideoAD != null) {
                rewardVideoAD = null;
            }
            this.canPlayVideo = false;
        }
    }

    @Override
    public void showBannerAd(AdDataObj adDataObj) {
        // Read before super.showBannerAd runs, so createAndShowBanner receives the value held
        // beforehand and can compare placement ids.
        AdDataObj oldBannerAdObj = bannerAdDataObj;
        super.showBannerAd(adDataObj);
        createAndShowBanner(adDataObj, oldBannerAdObj);
        if(bannerView!=null){
            // loadAD is called on every show, whether the banner was reused or newly created.
            bannerView.loadAD();
        }
    }

    @Override
    public void hideBannerAd() {
        super.hideBannerAd();
        removeBanner();
    }

    private void removeBanner() {
        if (null != bannerView) {
            // The view is destroyed before it is detached. If detaching throws, for example when
            // the view has no parent so getParent returns null, a toast is shown and the view is
            // pushed off-screen at x 10000 instead.
            bannerView.destroy();
            try {
                bannerView.setVisibility(View.INVISIBLE);
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            } catch (Exception e) {
                Toast.makeText(mainContext, "removeBanner 失败！", Toast.LENGTH_LONG).show();
                bannerView.setX(10000);
            }
            // Nulling the field in both cases lets createAndShowBanner build a new view next time.
            bannerView = null;
        }
    }

    @Override
    public void showInterstitialAd(AdDataObj adDataObj) {
        // Captured before the base call for the same placement-id comparison as banners.
        AdDataObj oldInterstitialAdObj = interstitialAdDataObj;
        super.showInterstitialAd(adDataObj);
        getInterstitialAD(adDataObj, oldInterstitialAdObj);
        if(interstitialAd!=null){
            interstitialAd.loadAD();
        }
    }

    private UnifiedBannerView createAndShowBanner(AdDataObj ad, AdDataObj preAd) {
        // Reuse requires an existing view, a previous request and an equal posId. A null preAd or
        // a changed posId destroys and rebuilds the view.
        if (null != bannerView && null != preAd && preAd.posId.equals(ad.posId)) {
            return bannerView;
        }
        removeBanner();

        String posId = ad.posId;
        bannerView = new UnifiedBannerView(this.mainContext, posId, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                Message message = new Message();
                message.what = BANNER_ERROR;
                message.obj = platKey;
                myHandler.sendMessage(message);
            }

            @Override
            public void onADReceive() {
                Log.i("AD_DEMO", "onADReceive");
                Message message = new Message();
                message.what = BANNER_LOAD;
                myHandler.sendMessage(message);
            }

            @Override
            public void onADExposure() {
                Log.i("AD_DEMO", "onADExposure");
            }

            @Override
            public void onADClosed() {
                Log.i("AD_DEMO", "onADClosed");
            }

            @Override
            public void onADClicked() {
                Log.i("AD_DEMO", "onADClicked");
                Message message = new Message();
                message.what = BANNER_CLICK;
                myHandler.sendMessage(message);
            }

            @Override
            public void onADLeftApplication() {
                Log.i("AD_DEMO", "onADLeftApplication");
            }
        });

        // 设置广告轮播时的切换时间间隔
        bannerView.setRefresh(10);

        // The banner goes in the top container when bannerAdDataObj.y is 0, otherwise in the
        // bottom one. This reads the field, not the ad parameter.
        if (bannerAdDataObj.y == 0) {
            mainContext.bannerFlTop.addView(bannerView);
        } else {
            mainContext.bannerFlBottom.addView(bannerView);
        }
        return bannerView;
    }

    private UnifiedInterstitialAD getInterstitialAD(AdDataObj ad, AdDataObj preAd) {
        // Same reuse rule as createAndShowBanner. A replaced interstitial is destroyed before the
        // new one is created.
        if (null != interstitialAd && null != preAd && preAd.posId.equals(ad.posId)) {
            return interstitialAd;
        }
        if (null != interstitialAd) {
            interstitialAd.destroy();
            interstitialAd = null;
        }

        String posId = ad.posId;
        this.interstitialAd = new UnifiedInterstitialAD(this.mainContext, posId, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                // 广告拿到数据之后调用 show 进行展示
                interstitialAd.show();
                // The listener reads the interstitialAd field, so it acts on whatever object the
                // field holds when the callback fires.
                Log.d("AD_DEMO", "eCPM = " + interstitialAd.getECPM() + " , eCPMLevel = " + interstitialAd.getECPMLevel());

                Message message = new Message();
                message.what = INTERSTITIAL_LOAD;
                myHandler.sendMessage(message);
            }

            @Override
            public void onVideoCached() {
                Log.i("AD_DEMO", "onVideoCached");
            }

            @Override
            public void onNoAD(AdError adError) {
                Message message = new Message();
                message.what = INTERSTITIAL_ERROR;
                message.obj = platKey;
                myHandler.sendMessage(message);
            }

            @Override
            public void onADOpened() {
                Log.i("AD_DEMO", "onADOpened");
            }

            @Override
            public void onADExposure() {
                Log.i("AD_DEMO", "onADExposure");
            }

            @Override
            public void onADClicked() {
                Message message = new Message();
                message.what = INTERSTITIAL_CLICK;
                myHandler.sendMessage(message);
            }

            @Override
            public void onADLeftApplication() {
                Log.i("AD_DEMO", "onADLeftApplication");
            }

            @Override
            public void onADClosed() {
                Log.i("AD_DEMO", "onADClosed");
            }

            @Override
            public void onRenderSuccess() {
                Log.i("AD_DEMO", "onRenderSuccess");
            }

            @Override
            public void onRenderFail() {
                Log.i("AD_DEMO", "onRenderFail");
            }

        });
        return interstitialAd;
    }

    @Override
    public boolean showSplashAd(AdDataObj ad) {
        super.showSplashAd(ad);
        String posId = ad.posId;
        // A null or empty posId returns false without creating a splash ad.
        if (null == posId || posId.equals("")) {
            return false;
        }
        long fetchSplashADTime = System.currentTimeMillis();
        // Both a dismissed ad and a failed fetch end in goToMainActivity, so the splash view is
        // removed either way.
        splashAD = new SplashAD(mainContext, posId, new SplashADListener() {
            @Override
            public void onADDismissed() {
                Log.i("AD_DEMO", "SplashADDismissed");
                goToMainActivity();

            }

            @Override
            public void onNoAD(AdError adError) {
                goToMainActivity();

            }

            @Override
            public void onADPresent() {
                Log.i("AD_DEMO", "SplashADPresent");

            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                Log.i("AD_DEMO", "SplashADTick " + millisUntilFinished + "ms");
            }

            @Override
            public void onADExposure() {
                Log.i("AD_DEMO", "SplashADExposure");
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                Log.i("AD_DEMO", "SplashADFetch expireTimestamp:" + expireTimestamp);
            }
        }, 0);
        // The ad is fetched and shown in one step inside mainContext.mSplashContainer, and true
        // only means the request was started.
        splashAD.fetchAndShowIn(mainContext.mSplashContainer);
        return true;
    }

    private void goToMainActivity() {
        // Removing the splash view is the only step taken to return to the game.
        mainContext.removeSplashView();
    }

}
