/*
 * Hosts the Egret game inside an Android activity and bridges it to native features such as ads,
 * storage, sharing, downloads, payments and HTTP. onCreate loads the config and runs the
 * privacy-consent step, then enterApp starts a background HandlerThread, shows the preloading view
 * and fetches version data before createGameView builds the game view. Script calls registered in
 * setExternalInterfaces mostly turn into Message objects: UI work goes to mainHandler on the main
 * thread, while sharing, version loading and HTTP requests go to subHandler. Both handlers read
 * state that this activity shares with adsUtil, maUtil and sysSdk, including cfgFromH5Obj,
 * gameInited and the Constants values filled here.
 */
package main;

import ads.AdDataObj;
import ads.AdsUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.jj85.wydhm.R;

import com.bytedance.hume.readapk.HumeSDK;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.QbSdk;

import common.CopyData;

import config.CfgFromH5Obj;
import config.VibrateObj;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

import platforms.PlatformLoginData;
import platforms.PlatformUtil;

import utils.AdActionType;
import utils.Constants;
import utils.EgretExternalInterface;
import utils.MainActivityUtil;
import utils.SysSdk;
import utils.Util;

import view.GameView;
import view.GameViewNative;
import view.GameViewWeb;
import view.PreLoadingView;
import view.PreLoadingViewJJ;
import view.PrivateDialog;
import view.ProtocolView;

public class MainActivity extends Activity {
    /**
     * Tag for the Log.d call that prints the loaded config string in onCreate.
     */
    private static String TAG = "MainActivity";

    /**
     * Message codes for subHandler only. They share numbers with mainHandler's TYPE_ codes, which
     * is harmless because each handler switches on its own codes.
     */
    private static final int SUB_TYPE_SHARE = 1;
    private static final int SUB_TYPE_LOAD_G_VERSION = 2;


    /**
     * Message codes for mainHandler's switch. TYPE_HTTP_REQUEST and TYPE_HTTP_REQUEST_JAVA are the
     * exception: subHandler handles them, so a message must go to the handler whose switch holds
     * its code.
     */
    private static final int TYPE_PRE_LOADING_UPDATE = 1;
    private static final int TYPE_NO_SELECTED = 2;
    private static final int TYPE_GOTO_GAME_VIEW = 3;
    private static final int TYPE_SHOW_VIDEO_AD = 4;
    private static final int TYPE_SET_H5_CFG = 5;
    private static final int TYPE_INIT_PERMISSION_COMPLETE = 6;
    private static final int TYPE_STATISTICS_ADD_UP = 7;
    private static final int TYPE_SHOW_BANNER_AD = 8;
    private static final int TYPE_HIDE_BANNER_AD = 9;
    private static final int TYPE_SHOW_INTERSTITIAL_AD = 10;
    private static final int TYPE_PHONE_VIBRATE = 11;
    private static final int TYPE_CHECK_CAN_GO_APP = 12;
    private static final int TYPE_COPY_TO_CLIPBOARD = 13;
    private static final int TYPE_SET_LOCAL_STORAGE = 14;
    private static final int TYPE_GET_LOCAL_STORAGE = 15;
    private static final int TYPE_REMOVE_LOCAL_STORAGE = 16;
    private static final int TYPE_PAY_BY_H5 = 17;
    private static final int TYPE_SET_SPLASH_CFG = 18;
    private static final int TYPE_LOAD_G_VERSION_COMPLETE = 19;
    private static final int TYPE_SHOW_MORE_GAME = 20;
    /**
     * These codes are public, so code outside this class can post them. TYPE_HTTP_REQUEST_JAVA
     * carries a JSONObject in msg.obj, while TYPE_HTTP_REQUEST carries a JSON string.
     */
    public static final int TYPE_PLAY_MORE_GAME = 21;
    public static final int TYPE_HTTP_REQUEST = 22;
    public static final int TYPE_HTTP_REQUEST_JAVA = 23;
    public static final int TYPE_USER_DO_ACTION = 24;

    /**
     * Created in enterApp. goToGameView reads its minLoadComplete flag, and createGameView raises
     * it above the game view.
     */
    private PreLoadingView preLoadingView;
    public EgretExternalInterface egretExternalInterface;
    public GameView gameView;
    /**
     * Set either by the script's "gameInited" callback or by the version-load step when no
     * gVersionUrl is configured. goToGameView waits until it is true before removing the
     * preloader.
     */
    public boolean gameInited;
    private Gson gson = new Gson();


    public AdsUtil adsUtil;
    /**
     * Stays null until setH5Cfg parses the script's config. The share branch of subHandler reads
     * its shareImgDirUrl field.
     */
    private CfgFromH5Obj cfgFromH5Obj = null;
    public PlatformUtil platformUtil;
    public MainActivityUtil maUtil;

    /**
     * Created with the activity. onCreate stores the activity in its mainActivity field, which
     * onPause and onResume check before forwarding lifecycle calls.
     */
    public SysSdk sysSdk = new SysSdk();
    /**
     * splashView is non-null only while a splash ad layout is attached. removeSplashView clears
     * it, so a second call returns at once.
     */
    public View splashView ;  //开屏广告最外层view
    public FrameLayout mSplashContainer;   //开屏广告实现时包裹容器
    public FrameLayout rootLayout = null;   //运行时的容器

    /**
     * Both banner frames stay null until the first TYPE_SHOW_BANNER_AD message inflates the banner
     * layout.
     */
    public FrameLayout bannerFlTop = null;
    public FrameLayout bannerFlBottom = null;

    /**
     * Static reference set at the start of onCreate. The banner inflation and the ProtocolView
     * screens use it as their context.
     */
    public static MainActivity mainActivity;

    /**
     * Permissions that initPermissions checks and requests. Each entry that is not granted counts
     * as missing.
     */
    private String[] permissions = new String[]{
    };
    /**
     * Request code that onRequestPermissionsResult matches so it only reacts to this activity's
     * own permission request.
     */
    private static final int OPEN_SET_REQUEST_CODE = 100;
    /**
     * Bound to the "sub_thread" looper that enterApp creates, so it is null before enterApp runs.
     * Its work, such as network fetches, runs off the main thread.
     */
    public Handler subHandler;
    /**
     * Built during field initialisation on the main thread, so this looper-less Handler binds to
     * the main looper. Every view change and dialog requested by the script is routed here.
     */
    public Handler mainHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TYPE_PRE_LOADING_UPDATE://加载进度更新


                    break;
                case TYPE_NO_SELECTED://未打开的几个选择按钮

                    break;
                case TYPE_GOTO_GAME_VIEW://从入口界面跳转至游戏界面
                    goToGameView();
                    break;

                case TYPE_SHOW_VIDEO_AD://展示视频广告
                    // msg.obj is the AdDataObj that the show_video_ad callback parsed. That
                    // callback turns an empty string into "{}", so the object is never built from
                    // nothing.
                    adsUtil.showVideoAd((AdDataObj) msg.obj);
                    break;
                case TYPE_SET_H5_CFG://设置H5游戏传入的配置
                    // The raw JSON string from setH5CfgObj is passed on unparsed. setH5Cfg parses
                    // it, stores it and starts the ad SDKs.
                    setH5Cfg((String) msg.obj);

                    break;
                case TYPE_INIT_PERMISSION_COMPLETE://初始化权限完成
                    // The flag must be set before initAdSdks is called, so the SDK setup sees that
                    // permissions are settled. setH5Cfg and checkAndShowSplashAd set the same flag
                    // themselves for their own paths.
                    adsUtil.initPermissionsComplete = true;
                    adsUtil.initAdSdks();
                    break;
                case TYPE_STATISTICS_ADD_UP://统计事件次数
                    try {
                        // Expects a string like {"eventName":"x","contentObj":{...}}. If either
                        // key is missing, getString or getJSONObject throws and the error text is
                        // shown as a toast instead.
                        JSONObject jsonObj = new JSONObject((String) msg.obj);
                        String eventName = jsonObj.getString("eventName");
                        JSONObject contentObj = jsonObj.getJSONObject("contentObj");
                        sysSdk.addUp(eventName, contentObj);
                    } catch (Exception ex) {
                        Toast.makeText(MainActivity.this, ex.toString(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case TYPE_SHOW_BANNER_AD://展示Banner广告
                {
                    // The banner layout is inflated and added over the content only once. Later
                    // shows reuse the bannerFlTop and bannerFlBottom frames found here.
                    if (bannerFlTop == null) {
                        View bannerView = LayoutInflater.from(mainActivity).inflate(R.layout.activity_banner, null);
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        lp.gravity = Gravity.CENTER;
                        addContentView(bannerView, lp);
                        bannerFlTop = findViewById(R.id.bannerFlTop);
                        bannerFlBottom = findViewById(R.id.bannerFlBottom);
                    }

                    // Runs on every show, including the first one, after the frames exist.
                    adsUtil.showBannerAd((AdDataObj) msg.obj);
                    break;
                }
                case TYPE_HIDE_BANNER_AD://隐藏Banner广告
                    adsUtil.hideBannerAd();
                    break;
                case TYPE_SHOW_INTERSTITIAL_AD://展示插屏广告
                    adsUtil.showInterstitialAd((AdDataObj) msg.obj);
                    break;
                case TYPE_PHONE_VIBRATE://手机震动
                    maUtil.vibratePhone((VibrateObj) msg.obj);
                    break;
                case TYPE_CHECK_CAN_GO_APP://检测并打开APP
                {
                    // Chooses one of three paths in order: open the installed app after the user
                    // confirms, else open an installed store app with appShopGoUrl, else download
                    // from downloadUrl. If none of these applies, nothing happens.
                    GoAppData goAppData = (GoAppData) msg.obj;
                    // packName must be non-null and installed. Otherwise control falls through to
                    // the store check and then the download check.
                    if (goAppData.packName != null && maUtil.checkApkExist(goAppData.packName)) {
                        new AlertDialog.Builder(MainActivity.this, R.style.DialogAlertTheme).setTitle("您确定要打开" + goAppData.gameName + "吗？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        maUtil.openApp(goAppData.packName);
                                        //动数据统计
                                        JSONObject jsonObj = new JSONObject();
                                        try {
                                            jsonObj.put("aim", goAppData.packName);
                                            jsonObj.put("name", goAppData.gameName);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Reports the opened app through TYPE_PLAY_MORE_GAME,
                                        // which forwards {"aim":packName,"name":gameName} to the
                                        // script as on_apk_play_more_game. The report is sent only
                                        // after the user taps confirm.
                                        Message playMsg = new Message();
                                        playMsg.what = TYPE_PLAY_MORE_GAME;
                                        playMsg.obj = jsonObj;
                                        mainHandler.sendMessage(playMsg);
                                        //动数据统计 end
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                    } else if (goAppData.appShopPackName != null && maUtil.checkApkExist(goAppData.appShopPackName) && goAppData.appShopGoUrl != null) {
                        // This path needs all three: a non-null store package name, that package
                        // installed, and a non-null store URL. The "aim" reported is the store
                        // URL.
                        maUtil.goAppShop(goAppData.appShopGoUrl);
                        //动数据统计
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("aim", goAppData.appShopGoUrl);
                            jsonObj.put("name", goAppData.gameName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Message playMsg = new Message();
                        playMsg.what = TYPE_PLAY_MORE_GAME;
                        playMsg.obj = jsonObj;
                        mainHandler.sendMessage(playMsg);
                        //动数据统计 end
                    } else {
                        // Last resort: the download runs with install set to true, and the
                        // download URL is the reported "aim". If downloadUrl is null, nothing is
                        // opened and nothing is reported.
                        if (goAppData.downloadUrl != null) {
                            maUtil.downloadByIntent(goAppData.downloadUrl, goAppData.gameName, true);
                            //动数据统计
                            JSONObject jsonObj = new JSONObject();
                            try {
                                jsonObj.put("aim", goAppData.downloadUrl);
                                jsonObj.put("name", goAppData.gameName);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Message playMsg = new Message();
                            playMsg.what = TYPE_PLAY_MORE_GAME;
                            playMsg.obj = jsonObj;
                            mainHandler.sendMessage(playMsg);
                            //动数据统计 end
                        }
                    }
                }
                break;
                case TYPE_COPY_TO_CLIPBOARD:
                {
                    // isSuccess records whether copyToClipboard threw. The same CopyData object is
                    // then serialised back with Gson, so the script gets its own fields plus the
                    // result.
                    CopyData obj = (CopyData) msg.obj;
                    try {
                        maUtil.copyToClipboard(obj);
                        obj.isSuccess = true;
                    } catch (Exception ex) {
                        obj.isSuccess = false;
                    }
                    // on_apk_copy_result is sent whether the copy succeeded or failed.
                    egretExternalInterface.callExternalInterface("on_apk_copy_result", gson.toJson(obj));
                }
                break;
                case TYPE_SET_LOCAL_STORAGE:
                {
                    try {
                        // Expects {"key":...,"value":...}. getString throws if a key is missing,
                        // and the error becomes a toast with nothing stored.
                        String jsonStr = (String) msg.obj;
                        JSONObject tempObj = new JSONObject(jsonStr);
                        String key = tempObj.getString("key");
                        String value = tempObj.getString("value");
                        maUtil.setLocalStorage(key,value);
                    } catch (Exception ex) {
                        Toast.makeText(MainActivity.this, ex.toString(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
                case TYPE_GET_LOCAL_STORAGE:
                {
                    // msg.obj is the bare key string, not JSON. The reply is {"key":k,"value":v}.
                    JSONObject obj = new JSONObject();
                    try {
                        String key = (String) msg.obj;
                        String value = maUtil.getLocalStorage(key);
                        obj.put("key", key);
                        obj.put("value", value);
                    } catch (Exception ex) {
                        Toast.makeText(MainActivity.this, ex.toString(), Toast.LENGTH_LONG).show();
                    } finally {
                        // Because this is in finally, the script always gets
                        // get_local_storage_fromApk, even after an error. In that case the reply
                        // may lack the value or be an empty object.
                        egretExternalInterface.callExternalInterface("get_local_storage_fromApk", obj.toString());
                    }
                }
                break;
                case TYPE_REMOVE_LOCAL_STORAGE:
                {
                    // Removal writes an empty string rather than deleting the entry. The readers
                    // in this class, such as the apkData and splashCfg reads, treat "" the same as
                    // a missing value.
                    String key = (String) msg.obj;
                    String value = "";
                    maUtil.setLocalStorage(key,value);
                }
                break;
                case TYPE_PAY_BY_H5:
                {
                    // obj is null when the pay_by_h5 callback could not parse its string. That
                    // case was already reported there with a toast and is ignored here.
                    JSONObject obj = (JSONObject) msg.obj;
                    if (obj != null) {
                        try {
                            String url = obj.getString("url");
                            maUtil.payByH5(url);
                        } catch (Exception e) {
                            Toast.makeText(MainActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
                case TYPE_SET_SPLASH_CFG:
                {
                    // Stores the script's splash config string. checkAndShowSplashAd reads it on a
                    // later createGameView, so the setting takes effect from the next launch, not
                    // the current one.
                    maUtil.setLocalStorage("splashCfg", (String) msg.obj);
                }
                break;
                case TYPE_LOAD_G_VERSION_COMPLETE:
                    // Posted by subHandler once the version data is settled, so the game view is
                    // always built on the main thread.
                    createGameView();
                break;
                case TYPE_SHOW_MORE_GAME:
                    sysSdk.showMoreGames();
                    break;
                case TYPE_PLAY_MORE_GAME:
                    // msg.obj is the JSONObject built by the open-app branches above. Its toString
                    // becomes the payload, and a null obj sends an empty string.
                    egretExternalInterface.callExternalInterface("on_apk_play_more_game", msg.obj != null ? msg.obj.toString() : "");
                    break;
                case TYPE_USER_DO_ACTION:
                    try {
                        // Expects JSON with a "type" field. The whole object goes to
                        // sysSdk.userDoAction along with the type, and parse errors are only
                        // printed.
                        String jsonStr = (String) msg.obj;
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        String type = jsonObj.getString("type");
                        sysSdk.userDoAction(type, jsonObj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The static reference and sysSdk's back-reference are set before anything else, because
        // later helpers and callbacks reach the activity through them.
        mainActivity = MainActivity.this;
        sysSdk.mainActivity = mainActivity;
        egretExternalInterface = new EgretExternalInterface();
        maUtil = new MainActivityUtil(this, egretExternalInterface);
        adsUtil = new AdsUtil(this, egretExternalInterface);

        // maUtil must exist before this call. An external config string takes precedence, and the
        // bundled assets/config.json is used only when that string is null or empty.
        String configStr = maUtil.getConfigExStr();
        if(configStr == null || configStr.length() == 0) {
            configStr = maUtil.readFileContentInAssets("config.json");
        }
        Log.d(TAG,configStr);
        // Constants.config is filled here. Every later read of Constants.config, starting with
        // yhxyUrl below, depends on this call running first.
        Constants.resetConfig(configStr);
        platformUtil = new PlatformUtil(this, egretExternalInterface);
        // Keeps the screen on and the soft keyboard hidden for the game window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Privacy consent is stored as hasPriAgree inside the "apkData" JSON in local storage. A
        // missing entry, bad JSON or a missing key throws, which leaves hasAgreed false.
        boolean hasAgreed = false;
        try {
            String apkData = maUtil.getLocalStorage("apkData");
            if (apkData == null || apkData.equals("")) {
                apkData = "{}";
            }
            JSONObject apkDataObj = new JSONObject(apkData);
            hasAgreed = apkDataObj.getBoolean("hasPriAgree");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Skips the consent dialog when consent was already given or no yhxyUrl is configured.
        // Permissions are then requested at once through enterApp(true).
        if(hasAgreed || Constants.config.yhxyUrl == null) {
            enterApp(true);
            return;
        }

        // When needPrivateTip is false, the app is entered directly with the permission request.
        // Otherwise nothing proceeds until the user taps a button in the dialog.
        if (maUtil.needPrivateTip()) {  //需要显示隐私弹窗
            // The four listener methods handle reject (confirm exit), agree (save consent and
            // enter), and the two links, which open ProtocolView pages 1 and 2.
            PrivateDialog.getInstace().message("").sure("同意").cancle("拒绝").setOnTipItemClickListener(new PrivateDialog.OnTipItemClickListener() {
                @Override
                public void cancleClick() {
                    // Rejecting only asks for confirmation. Cancelling the confirmation dismisses
                    // the exit prompt.
                    new AlertDialog.Builder(MainActivity.this, R.style.DialogAlertTheme).setTitle("您确定要退出游戏吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int whichButton) {
                                    // finishAffinity closes this activity together with every
                                    // activity below it in the same task.
                                    finishAffinity();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                }

                @Override
                public void sureClick() {
                    try {
                        // Re-reads "apkData" so that the consent flag is merged into whatever keys
                        // are already stored, rather than replacing them.
                        String apkData = maUtil.getLocalStorage("apkData");
                        if (apkData == null || apkData.equals("")) {
                            apkData = "{}";
                        }
                        JSONObject apkDataObj = new JSONObject(apkData);
                        // Persists consent, so the next onCreate finds hasPriAgree true and skips
                        // the dialog.
                        apkDataObj.put("hasPriAgree", true);
                        maUtil.setLocalStorage("apkData", apkDataObj.toString());
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    // false means initPermissions is not called on this path, so
                    // TYPE_INIT_PERMISSION_COMPLETE is not posted from here.
                    enterApp(false);
                }

                @Override
                public void userClick() {
                    new ProtocolView(mainActivity, 1).initView();
                }

                @Override
                public void termsClick() {
                    new ProtocolView(mainActivity, 2).initView();
                }
            }).create(mainActivity);
        }
        else {
            enterApp(true);
        }
    }

    /**
     * Starts the app after consent. It reads the first-launch flag, starts the global SDK and
     * optionally the permission request, builds subHandler, records the first launch, shows the
     * preloader and then begins version loading or builds the game view directly.
     */
    private void enterApp(boolean needInitPermissions) {
        // hasFirstEnter comes from the same "apkData" JSON as the consent flag.
        boolean hasFirstEnter = false;
        JSONObject apkDataObj = new JSONObject();
        try {
            String apkData = maUtil.getLocalStorage("apkData");
            if (apkData == null || apkData.equals("")) {
                apkData = "{}";
            }
            // apkDataObj is assigned before getBoolean runs. If only the key is missing, the
            // parsed object survives, and the later put keeps its other keys such as hasPriAgree.
            apkDataObj = new JSONObject(apkData);
            hasFirstEnter = apkDataObj.getBoolean("hasFirstEnter");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // The application context must be an APPAplication. initSDK runs before any handler work
        // is queued.
        APPAplication app = (APPAplication) getApplicationContext();
        app.initSDK();  //初始化全局的SDK

        // Called with true from the paths that skip the consent dialog, and with false after the
        // user agrees in it.
        if (needInitPermissions) {  //需要初始化权限弹框
            initPermissions();
        }

        //开启HandlerThread
        HandlerThread mHandlerThread = new HandlerThread("sub_thread");
        // The thread's looper backs subHandler, so its messages are handled one at a time, in the
        // order they were sent.
        mHandlerThread.start();
        // Posting to subHandler before this assignment would fail, so script calls that use it
        // (shareToWx, http_request) depend on enterApp having run.
        subHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int type = msg.what;
                switch (type) {
                    case SUB_TYPE_SHARE:
                        // msg.obj is the ShareObj parsed by the shareToWx callback. The image
                        // directory comes from cfgFromH5Obj, which setH5Cfg fills.
                        ShareObj shareObj = (ShareObj)msg.obj;
                        maUtil.shareToWx(cfgFromH5Obj.shareImgDirUrl, shareObj.title, shareObj.desc, shareObj.url, shareObj.shareIconIndex,shareObj.flag);
                        break;
                    case SUB_TYPE_LOAD_G_VERSION:
                    {
                        // Reset to 0 first, so a failed or missing fetch leaves it at 0, and the
                        // URL below then gets a random cache-busting value instead.
                        Constants.resVersion = 0;
                        //获取 resVersion
                        if (Constants.config.getResVersionUrl != null) {
                            // Blocking fetch, which is why this runs on the sub thread. The
                            // response must look like {"data":{"resVersion":n}}, and a parse
                            // failure leaves resVersion at 0.
                            byte[] rvContent = Util.getByteArrayByUrl(Constants.config.getResVersionUrl);
                            if (rvContent != null && rvContent.length > 0) {
                                try {
                                    String rvStr = new String(rvContent);
                                    JSONObject rvJsonObj = new JSONObject(rvStr);
                                    rvJsonObj = rvJsonObj.getJSONObject("data");
                                    Constants.resVersion = rvJsonObj.getInt("resVersion");
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        //开始获取gVersion
                        String gVersionUrl = Constants.config.gVersionUrl;
                        // A null or empty URL skips the fetch and takes the else branch, which
                        // sets gVersion 1, gVersionQa 2 and marks the game as initialised.
                        if (gVersionUrl != null && !gVersionUrl.equals("")) {
                            // Adds a v parameter to avoid cached copies. For example, resVersion 7
                            // turns a URL without a query into ...?v=7 and a URL that has a query
                            // into ...&v=7, while resVersion 0 adds a random number between 0 and
                            // 1 instead.
                            if (!gVersionUrl.contains("?")) {
                                gVersionUrl += ("?v=" + (Constants.resVersion > 0 ? Constants.resVersion : Math.random()));
                            }
                            else {
                                gVersionUrl += ("&v=" + (Constants.resVersion > 0 ? Constants.resVersion : Math.random()));
                            }
                            // First attempt; the loop below retries only while isNetworkConnected
                            // reports a connection.
                            byte[] urlContent = Util.getByteArrayByUrl(gVersionUrl);//尝试获取一次
                            boolean isWifi = maUtil.isNetworkConnected(MainActivity.this);
                            int maxTryCount = 4; //最大尝试次数
                            // The post-decrement test passes for 4, 3, 2 and 1 and fails at 0, so
                            // at most four retries follow the first attempt, five fetches in all.
                            while ((urlContent == null || urlContent.length == 0) && (maxTryCount--) > 0 && isWifi) {
                                urlContent = Util.getByteArrayByUrl(gVersionUrl);
                            }
                            // With no content after the retries, a dialog is shown and the method
                            // returns, so TYPE_LOAD_G_VERSION_COMPLETE is not sent and the game
                            // view is not built.
                            if (urlContent == null || urlContent.length == 0)//存在网络异常
                            {
                                String tip = "";
                                if (!isWifi) {
                                    tip += "无法连接网络，请检查网络是否正常！";
                                }
                                else {
                                    tip += "网络错误，请切换网络(WIFI/4G)试试或联系客服(QQ:10000000)！";
                                }
                                // Confirming reposts SUB_TYPE_LOAD_G_VERSION, which repeats the
                                // whole step, including the resVersion fetch, until a fetch
                                // succeeds.
                                AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this, R.style.DialogAlertTheme).setTitle(tip).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Message msg = new Message();
                                        msg.what = SUB_TYPE_LOAD_G_VERSION;
                                        subHandler.sendMessage(msg);
                                    }
                                }).show();
                                // The dialog cannot be dismissed with the back key or by touching
                                // outside it, so the confirm button is the only way forward.
                                alertDialog.setCancelable(false);
                                alertDialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        // Consumes the search key so it cannot act while the
                                        // dialog is up. Every other key is passed on.
                                        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                                            return true;
                                        } else {
                                            return false;
                                        }
                                    }
                                });
                                // Leaves the switch early, skipping the completion message at the
                                // end of this case.
                                return;
                            }
                            else {
                                try {
                                    // The response must be JSON with an integer "gVersion".
                                    JSONObject gvObj = new JSONObject(new String(urlContent));
                                    Constants.gVersion = gvObj.getInt("gVersion");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // If the response cannot be parsed, the values fall back to
                                    // gVersion 2 and gVersionQa 1, the same values enterApp uses
                                    // when no gVersionUrl is configured.
                                    Constants.gVersion = 2;
                                    Constants.config.gVersionQa = 1;
                                }
                            }
                        } else {
                            // Reached only when the URL is empty here. gameInited is set because
                            // the script's gameInited callback is not awaited on this path.
                            Constants.gVersion = 1;
                            Constants.config.gVersionQa = 2;
                            gameInited = true;
                        }
                        // The completion is handed to mainHandler, because createGameView touches
                        // views and must run on the main thread.
                        Message completeMsg = new Message();
                        completeMsg.what = TYPE_LOAD_G_VERSION_COMPLETE;
                        mainHandler.sendMessage(completeMsg);
                    }
                        break;
                    case TYPE_HTTP_REQUEST:
                    {
                        try {
                            // Expects {"url","method","data":{...},"requestId":n}. A missing key
                            // throws, which leads to the catch block below.
                            JSONObject reqObj = new JSONObject((String) msg.obj);
                            String url = reqObj.getString("url");
                            String method = reqObj.getString("method");
                            JSONObject data = reqObj.getJSONObject("data");
                            int requestId = reqObj.getInt("requestId");
                            JSONObject sendObj = new JSONObject();
                            sendObj.put("url", url);
                            sendObj.put("method", method);
                            sendObj.put("requestId", requestId);

                            // The blocking request runs on the sub thread. The reply echoes url,
                            // method and requestId, so the script can match it to its call, and
                            // puts the result string under "data".
                            String result = Util.getResultForHttp(url, method, data);
                            sendObj.put("data", result);
                            // A null result means the request failed. "err" is added alongside the
                            // missing data.
                            if (result == null) {
                                sendObj.put("err", "网络异常或请求失败！");
                            }
                            egretExternalInterface.callExternalInterface("http_request", sendObj.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On an exception, the http_request reply holds only "err", with no
                            // requestId.
                            try {
                                JSONObject sendObj = new JSONObject();
                                sendObj.put("err", e.toString());
                                egretExternalInterface.callExternalInterface("http_request", sendObj.toString());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    break;
                    case TYPE_HTTP_REQUEST_JAVA:
                    {
                        try {
                            // msg.obj must already be a JSONObject. The response is discarded, so
                            // this path is fire-and-forget.
                            JSONObject reqObj = (JSONObject) msg.obj;
                            String url = reqObj.getString("url");
                            String method = reqObj.getString("method");
                            JSONObject data = reqObj.getJSONObject("data");
                            Util.getResultForHttp(url, method, data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
            }
        };
        // Receives the stored value from before this launch, because the flag is written only
        // after this call.
        sysSdk.initAdActionSdk(hasFirstEnter);  //初始化动作sdk

        // Marks the first launch in "apkData". If the stored JSON could not be parsed, apkDataObj
        // is the empty object created above, and it replaces the stored value.
        if (!hasFirstEnter) {
            try {
                apkDataObj.put("hasFirstEnter", true);
                maUtil.setLocalStorage("apkData", apkDataObj.toString());
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        if(Constants.config.preLoadingType == PreLoadingView.TYPE_JJ_GAME)
        {
            preLoadingView = new PreLoadingViewJJ(this);
        }
        else {
            preLoadingView = new PreLoadingViewJJ(this);
        }
        // The preloader is built before version loading starts, so it is on screen while the sub
        // thread fetches.
        preLoadingView.initView(Constants.config.isShowJkg, Constants.config.ageStr, Constants.config.bhStr, Constants.config.ageIcon);
        // Only a null URL skips the sub thread. An empty URL still goes through
        // SUB_TYPE_LOAD_G_VERSION and ends in its else branch.
        if (Constants.config.gVersionUrl != null) {
            Message msg = new Message();
            msg.what = SUB_TYPE_LOAD_G_VERSION;
            subHandler.sendMessage(msg);
        } else {
            // No version URL: the defaults are set and the game view is built right away on the
            // main thread.
            Constants.gVersion = 2;
            Constants.config.gVersionQa = 1;
            createGameView();
        }
    }

    /**
     * Builds the game view chosen by Constants.config.gameViewType. If a native view's initView
     * returns false, a web view is built instead. Then the preloader is raised above the game view
     * and the splash ad is shown when configured.
     */
    private void  createGameView() {
        if (Constants.config.gameViewType == GameView.TYPE_NATIVE) {
            gameView = new GameViewNative(this);
            if (!gameView.initView()) {
                gameView = new GameViewWeb(this);
                gameView.initView();
            }
        }
        else if (Constants.config.gameViewType == GameView.TYPE_WEB) {
            gameView = new GameViewWeb(this);
            if (!gameView.initView()) {
                gameView = new GameViewWeb(this);
                gameView.initView();
            }
        }
        else {
            gameView = new GameViewWeb(this);
            gameView.initView();
        }
        // The preloader is raised after the game view is attached, so it covers the game until
        // goToGameView removes it.
        preLoadingView.setToTopView();
        // When no splash ad is shown, removeSplashView runs anyway; it returns at once if no
        // splash layout was added.
        if (!checkAndShowSplashAd()) {
            removeSplashView();
        }
    }


    /**
     * Requests the permissions when any is missing. Otherwise it posts
     * TYPE_INIT_PERMISSION_COMPLETE at once, and that message starts the ad SDKs.
     */
    private void initPermissions() {
        if (lacksPermission(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, OPEN_SET_REQUEST_CODE);
        } else {
            Message msg = new Message();
            msg.what = TYPE_INIT_PERMISSION_COMPLETE;
            mainHandler.sendMessage(msg);
        }
    }

    /**
     * Returns true as soon as one permission is not granted. An empty array returns false.
     */
    public boolean lacksPermission(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Completes the permission step only when every result is granted. A single denial means
     * TYPE_INIT_PERMISSION_COMPLETE is not posted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == OPEN_SET_REQUEST_CODE) {
            boolean flag = true;
            // An empty grantResults array leaves flag true, so that case is also treated as
            // complete.
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        flag = false;
                        break;
                    }
                }
            }
            if (flag) {
                Message msg = new Message();
                msg.what = TYPE_INIT_PERMISSION_COMPLETE;
                mainHandler.sendMessage(msg);
            }
        }
    }


    /**
     * Sends {"eventName":...,"eventObj":...} to the script as send_stat_event. JSON errors are
     * only printed.
     */
    public void sendStatEvent(String eventName, JSONObject eventObj) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("eventName", eventName);
            jsonObj.put("eventObj", eventObj);
            egretExternalInterface.callExternalInterface("send_stat_event", jsonObj.toString());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Registers every script-callable function by name. Functions that touch views go through
     * mainHandler, network-bound ones through subHandler, and the rest call helpers directly
     * inside their callback.
     */
    public void setExternalInterfaces() {
        // When the error message is non-empty, the game view is initialised again. A payload that
        // cannot be parsed or lacks "error" is ignored.
        egretExternalInterface.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String s) {
                Log.d("Egret_Launcher", s);
                try {
                    JSONObject jsonObj = new JSONObject(s);
                    String error = jsonObj.getString("error");
                    if (error != null && !error.equals("")) {
                        gameView.initView();
                    }
                }
                catch(JSONException ex)
                {

                }
            }
        });

        egretExternalInterface.setExternalInterface("@onState", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String s) {

            }
        });

        // Runs when the script creates the game: it sends channel data, starts the platform login,
        // then sends device and app info as setApkInfo.
        egretExternalInterface.setExternalInterface("game_create", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String s) {
                Log.d("Egret_Launcher", s);
                JSONObject jsonObj = new JSONObject();
                try {
                    // HumeSDK.getChannel is consulted only when ttSubChannels has entries.
                    // Otherwise getMjGameIndex receives null.
                    int mjGameIndex = Constants.getMjGameIndex((Constants.config.ttSubChannels != null && Constants.config.ttSubChannels.length > 0) ? HumeSDK.getChannel(MainActivity.this) : null);
                    jsonObj.put("channelId", Constants.config.channelId);
                    jsonObj.put("resVersion", Constants.resVersion);
                    jsonObj.put("mjGameIndex", mjGameIndex);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                // set_channel_id is sent even if building the object threw, in which case it may
                // be missing fields.
                egretExternalInterface.callExternalInterface("set_channel_id", jsonObj.toString());
                // The login result is read later, when the script calls on_get_apk_login_data and
                // platformUtil.loginData is no longer null.
                platformUtil.login();

                //传递apk版本信息
                ApkInfo apkInfo = new ApkInfo();
                try {
                    apkInfo.curApkVersion = maUtil.getVersionCode();
                    apkInfo.apkVersionName = maUtil.getVersionName();
                    apkInfo.x5Version = QbSdk.getTbsVersion(MainActivity.this);
                    apkInfo.langAndCountry = maUtil.getLanguageAndCountry();
                    apkInfo.deviceType = maUtil.getDeviceBrand() + "-" + maUtil.getSystemModel();
                    apkInfo.osVersion = maUtil.getSystemVersion();
                    apkInfo.anid = maUtil.getAndroidId();
                    apkInfo.packageName = getPackageName();
                } catch(Exception ex){

                }
                egretExternalInterface.callExternalInterface("setApkInfo", gson.toJson(apkInfo));
            }
        });

        // Marks the game as ready and asks mainHandler to switch to the game. goToGameView still
        // waits for the preloader's minimum load time.
        egretExternalInterface.setExternalInterface("gameInited", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String s) {
                Log.d("Egret_Launcher", s);

                gameInited = true;
                Message msg = new Message();
                msg.what = TYPE_GOTO_GAME_VIEW;
                mainHandler.sendMessage(msg);
            }
        });

        // Sharing goes to subHandler, so maUtil.shareToWx runs on the sub thread.
        egretExternalInterface.setExternalInterface("shareToWx", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String s) {
                Log.d("Egret_Launcher", s);
                Message msg = new Message();
                msg.what = SUB_TYPE_SHARE;
                // Gson maps the script's JSON onto ShareObj by field name: title, desc, url,
                // shareIconIndex and flag.
                msg.obj = gson.fromJson(s, ShareObj.class);
                subHandler.sendMessage(msg);
            }
        });

        // The payload string is passed to maUtil.joinQQGroup unchanged.
        egretExternalInterface.setExternalInterface("add_qq_group", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String s) {
                Log.d("Egret_Launcher", s);
                maUtil.joinQQGroup(s);
            }
        });

        // Accepts either a bare URL or JSON with url and packname.
        egretExternalInterface.setExternalInterface("openUrlByBrowser", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String s) {
                Log.d("Egret_Launcher", s);
                // A leading "{" selects the JSON form. Any other first character treats the whole
                // string as the URL, with a null package name.
                if (s.substring(0, 1).equals("{")) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        String url = jsonObject.getString("url");
                        String packname = jsonObject.getString("packname");
                        maUtil.openUrlByBrowser(url, packname);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
                else {
                    maUtil.openUrlByBrowser(s, null);
                }
            }
        });

        // Expects url, fileName and a boolean isInstall. A missing key throws, so nothing is
        // downloaded.
        egretExternalInterface.setExternalInterface("downloadByIntent", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String s) {
                Log.d("Egret_Launcher", s);
                try
                {
                    JSONObject obj = new JSONObject(s);
                    String url = obj.getString("url");
                    String fileName = obj.getString("fileName");
                    boolean isInstall = obj.getBoolean("isInstall");
                    maUtil.downloadByIntent(url, fileName, isInstall);
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });

        egretExternalInterface.setExternalInterface("downloadFile", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String s) {
                Log.d("Egret_Launcher", s);
                try
                {
                    JSONObject obj = new JSONObject(s);
                    String url = obj.getString("url");
                    String phoneDir = obj.getString("phoneDir");
                    String fileName = obj.getString("fileName");
                    String finishTip = obj.getString("finishTip");
                    maUtil.downloadFile(url, phoneDir, fileName, finishTip);
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });

        // Expects url and backTip. backTip is kept in maUtil and decides whether onBackPressed
        // asks before closing this web view.
        egretExternalInterface.setExternalInterface("openUrlByWebView", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String s) {
                Log.d("Egret_Launcher", s);
                String url = null;
                String backTip = null;
                try
                {
                    JSONObject obj = new JSONObject(s);
                    url = obj.getString("url");
                    backTip = obj.getString("backTip");
                }
                catch(Exception ex)
                {
                    Toast.makeText(MainActivity.this, ex.toString(), Toast.LENGTH_LONG).show();
                }
                // Called even after a parse error, in which case url or backTip may still be null.
                maUtil.openUrlByWebView(url, backTip);
            }
        });

        // An empty payload becomes "{}", so Gson builds a VibrateObj with default field values
        // instead of failing.
        egretExternalInterface.setExternalInterface("phone_vibrate", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String s) {
                Log.d("Egret_Launcher", s);
                Message msg = new Message();
                msg.what = TYPE_PHONE_VIBRATE;
                if (s == null || s.equals("")) {
                    s = "{}";
                }
                msg.obj = gson.fromJson(s, VibrateObj.class);
                mainHandler.sendMessage(msg);
            }
        });

        // The three ad-display calls share one pattern: an empty payload becomes "{}", the payload
        // is parsed into AdDataObj, and the object is posted to mainHandler.
        egretExternalInterface.setExternalInterface("show_video_ad", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String s) {
                Log.d("Egret_Launcher", s);
                Message msg = new Message();
                msg.what = TYPE_SHOW_VIDEO_AD;
                if (s == null || s.equals("")) {
                    s = "{}";
                }
                msg.obj = gson.fromJson(s, AdDataObj.class);
                mainHandler.sendMessage(msg);
            }
        });

        egretExternalInterface.setExternalInterface("show_banner_ad", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String s) {
                Log.d("Egret_Launcher", s);
                Message msg = new Message();
                msg.what = TYPE_SHOW_BANNER_AD;
                if (s == null || s.equals("")) {
                    s = "{}";
                }
                msg.obj = gson.fromJson(s, AdDataObj.class);
                mainHandler.sendMessage(msg);
            }
        });

        egretExternalInterface.setExternalInterface("hide_banner_ad", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String s) {
                Log.d("Egret_Launcher", s);
                Message msg = new Message();
                msg.what = TYPE_HIDE_BANNER_AD;
                mainHandler.sendMessage(msg);
            }
        });

        egretExternalInterface.setExternalInterface("show_interstitial_ad", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String s) {
                Log.d("Egret_Launcher", s);
                Message msg = new Message();
                msg.what = TYPE_SHOW_INTERSTITIAL_AD;
                if (s == null || s.equals("")) {
                    s = "{}";
                }
                msg.obj = gson.fromJson(s, AdDataObj.class);
                mainHandler.sendMessage(msg);
            }
        });

        // The raw string is forwarded; parsing and storage happen in setH5Cfg on the main thread.
        egretExternalInterface.setExternalInterface("setH5CfgObj", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String s) {
                Log.d("Egret_Launcher", s);
                Message msg = new Message();
                msg.what = TYPE_SET_H5_CFG;
                msg.obj = s;
                mainHandler.sendMessage(msg);
            }
        });

        // The string is parsed on the main thread by the TYPE_STATISTICS_ADD_UP case.
        egretExternalInterface.setExternalInterface("statisticsAddUp", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String s) {
                Log.d("Egret_Launcher", s);
                Message msg = new Message();
                msg.what = TYPE_STATISTICS_ADD_UP;
                msg.obj = s;
                mainHandler.sendMessage(msg);
            }
        });

        egretExternalInterface.setExternalInterface("show_more_games", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String s) {
                Log.d("Egret_Launcher", s);
                Message msg = new Message();
                msg.what = TYPE_SHOW_MORE_GAME;
                msg.obj = s;
                mainHandler.sendMessage(msg);
            }
        });

        // The payload must be a decimal integer. Integer.parseInt throws on anything else, and the
        // exception is not caught here.
        egretExternalInterface.setExternalInterface("setChannelId", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String s) {
                Log.d("Egret_Launcher", s);
                // Runs directly on the calling thread, without going through a handler.
                sysSdk.setChannelId(Integer.parseInt(s));
            }
        });

        // An empty payload becomes "{}", which leaves every GoAppData field null, so the
        // TYPE_CHECK_CAN_GO_APP case takes no action.
        egretExternalInterface.setExternalInterface("check_can_go_app", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String s) {
                Log.d("Egret_Launcher", s);
                Message msg = new Message();
                msg.what = TYPE_CHECK_CAN_GO_APP;
                if (s == null || s.equals("")) {
                    s = "{}";
                }
                msg.obj = gson.fromJson(s, GoAppData.class);
                mainHandler.sendMessage(msg);
            }
        });

        // The parsed CopyData travels through mainHandler and comes back to the script with
        // isSuccess set.
        egretExternalInterface.setExternalInterface("copy_to_clipboard", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String s) {
                Log.d("Egret_Launcher", s);
                Message msg = new Message();
                msg.what = TYPE_COPY_TO_CLIPBOARD;
                if (s == null || s.equals("")) {
                    s = "{}";
                }
                msg.obj = gson.fromJson(s, CopyData.class);
                mainHandler.sendMessage(msg);
            }
        });

        // The JSON string is parsed in the TYPE_SET_LOCAL_STORAGE case, not here.
        egretExternalInterface.setExternalInterface("set_local_storage", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String s) {
                Message msg = new Message();
                msg.what = TYPE_SET_LOCAL_STORAGE;
                msg.obj = s;
                mainHandler.sendMessage(msg);
            }
        });

        // The payload is the key itself. The value comes back asynchronously as
        // get_local_storage_fromApk.
        egretExternalInterface.setExternalInterface("get_local_storage", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String s) {
                Log.d("Egret_Launcher", s);
                Message msg = new Message();
                msg.what = TYPE_GET_LOCAL_STORAGE;
                msg.obj = s;
                mainHandler.sendMessage(msg);
            }
        });

        egretExternalInterface.setExternalInterface("remove_local_storage", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String s) {
                Log.d("Egret_Launcher", s);
                Message msg = new Message();
                msg.what = TYPE_REMOVE_LOCAL_STORAGE;
                msg.obj = s;
                mainHandler.sendMessage(msg);
            }
        });

        // A parse failure shows a toast but still posts the message, with a null obj that the
        // handler ignores.
        egretExternalInterface.setExternalInterface("pay_by_h5", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String s) {
                Log.d("Egret_Launcher", s);
                Message msg = new Message();
                msg.what = TYPE_PAY_BY_H5;
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(s);
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                }
                msg.obj = jsonObj;
                mainHandler.sendMessage(msg);
            }
        });

        // An empty or null payload is dropped, so an existing stored splash config cannot be
        // cleared through this call.
        egretExternalInterface.setExternalInterface("set_splash_cfg", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String s) {
                Log.d("Egret_Launcher", s);
                if (s != null && !s.equals("")) {
                    Message msg = new Message();
                    msg.what = TYPE_SET_SPLASH_CFG;
                    msg.obj = s;
                    mainHandler.sendMessage(msg);
                }
            }
        });

        // Replies with on_apk_login only after the platform login has produced loginData. A call
        // made before that gets no reply.
        egretExternalInterface.setExternalInterface("on_get_apk_login_data", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String s) {
                PlatformLoginData loginData = platformUtil.loginData;
                // No reply is sent here; the script has to call again later.
                if (loginData == null) {
                    return;
                }
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("loginData", loginData.loginData);
                    if (loginData.userData != null) {
                        jsonObj.put("userData", loginData.userData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                egretExternalInterface.callExternalInterface("on_apk_login", jsonObj.toString());
            }
        });

        // Empty payloads are dropped. Others run on the sub thread, and the reply arrives through
        // callExternalInterface("http_request", ...).
        egretExternalInterface.setExternalInterface("http_request", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String s) {
                Log.d("Egret_Launcher", s);
                if (s != null && !s.equals("")) {
                    Message msg = new Message();
                    msg.what = TYPE_HTTP_REQUEST;
                    msg.obj = s;
                    subHandler.sendMessage(msg);
                }
            }
        });

        // Empty payloads are dropped. Others are parsed on the main thread in the
        // TYPE_USER_DO_ACTION case.
        egretExternalInterface.setExternalInterface("user_do_action", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String s) {
                Log.d("Egret_Launcher", s);
                if (s != null && !s.equals("")) {
                    Message msg = new Message();
                    msg.what = TYPE_USER_DO_ACTION;
                    msg.obj = s;
                    mainHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Removes the preloader only once both the minimum load time has passed and the game reports
     * it is initialised. If either is pending, the call does nothing, so it must be called again
     * once the other condition becomes true.
     */
    public void goToGameView() {
        if (!preLoadingView.minLoadComplete) {
            return;
        }
        if (!gameInited) {
            return;
        }
        // Even when both conditions hold, the preloader decides through canRemove whether it can
        // go. START_APP is reported either way.
        if (preLoadingView.canRemove()) {
            preLoadingView.removeView();
        }
        sysSdk.userDoAction(AdActionType.START_APP, null);
    }

    /**
     * Back is handled in priority order: an open payment web view asks whether to abandon payment,
     * an open other web view is closed (asking first when backTip is set), and otherwise the user
     * is asked to confirm exiting.
     */
    @Override
    public void onBackPressed() {
        // Confirming calls quitPay only if payWebView is still set when the button is tapped.
        if (maUtil.payWebView != null) {
            new AlertDialog.Builder(MainActivity.this, R.style.DialogAlertTheme).setTitle("您确定要放弃支付吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int whichButton) {
                            if (maUtil.payWebView != null) {
                                maUtil.payWebView.quitPay();
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        }
        else if (maUtil.otherWebView != null) {
            // The confirmation is shown only when the backTip given in openUrlByWebView is
            // non-empty. Otherwise the view closes at once.
            if (maUtil.otherWebViewBackTip != null && !maUtil.otherWebViewBackTip.equals("")) {
                new AlertDialog.Builder(MainActivity.this, R.style.DialogAlertTheme).setTitle("您确定要返回游戏吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int whichButton) {
                                maUtil.removeOtherWebView();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
            else {
                maUtil.removeOtherWebView();
            }
        }
        else {
            // Exiting tells the script through on_app_exit, shuts down ads, then calls
            // platformUtil.exitGame 300 ms later on the main thread.
            new AlertDialog.Builder(MainActivity.this, R.style.DialogAlertTheme).setTitle("您确定要退出游戏吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int whichButton) {
                            egretExternalInterface.callExternalInterface("on_app_exit", "");
                            adsUtil.exit();
                            (new Handler()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    platformUtil.exitGame();
                                }
                            }, 300);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        }
    }

    /**
     * Parses the script's config, keeps it for later launches, publishes extraHeadersUrl,
     * initialises the API and the ad SDKs, and after 5 seconds may preload a video ad. Null or
     * empty input is ignored.
     */
    public void setH5Cfg(String s)
    {
        if (s != null && !s.equals("")) {
            try {
                // If parsing throws, cfgFromH5Obj keeps its previous value. The null check below
                // then stops here only when no config has ever been set.
                cfgFromH5Obj = gson.fromJson(s, CfgFromH5Obj.class);
                Constants.extraHeadersUrl = cfgFromH5Obj.extraHeadersUrl;
                // The raw string is saved so checkAndShowSplashAd can rebuild the config on a
                // later launch, before the script sends it again.
                maUtil.setLocalStorage("cfgFromH5Obj", s);
            } catch (Exception ex) {
                Toast.makeText(MainActivity.this, ex.toString(), Toast.LENGTH_LONG).show();
            }
            // Reached after a parse failure on the first call, or when Gson returns null, and
            // nothing else is initialised.
            if (cfgFromH5Obj == null) {
                return;
            }

            if (cfgFromH5Obj.wxAppId != null && !cfgFromH5Obj.wxAppId.equals("")) {
                maUtil.initWxApi(cfgFromH5Obj.wxAppId);  //初始化微信接口 使用传入的appId
            }
            // adsUtil needs the config before initAdSdks runs.
            adsUtil.cfgFromH5Obj = cfgFromH5Obj;
            adsUtil.initAdSdks();
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // After 5000 ms, when Wi-Fi is not connected and preLoadVideoAd is set,
                        // the permission flag is forced on and a video preload is checked.
                        if (!maUtil.isWifiConnected(MainActivity.this)) {
                            if (cfgFromH5Obj.preLoadVideoAd) {
                                adsUtil.initPermissionsComplete = true;
                                adsUtil.initAdSdks();
                                adsUtil.checkPreloadVideo();
                            }
                        }
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }, 5 * 1000);
        }
    }

    //展示开屏图片，返回true。否则返回false
    public boolean  checkAndShowSplashAd() {
        //判断是否展示广告
        String splashCfg = maUtil.getLocalStorage("splashCfg");
        // splashCfg is written by set_splash_cfg. With no stored value, no splash ad is shown.
        if (splashCfg == null || splashCfg.equals("")) {
            return false;
        }
        int needShowSplashAd = 0;
        try {
            JSONObject splashCfgObj = new JSONObject(splashCfg);
            // A stored value such as {"needShowSplashAd":1} leads on to the ad. A missing key or
            // bad JSON throws, shows a toast and leaves the value at 0.
            needShowSplashAd = splashCfgObj.getInt("needShowSplashAd");
        }
        catch (Exception ex) {
            Toast.makeText(MainActivity.this, ex.toString(), Toast.LENGTH_LONG).show();
        }
        // Zero or negative means no splash ad, so createGameView calls removeSplashView.
        if (needShowSplashAd <= 0) {
            return false;
        }

        //展示开屏图片
        splashView = LayoutInflater.from(this).inflate(R.layout.activity_splash, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        // The splash layout is added above the existing content, and splash_container is looked up
        // from it for the ad to fill.
        addContentView(splashView, lp);
        mSplashContainer = findViewById(R.id.splash_container);
        // Uses the config saved by an earlier setH5Cfg call, because the script has not sent one
        // yet at this point.
        String cfgFromH5ObjStr = maUtil.getLocalStorage("cfgFromH5Obj");
        adsUtil.cfgFromH5Obj = gson.fromJson(cfgFromH5ObjStr, CfgFromH5Obj.class);
        adsUtil.initPermissionsComplete = true;
        adsUtil.initAdSdks();
        // The permission flag is forced on so initAdSdks proceeds. The method returns whatever
        // showSplashAd reports.
        return adsUtil.showSplashAd(new AdDataObj());
    }

    /**
     * Detaches the splash layout once; later calls return at once because splashView is cleared at
     * the end.
     */
    public void removeSplashView() {
        if (splashView == null) {
            return;
        }
        try {
            //当界面不存在时，会报错。
            splashView.setVisibility(View.INVISIBLE);
            ((ViewGroup)splashView.getParent()).removeView(splashView);
        }
        catch (Exception ex) {
            // If detaching throws, for example when the view has no parent, the view is moved
            // off-screen instead so it no longer covers the game.
            splashView.setX(10000);
        }
        // Cleared in both cases, so a later checkAndShowSplashAd can attach a fresh layout.
        splashView = null;
    }

    /**
     * Gson target for check_can_go_app. Fields the script leaves out stay null, and the
     * TYPE_CHECK_CAN_GO_APP branches test each one for null before use.
     */
    private class GoAppData {
        String gameName = null;
        String packName = null;
        String downloadUrl = null;
        String appShopPackName = null;
        String appShopGoUrl = null;
    }

    /**
     * Gson target for shareToWx. Fields are matched by name, and missing numbers default to 0.
     */
    private class ShareObj {
        String title;
        String desc;
        String url;
        int shareIconIndex;
        int flag;
    }

    /**
     * Serialised with Gson and sent to the script as setApkInfo. Fields the game_create callback
     * does not set are sent with their default values.
     */
    private class ApkInfo{
        long curApkVersion;
        String apkVersionName;
        int x5Version;
        String langAndCountry;
        String deviceType;
        String osVersion;
        String anid;
        String oaid;
        String packageName;
    }

    /**
     * Both objects are checked first: gameView is null until createGameView runs, and sysSdk is
     * forwarded the call only once its mainActivity is set.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (gameView != null) {
            gameView.pause();
        }
        if (sysSdk !=null && sysSdk.mainActivity != null) {
            sysSdk.pause();
        }

    }

    /**
     * Mirrors onPause, resuming the game view and sysSdk under the same null checks.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (gameView != null) {
            gameView.resume();
        }
        if (sysSdk !=null && sysSdk.mainActivity != null) {
            sysSdk.resume();
        }
    }
}
