/*
 * Forwards game events to several ad-attribution SDKs and a TapTap reporting endpoint, each turned
 * on separately by a pair of non-null values in Constants.config. initAdActionSdk must run first,
 * after the caller has assigned mainActivity, since the empty constructor leaves it null and the
 * SDKs use it as their context. userDoAction then maps an action name onto each enabled SDK's own
 * call. TapTap reports are not sent directly: a JSON request holding url, method and data is
 * posted as TYPE_HTTP_REQUEST_JAVA to the static MainActivity.mainActivity's subHandler, which
 * performs the HTTP call. pause and resume pass lifecycle events to the SDKs that track them.
 */
package utils;

import android.os.Message;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

import main.MainActivity;

import org.json.JSONObject;

public class SysSdk {
    private static String TAG = "SysSdk";
    public int channelId; // 渠道号，由外部传入
    /**
     * Must be assigned by the caller after construction; initAdActionSdk, pause, resume and
     * showMoreGames all read it.
     */
    public MainActivity mainActivity;

    public SysSdk() {}

    // 给sdk赋值渠道号
    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    // 初始化广告回流sdk
    // skipTaptap 为true时跳过taptap广告监测
    public void initAdActionSdk(boolean skipTaptap) {
        // Each SDK block tests its own config values, so any combination of SDKs can be active at
        // once.
        if (Constants.config.gdtUserActionSetId != null && Constants.config.gdtAppSecretKey != null) {
            // 广点通sdk
            GDTAction.init(mainActivity, Constants.config.gdtUserActionSetId, Constants.config.gdtAppSecretKey);
        }
        if (Constants.config.ttAdAppId != null && Constants.config.ttAdChannelId != null) {
            // 字节跳动广告sdk
            InitConfig config = new InitConfig(Constants.config.ttAdAppId, Constants.config.ttAdChannelId);
            config.setUriConfig(0);
            config.setImeiEnable(false); //是否授权获取IMEI
            config.setAutoTrackEnabled(true); //是否开启自动曝光
            config.setLogEnable(false); //是否开启应用打印日志
            config.setEnablePlay(true);
            AppLog.setEncryptAndCompress(true);
            AppLog.init(mainActivity, config);
        }
        // Only the app id and name are required; the channel id is passed through even when null.
        if (Constants.config.ksAdAppId != null && Constants.config.ksAdAppName != null) {
            // 快手广告sdk
            TurboAgent.init(TurboConfig.TurboConfigBuilder.create(mainActivity)
                    .setAppId(Constants.config.ksAdAppId)
                    .setAppName(Constants.config.ksAdAppName)
                    .setAppChannel(Constants.config.ksAdChannelId)
                    .build());
        }

        // taptap广告监测
        if (Constants.config.taptapAdUrl != null && Constants.config.taptapGameId > 0 && !skipTaptap) {
            try {
                // Device details come from the static activity instance rather than the
                // mainActivity field; if it is not set, the resulting NullPointerException is
                // caught below.
                MainActivity instance = MainActivity.mainActivity;
                MainActivityUtil maUtil = instance.maUtil;
                JSONObject params = new JSONObject();
                params.put("from", "jj");
                params.put("taptapGameId", Constants.config.taptapGameId);
                params.put("androidId", maUtil.getAndroidId());
                // The deviceBrand field is filled with the manufacturer, not with Build.BRAND.
                params.put("deviceBrand", maUtil.getDeviceManufacturer());
                params.put("deviceModel", maUtil.getSystemModel());
                params.put("osVersion", maUtil.getSystemVersion());

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("url", Constants.config.taptapAdUrl);
                jsonObject.put("method", "GET");
                jsonObject.put("data", params);

                Message message = new Message();
                message.what = MainActivity.TYPE_HTTP_REQUEST_JAVA;
                message.obj = jsonObject;
                // The request is only queued here; it runs on the handler's thread, and its
                // outcome never comes back to this method.
                instance.subHandler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 触发广告sdk信息回传
    public void userDoAction(String actionName, JSONObject jsonParam) {
        if (Constants.config.gdtUserActionSetId != null && Constants.config.gdtAppSecretKey != null) {
            // actionName is compared with equals, so a null name throws NullPointerException
            // before any SDK is called.
            if (actionName.equals(AdActionType.START_APP)) {
                // 进入游戏调用
                GDTAction.logAction("START_APP");
            } else if (actionName.equals(AdActionType.REGISTER)) {
                // A missing JSON key throws JSONException, which is caught per call, so one failed
                // report does not stop the next SDK block from running.
                try {
                    // 把登录、注册模式作为注解，例如account
                    ActionUtils.onRegister(jsonParam.getString("registType"), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (actionName.equals(AdActionType.PURCHASE)){
                try {
                    // 默认只计算人民币金额
                    ActionUtils.onPurchase(jsonParam.getString("rechargeType"), jsonParam.getString("goodsName"),
                            "" + jsonParam.getInt("rechargeId"), 1, jsonParam.getString("payType"), "CNY",
                            jsonParam.getInt("payMoney"), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (Constants.config.ttAdAppId != null && Constants.config.ttAdChannelId != null ) {
            if (actionName.equals(AdActionType.START_APP)) {
                // START_APP不回传
            } else if (actionName.equals(AdActionType.REGISTER)) {
                try {
                    GameReportHelper.onEventRegister(jsonParam.getString("registType"), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (actionName.equals(AdActionType.PURCHASE)){
                try {
                    // 默认只计算人民币金额
                    GameReportHelper.onEventPurchase(jsonParam.getString("rechargeType"), jsonParam.getString("goodsName"),
                            "" + jsonParam.getInt("rechargeId"), 1, jsonParam.getString("payType"), "CNY", true,
                            jsonParam.getInt("payMoney"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (actionName.equals(AdActionType.KEY_ACTION)) {
                // 青少年模式特定行为点，为防沉迷
                AppLog.onEventV3("game_addiction");
            } else if (actionName.equals(AdActionType.CUSTOM_ACTION)) {
                try {
                    AppLog.onEventV3(jsonParam.getString("cusActionType"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (Constants.config.ksAdAppId != null && Constants.config.ksAdAppName != null) {
            if (actionName.equals(AdActionType.START_APP)) {
                TurboAgent.onAppActive();
            } else if (actionName.equals(AdActionType.REGISTER)) {
                TurboAgent.onRegister();
            } else if (actionName.equals(AdActionType.PURCHASE)) {
                try {
                    // These reads send nothing, but a missing key throws and skips onPay, so Kwai
                    // purchases need the same keys as the other SDKs.
                    jsonParam.getString("rechargeType");
                    jsonParam.getString("goodsName");
                    jsonParam.getInt("rechargeId");
                    jsonParam.getString("payType");
                    TurboAgent.onPay(jsonParam.getInt("payMoney"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // taptap上报
        if (Constants.config.taptapAdUrl != null && Constants.config.taptapGameId > 0) {
            // Only purchases reach TapTap; start and register events are not sent there.
            if (actionName.equals(AdActionType.PURCHASE)){
                try {
                    MainActivity instance = MainActivity.mainActivity;
                    MainActivityUtil maUtil = instance.maUtil;
                    int payMoney = jsonParam.getInt("payMoney");

                    JSONObject params = new JSONObject();
                    params.put("from", "jj");
                    params.put("taptapGameId", Constants.config.taptapGameId);
                    params.put("androidId", maUtil.getAndroidId());
                    params.put("deviceBrand", maUtil.getDeviceManufacturer());
                    params.put("deviceModel", maUtil.getSystemModel());
                    params.put("osVersion", maUtil.getSystemVersion());
                    // 金额乘以100后上报
                    params.put("amount", payMoney * 100);

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("url", Constants.config.taptapAdUrl);
                    jsonObject.put("method", "GET");
                    jsonObject.put("data", params);

                    Message message = new Message();
                    message.what = MainActivity.TYPE_HTTP_REQUEST_JAVA;
                    message.obj = jsonObject;
                    instance.subHandler.sendMessage(message);
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
    }

    // 预留接口，暂无实现
    public void addUp(String outAction, JSONObject jsonParam) {
    }

    // 向sdk发送生命周期pause
    public void pause() {
        // Only the ByteDance and Kwai SDKs get lifecycle calls, under the same conditions used in
        // initAdActionSdk.
        if (Constants.config.ttAdAppId != null && Constants.config.ttAdChannelId != null) {
            AppLog.onPause(mainActivity);
        }
        if (Constants.config.ksAdAppId != null && Constants.config.ksAdAppName != null) {
            //此方法只用于统计页面回退信息
            TurboAgent.onPagePause(mainActivity);
        }
    }

    // 向sdk发送生命周期resume
    public void resume() {
        // Mirrors pause so the SDKs see matched pause and resume events.
        if (Constants.config.ttAdAppId != null && Constants.config.ttAdChannelId != null) {
            AppLog.onResume(mainActivity);
        }
        if (Constants.config.ksAdAppId != null && Constants.config.ksAdAppName != null) {
            //此方法只用于统计页面回退信息
            TurboAgent.onPageResume(mainActivity);
        }
    }

    // 显示更多游戏
    public void showMoreGames() {
        // Delegates to the activity's platformUtil; mainActivity must already be assigned.
        mainActivity.platformUtil.moreGame();
    }
}
