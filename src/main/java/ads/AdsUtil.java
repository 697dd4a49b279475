/*
 * Chooses which ad platform serves each rewarded video, banner, interstitial or splash request and
 * forwards the request to that platform's AdControl. Setup is gated: initAdSdks runs only once
 * permissions are done and the page config is set, then initialises every configured platform and
 * may start video preloading. Each show call asks getAdControlByAdRight for a platform, using
 * weights from the config adjusted by shared timing and error fields, some of which are public and
 * written from outside. The last control used for each ad kind is remembered so it can be stopped,
 * hidden or avoided on retry.
 */
package ads;

import ads.qq.QqAdControl;
import ads.tt.TtAdControl;

import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import config.CfgFromH5Obj;

import main.MainActivity;

import org.json.JSONObject;

import utils.EgretExternalInterface;
import utils.Util;

public class AdsUtil {

    private static String TAG = "AdsUtil";

    private MainActivity mainActivity;
    private EgretExternalInterface egretExternalInterface;

    /**
     * Both controls are created up front; getAdControlByPlatfom only hands out these two
     * instances.
     */
    private TtAdControl ttAdControl = new TtAdControl();
    private QqAdControl qqAdControl = new QqAdControl();

    /**
     * Timestamps in milliseconds. This class only reads lastAdRewardTime, lastAdStartTime and the
     * error fields; they feed the weighting in getAdControlByAdRight.
     */
    public long lastAdRewardTime = 0;
    public long lastAdStartTime = 0;
    public long lastAdErrorTime = 0;
    public String lastAdErrorPlatform = "";
    public long lastAdStartLoadTime = 0;
    public String lastAdStartLoadPlatform = "";
    public String lastBannerErrorPlatform = "";
    public int retryBannerCount = 0;
    public String lastInterstitialErrorPlatform = "";
    public int retryInterstitialCount = 0;
    public CfgFromH5Obj cfgFromH5Obj = null;
    /**
     * Set once, at the end of a successful initAdSdks; every show method except showSplashAd
     * checks it first.
     */
    boolean isAdSdkInit = false;
    public boolean initPermissionsComplete = false;
    /**
     * Gates showVideoAd. It is set true on init, and showVideoAd sets it true again when the last
     * video has been loading or playing for at least 3 seconds.
     */
    public boolean canStartAd = false;
    public int curShowVideoId = 0;

    //最近一次使用的激励视频
    private AdControl lastUseAdControl;
    //最近一次使用的Banner
    private AdControl lastUseBannerAdControl;
    private AdControl lastUseInterstitialControl;
    //各平台已发起视频预加载检测的次数
    private int[] checkCountPreloadVideoPlatforms = null;


    public AdsUtil(MainActivity activity, EgretExternalInterface eei) {
        mainActivity = activity;
        egretExternalInterface = eei;
    }

    /**
     * Maps a config platform name to its control. The name must be non-null; "ks" and any unknown
     * name yield null, and callers skip such entries or give them weight 0.
     */
    public AdControl getAdControlByPlatfom(String platform) {
        AdControl adControl = null;

        if (platform.equals("tt")) {
            adControl = ttAdControl;
        } else if (platform.equals("qq")) {
            adControl = qqAdControl;
        } else if (platform.equals("ks")) {

        }

        return adControl;
    }

    /**
     * Every guard returns without changing state, so a later call can succeed once permissions and
     * config are in place. Only the last two lines mark the SDKs as ready.
     */
    public void initAdSdks() {
        if (isAdSdkInit) {
            return;
        }

        if (!initPermissionsComplete) {
            return;
        }

        if (cfgFromH5Obj == null) {
            return;
        }

        int len = cfgFromH5Obj.adCfgs.length;
        AdCfgObj adCfgObj;
        AdControl adControl;
        for (int i = 0; i < len; i += 1) {
            adCfgObj = cfgFromH5Obj.adCfgs[i];
            adControl = getAdControlByPlatfom(adCfgObj.platform);
            if (adControl != null) {
                adControl.initSdk(mainActivity, egretExternalInterface, adCfgObj, false, cfgFromH5Obj.orientation, this);
            }
        }

        // Preloading needs both the config flag and a Wi-Fi connection at init time.
        boolean isPreloadVideo = false;
        if (cfgFromH5Obj.preLoadVideoAd) {
            if (mainActivity.maUtil.isWifiConnected(mainActivity)) {
                isPreloadVideo = true;
            }
        }
        if (isPreloadVideo) {
            checkPreloadVideo();
        }

        isAdSdkInit = true;
        canStartAd = true;
    }

    //检测视频预加载。
    public void checkPreloadVideo() {
        // Each pass sends at most one preload request, and only to the platform with the best
        // score among those with positive weight that have no cached video, no load in flight and
        // fewer than 5 earlier attempts.
        if (cfgFromH5Obj == null) {
            return;
        }

        Log.d(TAG, "检测预加载！");

        int i = 0;
        AdCfgObj adCfgObj = null;
        AdControl adControl = null;
        int readyCount = 0;
        int rightCount = 0;
        float rightAdapt = Integer.MIN_VALUE;
        int rightPlatfomIdx = -1;
        AdCfgObj rightAdCfgObj = null;
        AdControl rightAdControl = null;
        int len = cfgFromH5Obj.adCfgs.length;

        // Sized once from the first config seen; index i counts attempts for adCfgs[i], and the
        // length check below guards against a config that later grew.
        if (checkCountPreloadVideoPlatforms == null) {
            checkCountPreloadVideoPlatforms = new int[len];
        }

        //挑选一个最佳对象进行初始化预加载！
        for (i = 0; i < len; i += 1) {
            adCfgObj = cfgFromH5Obj.adCfgs[i];
            adControl = getAdControlByPlatfom(adCfgObj.platform);
            if (adControl == null) {
                continue;
            }

            // These tallies run before the skip checks, so they cover every known platform, not
            // just the candidates.
            if (adControl.hasVideoCache) {
                readyCount += 1;
            }

            if (adCfgObj.right > 0) {
                rightCount += 1;
            }

            if (adControl.hasVideoCache) {
                continue;
            }

            if (adControl.isVideoLoading) {
                continue;
            }

            if (adCfgObj.right <= 0) {
                continue;
            }

            if ((i >= (checkCountPreloadVideoPlatforms.length))) {
                continue;
            }

            if (checkCountPreloadVideoPlatforms[i] >= 5) {
                continue;
            }

            // Each earlier attempt costs 100 points of weight. With weights 300 (2 attempts) and
            // 150 (0 attempts), the scores are 100 and 150, so the second platform is chosen.
            if ((adCfgObj.right - (checkCountPreloadVideoPlatforms[i] * 100)) > rightAdapt) {
                rightAdapt = adCfgObj.right - (checkCountPreloadVideoPlatforms[i] * 100);
                rightPlatfomIdx = i;
                rightAdCfgObj = adCfgObj;
                rightAdControl = adControl;
            }
        }

        // While fewer platforms have a cached video than have positive weight, this check re-runs
        // on the main handler: after 15 s on Wi-Fi, 30 s otherwise.
        if (readyCount < rightCount) {
            //继续检测，在主线程
            long delayTime;
            if (mainActivity.maUtil.isWifiConnected(mainActivity)) {
                delayTime = 15000;
            } else {
                delayTime = 30000;
            }
            mainActivity.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkPreloadVideo();
                }
            }, delayTime);
        }

        if (rightAdControl != null) {
            // The attempt is counted even when the hourly failure limit then blocks the request.
            checkCountPreloadVideoPlatforms[rightPlatfomIdx] += 1;

            if (isLmtByFailCountInOneHour(rightAdControl)) {
                //一个小时内失败太多，不发起预加载
            } else {
                // Preloading goes through the chosen control's own handler as a RELOAD_VIDEO
                // message with an empty AdDataObj.
                AdDataObj adDataObj = new AdDataObj();
                Message msg = new Message();
                msg.what = AdControl.RELOAD_VIDEO;
                msg.obj = adDataObj;
                rightAdControl.myHandler.sendMessage(msg);
                Log.d(TAG, "进行预加载！" + rightAdCfgObj.platform);
            }
        }

    }

    /**
     * A limit of 0 or less turns the check off. Once more than an hour has passed since
     * failHourStart, the window restarts at now with a count of 0, and both values are saved under
     * keys prefixed by platKey. The platform is blocked while its count is at or above the limit.
     */
    protected boolean isLmtByFailCountInOneHour(AdControl adControl) {

        long curTime = System.currentTimeMillis();
        if (adControl.loadVideoFailCountLmtOneHour > 0) {
            if ((curTime - adControl.failHourStart) > 3600000) {
                adControl.failHourStart = curTime;
                adControl.failHourCount = 0;
                mainActivity.maUtil.setLocalStorage(adControl.platKey + "_failHourStart", "" + adControl.failHourStart);
                mainActivity.maUtil.setLocalStorage(adControl.platKey + "_failHourCount", "" + adControl.failHourCount);
            }

            if (adControl.failHourCount >= adControl.loadVideoFailCountLmtOneHour) {
                //一个小时内失败太多，不发起预加载
                return true;
            }
        }

        return false;
    }

    /**
     * Builds one weight per config entry, in config order, and returns the control for the entry
     * Util.getIndexByRights picks. Unknown or hourly-blocked platforms get weight 0. Only the
     * video type applies the timing, error, cache and stuck-load adjustments.
     */
    public AdControl getAdControlByAdRight(int adType) {
        if (cfgFromH5Obj == null) {
            return null;
        }

        int i = 0;
        AdCfgObj adCfgObj = null;
        AdControl adControl = null;
        long curTime = System.currentTimeMillis();
        int len = cfgFromH5Obj.adCfgs.length;
        float[] rights = new float[len];
        String[] platforms = new String[len];
        long timeFromLastErr = curTime - lastAdErrorTime;
        for (i = 0; i < len; i += 1) {
            adCfgObj = cfgFromH5Obj.adCfgs[i];
            adControl = getAdControlByPlatfom(adCfgObj.platform);
            if (adControl == null) {
                rights[i] = 0;
                platforms[i] = adCfgObj.platform;
                continue;
            }

            if (isLmtByFailCountInOneHour(adControl)) {
                rights[i] = 0;
                platforms[i] = adCfgObj.platform;
                continue;
            }

            if (adType == AdControl.AD_TYPE_VIDEO) {
                // Length of the last video. A negative value means no reward has come since the
                // latest start, so 30 s is assumed.
                long adTime = lastAdRewardTime - lastAdStartTime;
                if (adTime < 0) {
                    adTime = 30000;
                }
                // With minSecNoRepeat = 20, the last-used platform is held to 0.01 if a reward
                // came less than 20000 ms ago, or if less than 20000 ms has passed since that
                // video would have ended.
                if ((curTime - lastAdRewardTime < (cfgFromH5Obj.minSecNoRepeat * 1000L))
                        || (curTime - lastAdStartTime - adTime < (cfgFromH5Obj.minSecNoRepeat * 1000L))) {
                    //距上一次激励视频不足最短不重复间隔，降低同一平台的概率
                    if (adControl == lastUseAdControl) {
                        rights[i] = 0.01f;
                        platforms[i] = adCfgObj.platform;
                        continue;
                    }
                }

                rights[i] = adCfgObj.right;
                // A platform that failed within the last minute drops to 0.001 before the cache
                // scaling below.
                if (timeFromLastErr < 60000) {
                    //有广告出错，一分钟内，该平台的广告概率便小。
                    if (adCfgObj.platform.equals(lastAdErrorPlatform)) {
                        rights[i] = 0.001f;
                    }
                }
                //有缓存的广告，概率放大。
                if (adControl.hasVideoCache) {
                    rights[i] = rights[i] * 10000;
                } else {
                    rights[i] = rights[i] / 10000;
                }

                //老的激励视频在加载或播放过程中，且开始加载已超过3秒，该平台的广告概率便小。
                if (lastUseAdControl != null) {
                    {
                        // If the last video is still loading or playing 3 s after its load began,
                        // the platform that started that load is set to 0.001. This value is not
                        // scaled by the cache factor.
                        if ((lastUseAdControl.videoState == AdControl.STATE_START_LOAD) || (lastUseAdControl.videoState == AdControl.STATE_START_PLAY)) {
                            if (lastAdStartLoadPlatform != null) {
                                if (adCfgObj.platform.equals(lastAdStartLoadPlatform)) {
                                    if ((System.currentTimeMillis() - lastAdStartLoadTime) >= 3000) {
                                        rights[i] = 0.001f;
                                    }
                                }
                            }
                        }
                    }
                }

                Log.d(TAG, adCfgObj.platform + " 视频权重：" + rights[i]);
            } else if (adType == AdControl.AD_TYPE_BANNER) {
                // Banners and interstitials only penalise the platform that last failed for that
                // ad kind, with no time limit. The showXWhenError methods clear that platform name
                // after switching.
                rights[i] = adCfgObj.bannerRight;

                //有广告出错，该平台的广告概率便小。
                if (adCfgObj.platform.equals(lastBannerErrorPlatform)) {
                    rights[i] = 0.001f;
                }
            } else if (adType == AdControl.AD_TYPE_INTERSTITIAL) {
                rights[i] = adCfgObj.interstitialRight;

                //有广告出错，该平台的广告概率便小。
                if (adCfgObj.platform.equals(lastInterstitialErrorPlatform)) {
                    rights[i] = 0.001f;
                }
            } else if (adType == AdControl.AD_TYPE_SPLASH) {
                rights[i] = adCfgObj.splashRight;
            }

            platforms[i] = adCfgObj.platform;
        }

        // Each slot in platforms is filled on every path, so the chosen index can always be mapped
        // back by name.
        int bestIdx = Util.getIndexByRights(rights);

        return getAdControlByPlatfom(platforms[bestIdx]);
    }

    /**
     * Every error reply sends the requested curVideoId back to the page as JSON.
     */
    public void showVideoAd(AdDataObj adDataObj) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("curVideoId", adDataObj.curVideoId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A request before init forces the permission flag, tries to init, and reports an error;
        // the page has to request again.
        if (!isAdSdkInit) {
            initPermissionsComplete = true;
            initAdSdks();
            egretExternalInterface.callExternalInterface("on_apk_video_error", obj.toString());
            return;
        }

        long curTime = System.currentTimeMillis();
        // A request within 500 ms of the last reward is refused with an error.
        if ((curTime - lastAdRewardTime) < 500) {
            egretExternalInterface.callExternalInterface("on_apk_video_error", obj.toString());
            return;
        }
        try {
            if (lastUseAdControl != null) {
                if ((lastUseAdControl.videoState == AdControl.STATE_START_LOAD) || (lastUseAdControl.videoState == AdControl.STATE_START_PLAY)) {
                    if ((System.currentTimeMillis() - lastAdStartLoadTime) >= 3000) {
                        canStartAd = true;
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(mainActivity, e.toString(), Toast.LENGTH_LONG);
        }
        // When starting is blocked, this returns without telling the page anything.
        if (!canStartAd) {
            return;
        }


        AdControl adControl = getAdControlByAdRight(AdControl.AD_TYPE_VIDEO);
        // When the pick moves to a new platform, the old video is stopped so two platforms never
        // run at once.
        if ((lastUseAdControl != null) && (lastUseAdControl != adControl)) {
            //老的激励视频再播放没完，之间切换了。
            lastUseAdControl.stopVideoAd();
        }

        if (adControl != null) {
            curShowVideoId = adDataObj.curVideoId;
            lastUseAdControl = adControl;
            adControl.showVideoAd(adDataObj);
        } else {
            egretExternalInterface.callExternalInterface("showAppMessage", "获取视频出错，请重启应用试试！");
            egretExternalInterface.callExternalInterface("on_apk_video_error", obj.toString());
        }
    }

    /**
     * Before init, this only triggers setup; no banner is shown on that call.
     */
    public void showBannerAd(AdDataObj adDataObj) {
        if (!isAdSdkInit) {
            initPermissionsComplete = true;
            initAdSdks();
            return;
        }

        // The previous banner is hidden before choosing, so at most one platform shows a banner
        // from here.
        hideBannerAd();

        AdControl adControl = getAdControlByAdRight(AdControl.AD_TYPE_BANNER);
        lastUseBannerAdControl = adControl;
        if (adControl != null) {
            adControl.showBannerAd(adDataObj);
        }
    }

    public void hideBannerAd() {
        if (lastUseBannerAdControl != null) {
            lastUseBannerAdControl.hideBannerAd();
        }
    }

    /**
     * Retries on a different platform from the one that just failed; a repeat pick of the same
     * platform does nothing. retryBannerCount is only read here, so the 3-retry cap depends on
     * code that increments it.
     */
    public void showBannerAdWhenError() {
        if (retryBannerCount >= 3) {
            return;
        }

        AdControl adControl = getAdControlByAdRight(AdControl.AD_TYPE_BANNER);
        if ((adControl != null) && (adControl != lastUseBannerAdControl)) {
            lastUseBannerAdControl = adControl;
            AdDataObj adDataObj = new AdDataObj();
            adControl.showBannerAd(adDataObj);
            lastBannerErrorPlatform = "";
            Log.d(TAG, "Banner加载失败后重新加载！");
        }
    }

    /**
     * Same init gating as banners. The chosen control is recorded even when it is null.
     */
    public void showInterstitialAd(AdDataObj adDataObj) {
        if (!isAdSdkInit) {
            initPermissionsComplete = true;
            initAdSdks();
            return;
        }

        AdControl adControl = getAdControlByAdRight(AdControl.AD_TYPE_INTERSTITIAL);
        lastUseInterstitialControl = adControl;
        if (adControl != null) {
            adControl.showInterstitialAd(adDataObj);
        }
    }

    /**
     * Works like showBannerAdWhenError, using the interstitial counter, error platform and last
     * control.
     */
    public void showInterstitialAdWhenError() {
        if (retryInterstitialCount >= 3) {
            return;
        }

        AdControl adControl = getAdControlByAdRight(AdControl.AD_TYPE_INTERSTITIAL);
        if ((adControl != null) && (adControl != lastUseInterstitialControl)) {
            lastUseInterstitialControl = adControl;
            AdDataObj adDataObj = new AdDataObj();
            adControl.showInterstitialAd(adDataObj);
            lastInterstitialErrorPlatform = "";
            Log.d(TAG, "Interstitial加载失败后重新加载！");
        }
    }

    /**
     * Runs without the init check and returns the control's result, or false when no platform was
     * found.
     */
    public boolean showSplashAd(AdDataObj adDataObj) {
        AdControl adControl = getAdControlByAdRight(AdControl.AD_TYPE_SPLASH);
        if (adControl != null) {
            return adControl.showSplashAd(adDataObj);
        } else {
            return false;
        }
    }

    /**
     * Forwards exit to both platform controls.
     */
    public void exit() {
        ttAdControl.exit();
        qqAdControl.exit();
    }
}
