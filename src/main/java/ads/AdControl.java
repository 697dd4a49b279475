/*
 * Base control for one ad platform, shared by the video, banner, interstitial and splash paths.
 * initSdk wires in the activity, the game interface, the config and the shared AdsUtil, and
 * restores a persisted one-hour failure window; it must run first, because the other methods
 * dereference those fields. The show and load methods fill a missing posId from AdCfgObj and send
 * stat events. Ad outcomes are posted as Messages to myHandler, which forwards each one to the
 * game through callExternalInterface with a JSON payload and updates shared AdsUtil state such as
 * timestamps, canStartAd and retry counters. A failed immediate play schedules a delayed reload on
 * a Timer, which re-enters loadVideoAd through the handler.
 */
package ads;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import main.MainActivity;

import org.json.JSONObject;

import utils.EgretExternalInterface;

public class AdControl {
    /**
     * Ad kinds numbered 1 to 4, starting from AD_TYPE_VIDEO.
     */
    public static final int AD_TYPE_VIDEO = 1;
    public static final int AD_TYPE_BANNER = AD_TYPE_VIDEO + 1;
    public static final int AD_TYPE_INTERSTITIAL = AD_TYPE_VIDEO + 2;
    public static final int AD_TYPE_SPLASH = AD_TYPE_VIDEO + 3;

    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 2;

    /**
     * Values stored in videoState; 0 means no video activity has been recorded yet.
     */
    public static final int STATE_START_LOAD = 1;
    public static final int STATE_START_PLAY = 2;
    public static final int STATE_START_END = 3;
    public static final int STATE_ERROR = 4;

    protected MainActivity mainContext;
    protected EgretExternalInterface egretExternalInterface;
    public int videoState = 0;
    public boolean hasVideoCache = false;
    public boolean isVideoLoading = false;
    protected int retryLoadVideoCount = 0;
    protected AdCfgObj adCfgObj;
    public String platKey = "";
    protected int orientation;
    protected boolean showVideoAdAfterLoad = false;
    protected boolean canPlayVideo = false;
    /**
     * Copied from the config in initSdk; a value of 0 or less turns off failure counting and its
     * persistence.
     */
    protected int loadVideoFailCountLmtOneHour = 0;
    /**
     * Millisecond timestamp at which the current one-hour failure window began, and the number of
     * failures counted inside that window.
     */
    public long failHourStart = 0;
    public int failHourCount = 0;
    protected AdDataObj bannerAdDataObj; //装时押后
    protected AdDataObj interstitialAdDataObj; //装时押后
    protected boolean isHideByControl; //横幅被游戏控制隐藏
    protected AdsUtil adsUtil;
    /**
     * Holds at most one pending delayed reload; retryLoadVideo cancels any earlier timer before it
     * schedules a new one.
     */
    protected Timer timerDelayLoad;

    /**
     * Message codes for myHandler; callbacks post these so that game notifications and AdsUtil
     * updates happen on the handler's thread.
     */
    protected static final int VIDEO_LOADED = 1;
    protected static final int VIDEO_ERROR = 2;
    protected static final int VIDEO_CLICK = 3;
    protected static final int VIDEO_CLOSE_GET = 4;
    protected static final int VIDEO_CLOSE_NO_GET = 5;
    protected static final int VIDEO_START = 6;
    protected static final int INTERSTITIAL_LOAD = 7;
    protected static final int INTERSTITIAL_ERROR = 8;
    protected static final int INTERSTITIAL_CLICK = 9;
    protected static final int BANNER_LOAD = 10;
    protected static final int BANNER_ERROR = 11;
    protected static final int BANNER_CLICK = 12;
    protected static final int VIDEO_START_LOAD = 13;
    protected static final int RELOAD_VIDEO = 14;
    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * this object. Cases that cast msg.obj need a String platform key, except RELOAD_VIDEO, which
     * needs an AdDataObj; any other type makes the cast throw ClassCastException.
     */
    public Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VIDEO_LOADED: {  //视频广告加载成功
                    JSONObject params = new JSONObject();
                    // If a put throws, the event is still sent with whatever fields were added
                    // before the failure.
                    try {
                        params.put("time", System.currentTimeMillis());
                        params.put("adPlatType", msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    egretExternalInterface.callExternalInterface("on_apk_video_loaded", params.toString());
                    break;
                }
                case RELOAD_VIDEO: {  //重新拉视频广告
                    // Reuses the orientation stored by initSdk rather than one carried in the
                    // message.
                    loadVideoAd((AdDataObj) msg.obj, orientation);
                    break;
                }
                case VIDEO_START_LOAD: {  //开始加载视频广告，未得到成功的回馈
                    adsUtil.lastAdStartLoadTime = System.currentTimeMillis();
                    adsUtil.lastAdStartLoadPlatform = (String) msg.obj;
                    videoState = STATE_START_LOAD;
                    break;
                }
                case VIDEO_START: {  //视频开始播放
                    adsUtil.lastAdStartTime = System.currentTimeMillis();
                    videoState = STATE_START_PLAY;
                    break;
                }
                case VIDEO_ERROR: { //视频广告异常错误
                    JSONObject params = new JSONObject();
                    try {
                        params.put("curVideoId", adsUtil.curShowVideoId);
                        params.put("adPlatType", msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    egretExternalInterface.callExternalInterface("on_apk_video_error", params.toString());
                    // After notifying the game, records the error in AdsUtil, sets canStartAd back
                    // to true after showVideoAd cleared it, and counts the failure toward the
                    // hourly limit.
                    adsUtil.lastAdErrorTime = System.currentTimeMillis();
                    adsUtil.lastAdErrorPlatform = (String) msg.obj;
                    adsUtil.canStartAd = true;
                    videoState = STATE_ERROR;
                    addOneFailCountInOneHour();
                    break;
                }
                case VIDEO_CLOSE_GET: { //视频广告结束并获得奖励
                    JSONObject params = new JSONObject();
                    try {
                        params.put("isSuccess", 1);
                        params.put("time", System.currentTimeMillis());
                        params.put("curVideoId", adsUtil.curShowVideoId);
                        params.put("adPlatType", msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    egretExternalInterface.callExternalInterface("on_apk_video_close", params.toString());
                    // The reward timestamp is recorded for both close outcomes; only isSuccess (1
                    // here, 0 below) tells the game whether the reward was earned.
                    adsUtil.lastAdRewardTime = System.currentTimeMillis();
                    adsUtil.canStartAd = true;
                    videoState = STATE_START_END;
                    break;
                }
                case VIDEO_CLOSE_NO_GET: { //视频广告结束并未获得奖励
                    JSONObject params = new JSONObject();
                    try {
                        params.put("isSuccess", 0);
                        params.put("time", System.currentTimeMillis());
                        params.put("curVideoId", adsUtil.curShowVideoId);
                        params.put("adPlatType", msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    egretExternalInterface.callExternalInterface("on_apk_video_close", params.toString());
                    adsUtil.lastAdRewardTime = System.currentTimeMillis();
                    adsUtil.canStartAd = true;
                    videoState = STATE_START_END;
                    break;
                }
                case VIDEO_CLICK: { //视频广告点击
                    JSONObject params = new JSONObject();
                    try {
                        params.put("adPlatType", msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    egretExternalInterface.callExternalInterface("on_apk_video_click", params.toString());
                    break;
                }
                case INTERSTITIAL_LOAD: { //插屏广告加载成功
                    egretExternalInterface.callExternalInterface("on_apk_interstitial_loaded", "");
                    break;
                }
                case INTERSTITIAL_ERROR: { //插屏广告异常
                    adsUtil.lastInterstitialErrorPlatform = (String) msg.obj;
                    // The platform and retry count are updated before showInterstitialAdWhenError
                    // runs, so that call already sees this failure; it also counts toward the same
                    // hourly limit that videos use.
                    adsUtil.retryInterstitialCount++;
                    egretExternalInterface.callExternalInterface("on_apk_interstitial_error", "");
                    adsUtil.showInterstitialAdWhenError();
                    addOneFailCountInOneHour();
                    break;
                }
                case INTERSTITIAL_CLICK: { //插屏广告点击
                    egretExternalInterface.callExternalInterface("on_apk_interstitial_click", "");
                    break;
                }
                case BANNER_LOAD: { //横幅广告加载成功
                    egretExternalInterface.callExternalInterface("on_apk_banner_loaded", "");
                    break;
                }
                case BANNER_ERROR: { //横幅广告异常
                    adsUtil.lastBannerErrorPlatform = (String) msg.obj;
                    // Same order as the interstitial error: update state, notify the game, hand
                    // over to AdsUtil, then count the failure.
                    adsUtil.retryBannerCount++;
                    egretExternalInterface.callExternalInterface("on_apk_banner_error", "");
                    adsUtil.showBannerAdWhenError();
                    addOneFailCountInOneHour();
                    break;
                }
                case BANNER_CLICK: { //横幅广告点击
                    egretExternalInterface.callExternalInterface("on_apk_banner_click", "");
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Storage keys are built from platKey here, so platKey must be set before this call; if it
     * changes afterwards, later writes by addOneFailCountInOneHour go to different keys than the
     * ones read here.
     */
    public void initSdk(MainActivity mainContext, EgretExternalInterface eei, AdCfgObj adCfgObj, boolean isPreload, int orientation, AdsUtil adsUtil) {
        this.mainContext = mainContext;
        this.egretExternalInterface = eei;
        this.adCfgObj = adCfgObj;
        this.orientation = orientation;
        this.adsUtil = adsUtil;
        loadVideoFailCountLmtOneHour = adCfgObj.failCountLmtInOneHour;
        // The stored window is restored only when a limit is configured; otherwise failHourStart
        // and failHourCount keep their defaults of 0.
        if (loadVideoFailCountLmtOneHour > 0) {
            String failHourStartStr = mainContext.maUtil.getLocalStorage(platKey + "_failHourStart");
            String failHourCountStr = mainContext.maUtil.getLocalStorage(platKey + "_failHourCount");
            if (failHourStartStr != null && !failHourStartStr.equals("")) {
                // A stored value that is not a decimal number makes parseLong or parseInt throw
                // NumberFormatException out of initSdk.
                failHourStart = Long.parseLong(failHourStartStr);
            }
            if (failHourCountStr != null && !failHourCountStr.equals("")) {
                failHourCount = Integer.parseInt(failHourCountStr);
            }
        }
    }

    public void exit() {
    }

    /**
     * Returns false in this class, meaning nothing started; loadVideoSuccess treats false as a
     * playback error.
     */
    public boolean playVideoAd(AdDataObj data) { return false; }

    public void stopVideoAd() {
    }

    /**
     * Fills a missing posId from the config default, writing into the caller's AdDataObj, then
     * reports the request stat event. No ad is fetched in this class. RELOAD_VIDEO messages
     * re-enter here.
     */
    public void loadVideoAd(AdDataObj data, int orientation) {
        if(data.posId == null || data.posId.equals(""))
            data.posId = adCfgObj.posId;
        //打点，请求
        try {
            JSONObject params = new JSONObject();
            params.put("平台", platKey);
            mainContext.sendStatEvent("广告请求_app", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the retry counter first, so a retry scheduled below starts at count 1 with a 30000 ms
     * delay.
     */
    protected void loadVideoSuccess(AdDataObj data) {
        hasVideoCache = true;
        isVideoLoading = false;
        retryLoadVideoCount = 0;
        // playVideoAd is called only when both flags are set. A false result is posted as
        // VIDEO_ERROR, so the game is told and the failure is counted on the handler thread, and
        // then a reload is scheduled.
        if (showVideoAdAfterLoad && canPlayVideo && !playVideoAd(data)) {
            Message msg = new Message();
            msg.what = VIDEO_ERROR;
            msg.obj = platKey;
            myHandler.sendMessage(msg);
            Log.d(platKey, "视频启动播放错误！");
            retryLoadVideo(data);
        }
        //打点，视频加载完成
        try {
            JSONObject params = new JSONObject();
            params.put("平台", platKey);
            mainContext.sendStatEvent("广告请求成功_app", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only reports the failure stat; it neither counts toward the hourly limit nor schedules a
     * retry.
     */
    protected void loadVideoFail() {
        //打点，视频加载失败
        try {
            JSONObject params = new JSONObject();
            params.put("平台", platKey);
            mainContext.sendStatEvent("广告请求失败_app", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears canStartAd; within this class only the VIDEO_ERROR message and the two close messages
     * in myHandler set it back to true.
     */
    public void showVideoAd(AdDataObj data) {
        adsUtil.canStartAd = false;
        if(data.posId == null || data.posId.equals(""))
            data.posId = adCfgObj.posId;
    }

    /**
     * Remembers the banner request and clears isHideByControl, which hideBannerAd sets again.
     */
    public void showBannerAd(AdDataObj data) {
        if(data.posId == null || data.posId.equals(""))
            data.posId = adCfgObj.bannerPosId;
        bannerAdDataObj = data;
        isHideByControl = false;
    }

    public void hideBannerAd() {
        isHideByControl = true;
    }

    public void showInterstitialAd(AdDataObj data) {
        if(data.posId == null || data.posId.equals(""))
            data.posId = adCfgObj.interstitiaPosId;
        interstitialAdDataObj = data;
    }

    /**
     * Fills the default splash posId and returns false in this class.
     */
    public boolean showSplashAd(AdDataObj data) {
        if(data.posId == null || data.posId.equals(""))
            data.posId = adCfgObj.splashPosId;

        return false;
    }

    /**
     * Returns false without scheduling once the counter reaches 5. Below that the delay grows
     * linearly: counts 1 to 4 give 30000, 60000, 90000 and 120000 ms.
     */
    protected boolean retryLoadVideo(AdDataObj data) {
        ++retryLoadVideoCount;
        if (retryLoadVideoCount >= 5)
            return false;

        if (timerDelayLoad != null) {
            timerDelayLoad.cancel();
            timerDelayLoad = null;
        }

        timerDelayLoad = new Timer();
        timerDelayLoad.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's own background thread, and Looper.prepare gives
                // that thread a Looper. Each retry creates a new Timer and therefore a new thread.
                Looper.prepare();
                // The timer cancels itself after firing once, so its thread can end and the field
                // no longer points at a spent timer.
                if (timerDelayLoad != null) {
                    timerDelayLoad.cancel();
                    timerDelayLoad = null;
                }
                // The reload goes through myHandler, so loadVideoAd runs on the handler's thread.
                // It is skipped when AdsUtil reports this control as limited by the hourly failure
                // count.
                if(!adsUtil.isLmtByFailCountInOneHour(AdControl.this)) {
                    Message msg = new Message();
                    msg.what = RELOAD_VIDEO;
                    msg.obj = data;
                    myHandler.sendMessage(msg);
                }
            }
        }, 30000 * retryLoadVideoCount);

        return true;
    }

    /**
     * Uses a fixed one-hour window: when more than 3600000 ms have passed since failHourStart, a
     * new window starts now with a count of 0; the count is then incremented and both values are
     * saved under the keys initSdk reads. Example: with start 0, a failure at T gives start T and
     * count 1; a failure at T+1800000 gives count 2; a failure at T+3700000 restarts the window
     * with count 1. Does nothing when no limit is configured.
     */
    private void addOneFailCountInOneHour() {
        long time = System.currentTimeMillis();
        if(loadVideoFailCountLmtOneHour > 0) {
            if (time - failHourStart > 3600 * 1000) {
                failHourStart = time;
                failHourCount = 0;
            }
            ++failHourCount;
            mainContext.maUtil.setLocalStorage(platKey + "_failHourStart", "" + failHourStart);
            mainContext.maUtil.setLocalStorage(platKey + "_failHourCount", "" + failHourCount);
        }
    }
}
