/*
 * Tests each bridge call by starting the app with Game.start and calling the named method the way
 * the page does, then checking what follows. It checks page calls recorded by Game.page and
 * Game.last, activities and broadcasts seen through Robolectric shadows, dialogs, toasts, logs,
 * and requests that reach a local Game.Server. Tests that wait on background work poll with
 * Start.run in 20 ms steps up to a bound, instead of sleeping for a fixed time. stop closes the
 * activity and the server and puts back a plain PlatformBase, because some tests replace the
 * static PlatformUtil.curPlatform.
 */
package main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.os.Vibrator;
import android.webkit.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import platforms.PlatformBase;
import platforms.PlatformLoginData;
import platforms.PlatformUtil;

import start.Start;

/** The bridge interfaces, each called as the game page calls it, through the androidJsObj that the app registered. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private Game game;
    private Game.Server server;

    @After
    public void stop() throws Exception {
        if (game != null) Game.stop(game.activity);
        if (server != null) server.close();
        // curPlatform is static, so a subclass set by one test would otherwise still be in place
        // for the next test.
        PlatformUtil.curPlatform = new PlatformBase();
    }

    private Intent started() {
        // Pops the next started activity intent, so each call uses one up. It returns null when
        // none are left.
        return shadowOf(game.activity).getNextStartedActivity();
    }

    private Intent install() {
        // Polls up to 250 times 20 ms, about five seconds, for the install intent that is posted
        // once the download finishes.
        for (int i = 0; i < 250; i++) {
            Intent intent = started();
            if (intent != null) return intent;
            Start.run(20);
        }
        return null;
    }

    @Test
    public void gameCreateSendsTheChannelWithTheSubChannelsGameIndexAndTheApkInfo() throws Exception {
        // The apk config lists two sub-channels with matching game indexes. With sub-channel
        // "sub2", the expected mjGameIndex is 22 from the second entry, not the top-level 4.
        Game.apk("{\"gotoUrl\":\"http://localhost:9/g.html\",\"channelId\":3,\"mjGameIndex\":4,\"ttSubChannels\":[\"sub1\",\"sub2\"],"
                + "\"ttSubChannelMjGameIndexs\":[11,22]}", "sub2");
        game = Game.start();
        game.call("game_create", "");
        JSONObject channel = Game.last("set_channel_id");
        assertEquals(3, channel.getInt("channelId"));
        assertEquals(22, channel.getInt("mjGameIndex"));
        assertEquals("cn.jj85.wydhm", Game.last("setApkInfo").getString("packageName"));
    }

    @Test
    public void shareToWxFetchesTheIconByIndexAndSendsToTheTimeline() throws Exception {
        // The local server serves the icon at index 2. The test expects a GET of /share/2.png and
        // a log showing scene 1 with the send reported as false.
        server = new Game.Server().reply("/share/2.png", "icon");
        game = Game.start();
        game.call("setH5CfgObj", "{\"adCfgs\":[],\"wxAppId\":\"wx1\",\"shareImgDirUrl\":\"" + server.url("/share/") + "\"}");
        game.call("shareToWx", "{\"title\":\"t\",\"desc\":\"d\",\"url\":\"http://localhost:9/s\",\"shareIconIndex\":2,\"flag\":1}");
        assertTrue(Game.logged("MainActivityUtil", "shareToWx scene:1 sent:false"));
        assertEquals("GET /share/2.png ", server.requests.get(0));
    }

    @Test
    public void addQqGroupOpensTheGroupKey() throws Exception {
        game = Game.start();
        game.call("add_qq_group", "KEY1");
        // Only the end of the encoded URI is checked, where the group key follows a
        // percent-encoded "&k=".
        assertTrue(started().getData().toString().endsWith("%26k%3DKEY1"));
    }

    @Test
    public void openUrlByBrowserOpensTheUrl() throws Exception {
        game = Game.start();
        game.call("openUrlByBrowser", "http://localhost:9/news");
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://localhost:9/news", intent.getDataString());
    }

    @Test
    public void downloadByIntentDownloadsThenAsksOnceToInstall() throws Exception {
        server = new Game.Server().reply("/g.apk", "APK");
        game = Game.start();
        // "other.apk" is the name expected both under download/ in the files dir and in the
        // file-provider content URI.
        game.call("downloadByIntent", "{\"url\":\"" + server.url("/g.apk") + "\",\"fileName\":\"other.apk\",\"isInstall\":true}");
        Intent intent = install();
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("content://cn.jj85.wydhm.fileprovider/download/other.apk", intent.getDataString());
        // No second started intent may follow, so install is asked for only once.
        assertNull(started());
        assertTrue(new File(game.activity.getFilesDir(), "download/other.apk").exists());
    }

    @Test
    public void downloadFileSavesToExternalStorageAndTellsTheGallery() throws Exception {
        List<ContentValues> media = new ArrayList<>();
        // Registers a provider under the "media" authority that records each insert, so the
        // gallery entry can be checked.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { media.add(values); return uri; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        server = new Game.Server().reply("/p.jpg", "JPEG");
        game = Game.start();
        game.call("downloadFile", "{\"url\":\"" + server.url("/p.jpg") + "\",\"phoneDir\":\"Pictures/game\",\"fileName\":\"p.jpg\","
                + "\"finishTip\":\"已保存\"}");
        // Waits up to 250 steps of 20 ms for the media-scan broadcast that follows the saved file.
        for (int i = 0; i < 250 && shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty(); i++) Start.run(20);
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/game/p.jpg");
        assertEquals(file.toURI().getPath(), scan.getData().getPath());
        // 4 is the byte length of the served body "JPEG".
        assertEquals(4, file.length());
        assertEquals(file.getAbsolutePath(), media.get(0).getAsString("_data"));
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openUrlByWebViewShowsThePageAndBackAsksFirst() throws Exception {
        game = Game.start();
        // With backTip "1", pressing back must ask for confirmation before it leaves the page.
        game.call("openUrlByWebView", "{\"url\":\"http://localhost:9/help\",\"backTip\":\"1\"}");
        MainActivity activity = game.activity;
        assertSame(activity.rootLayout, activity.maUtil.otherWebView.getParent());
        assertEquals("http://localhost:9/help", shadowOf(Start.find(activity.maUtil.otherWebView, WebView.class)).getLastLoadedUrl());
        activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要返回游戏吗？", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the close run on the looper, then checks that the other WebView is gone and
        // rootLayout holds a single child.
        Start.run(30);
        assertNull(activity.maUtil.otherWebView);
        assertEquals(1, activity.rootLayout.getChildCount());
    }

    @Test
    public void phoneVibrateVibratesForTheTime() throws Exception {
        game = Game.start();
        game.call("phone_vibrate", "{\"time\":120}");
        Vibrator vibrator = (Vibrator) game.activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The vibrator shadow must record the 120 ms passed as time.
        assertEquals(120, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void statisticsAddUpIsReservedAndABadValueHarmsNothing() throws Exception {
        game = Game.start();
        // Sends a valid event, then an empty value, then a get. Exactly one log under the
        // WebViewJavaScript tag is expected after the three calls.
        game.call("statisticsAddUp", "{\"eventName\":\"lv\",\"contentObj\":{}}");
        game.call("statisticsAddUp", "");
        game.call("get_local_storage", "k");
        assertEquals(1, ShadowLog.getLogsForTag("WebViewJavaScript").size());
    }

    @Test
    public void showMoreGamesAsksThePlatform() throws Exception {
        final boolean[] asked = {false};
        // The subclass records the call, so the test can see that the bridge reached the current
        // platform.
        PlatformUtil.curPlatform = new PlatformBase() {
            @Override
            public void moreGame() {
                asked[0] = true;
            }
        };
        game = Game.start();
        game.call("show_more_games", "");
        assertTrue(asked[0]);
    }

    @Test
    public void setChannelIdKeepsIt() throws Exception {
        game = Game.start();
        game.call("setChannelId", "17");
        // The channel id arrives as the plain string "17" and must be kept as the int 17 on
        // sysSdk.
        assertEquals(17, game.activity.sysSdk.channelId);
    }

    @Test
    public void checkCanGoAppOpensAnInstalledAppAfterAConfirmElseDownloadsIt() throws Exception {
        // com.other.game is installed with a launcher activity, so it can be opened.
        // com.other.service is later installed without one, and com.new.game is not installed at
        // all, which leads to a download.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.other.game";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.other.game";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.other.game";
        launcher.activityInfo.name = "com.other.game.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.other.game"), launcher);
        server = new Game.Server().reply("/new.apk", "APK");
        game = Game.start();

        game.call("check_can_go_app", "{\"gameName\":\"Other\",\"packName\":\"com.other.game\"}");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要打开Other吗？", shadowOf(ask).getTitle().toString());
        // Confirming must tell the page the aim package through on_apk_play_more_game and then
        // start its launcher activity.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("com.other.game", Game.last("on_apk_play_more_game").getString("aim"));
        assertEquals("com.other.game.Main", started().getComponent().getClassName());
        // Reuses the same PackageInfo under a new name. No launcher resolve info is added for that
        // name.
        info.packageName = info.applicationInfo.packageName = "com.other.service";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        game.call("check_can_go_app", "{\"gameName\":\"Service\",\"packName\":\"com.other.service\"}");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An installed package with no launcher activity starts nothing after the confirm.
        assertNull(started());

        game.call("check_can_go_app", "{\"gameName\":\"New\",\"packName\":\"com.new.game\",\"downloadUrl\":\"" + server.url("/new.apk") + "\"}");
        // The download is saved under the game name plus ".apk", here New.apk.
        assertEquals("content://cn.jj85.wydhm.fileprovider/download/New.apk", install().getDataString());
        // Each of the three requests is reported to the page once, including the one for the
        // uninstalled app.
        assertEquals(3, Game.page("on_apk_play_more_game").size());
    }

    @Test
    public void copyToClipboardCopiesAndAnswers() throws Exception {
        game = Game.start();
        game.call("copy_to_clipboard", "{\"data\":\"hello\"}");
        ClipboardManager clipboard = (ClipboardManager) game.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        JSONObject result = Game.last("on_apk_copy_result");
        assertEquals("hello", result.getString("data"));
        // The answer echoes the copied text and reports success.
        assertTrue(result.getBoolean("isSuccess"));
    }

    @Test
    public void localStorageSetsGetsAndRemoves() throws Exception {
        game = Game.start();
        game.call("set_local_storage", "{\"key\":\"best\",\"value\":\"42\"}");
        game.call("get_local_storage", "best");
        assertEquals("42", Game.last("get_local_storage_fromApk").getString("value"));
        // After removal, a get answers an empty value. A get with an empty key echoes an empty
        // key.
        game.call("remove_local_storage", "best");
        game.call("get_local_storage", "best");
        assertEquals("", Game.last("get_local_storage_fromApk").getString("value"));
        game.call("get_local_storage", "");
        assertEquals("", Game.last("get_local_storage_fromApk").getString("key"));
    }

    @Test
    public void payByH5OpensThePayPageWithItsRefererHandsWeixinOnAndBackGivesUp() throws Exception {
        game = Game.start();
        MainActivity activity = game.activity;
        // extraHeadersUrl must come back as the Referer header on the pay page load.
        game.call("setH5CfgObj", "{\"adCfgs\":[],\"extraHeadersUrl\":\"http://localhost:9/shop\"}");
        game.call("pay_by_h5", "{\"url\":\"https://wx.tenpay.com/pay?id=1\"}");
        WebView page = Start.find(activity.maUtil.payWebView, WebView.class);
        assertEquals("https://wx.tenpay.com/pay?id=1", shadowOf(page).getLastLoadedUrl());
        assertEquals("http://localhost:9/shop", shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weixin://wap/pay?x=1"));
        assertEquals("weixin://wap/pay?x=1", started().getDataString());

        activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要放弃支付吗？", shadowOf(ask).getTitle().toString());
        // Confirming the give-up dialog must remove payWebView, leaving only the game view in
        // rootLayout.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.run(30);
        assertNull(activity.maUtil.payWebView);
        assertEquals(1, activity.rootLayout.getChildCount());
    }

    @Test
    public void loginDataReachesThePageOnceThePlatformLoggedIn() throws Exception {
        // This platform's login posts PLATFORM_LOGIN_SUCCESS with token t1 to myHandler.
        PlatformUtil.curPlatform = new PlatformBase() {
            @Override
            public void login() {
                PlatformLoginData data = new PlatformLoginData();
                data.loginData = new JSONObject();
                try {
                    data.loginData.put("token", "t1");
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                myHandler.sendMessage(Message.obtain(myHandler, PLATFORM_LOGIN_SUCCESS, data));
            }
        };
        game = Game.start();
        // The test makes three calls around game_create and expects exactly one on_apk_login,
        // carrying the token.
        game.call("on_get_apk_login_data", "");
        game.call("game_create", "");
        game.call("on_get_apk_login_data", "");
        List<String> logins = Game.page("on_apk_login");
        assertEquals(1, logins.size());
        assertEquals("t1", new JSONObject(logins.get(0)).getJSONObject("loginData").getString("token"));
    }

    @Test
    public void httpRequestGetsAndPostsAndAnswersAnError() throws Exception {
        server = new Game.Server().reply("/api", "{\"ok\":1}");
        game = Game.start();
        // GET data is sent as a query string, so {"a":1} becomes ?a=1.
        game.call("http_request", "{\"url\":\"" + server.url("/api") + "\",\"method\":\"GET\",\"data\":{\"a\":1},\"requestId\":5}");
        JSONObject got = Game.last("http_request");
        assertEquals(5, got.getInt("requestId"));
        assertEquals("{\"ok\":1}", got.getString("data"));
        assertEquals("GET /api?a=1 ", server.requests.get(0));

        // POST data is form-encoded in the body, so "x y" becomes "x+y". The test polls until the
        // server has seen the second request.
        game.call("http_request", "{\"url\":\"" + server.url("/api") + "\",\"method\":\"POST\",\"data\":{\"b\":\"x y\"},\"requestId\":6}");
        for (int i = 0; i < 250 && server.requests.size() < 2; i++) Start.run(20);
        assertEquals("POST /api b=x+y", server.requests.get(1));

        // A path the server does not serve must answer with the same request id and the network
        // error text.
        game.call("http_request", "{\"url\":\"" + server.url("/none") + "\",\"method\":\"GET\",\"data\":{},\"requestId\":7}");
        for (int i = 0; i < 250 && Game.page("http_request").size() < 3; i++) Start.run(20);
        JSONObject failed = Game.last("http_request");
        assertEquals(7, failed.getInt("requestId"));
        assertEquals("网络异常或请求失败！", failed.getString("err"));
    }

    @Test
    public void userDoActionReportsToEveryAdActionSdkAndTapTap() throws Exception {
        server = new Game.Server().reply("/tap", "ok");
        // apkData is stored before start, and the apk config carries Game.SDKS and a tap URL
        // pointing at the local server.
        Game.store("apkData", "{\"hasFirstEnter\":true}");
        Game.apk("{\"gotoUrl\":\"http://localhost:9/g.html\"," + Game.SDKS + ",\"taptapAdUrl\":\"" + server.url("/tap")
                + "\",\"taptapGameId\":9}", null);
        game = Game.start();
        game.call("user_do_action", "{\"type\":\"REGISTER\",\"registType\":\"account\"}");
        assertTrue(Game.logged("GDTAction", "onRegister account true"));
        assertTrue(Game.logged("AppLog", "onEventRegister account true"));
        assertTrue(Game.logged("TurboAgent", "onRegister"));
        game.call("user_do_action", "{\"type\":\"PURCHASE\",\"rechargeType\":\"r\",\"goodsName\":\"g\",\"rechargeId\":8,"
                + "\"payType\":\"wx\",\"payMoney\":6}");
        // A payMoney of 6 is logged as 6 by two SDKs and as 6.0 by the third. It reaches the tap
        // URL as amount=600, which is 6 times 100.
        assertTrue(Game.logged("GDTAction", "onPurchase r g 8 1 wx CNY 6 true"));
        assertTrue(Game.logged("AppLog", "onEventPurchase r g 8 1 wx CNY true 6"));
        assertTrue(Game.logged("TurboAgent", "onPay 6.0"));
        for (int i = 0; i < 250 && server.requests.isEmpty(); i++) Start.run(20);
        assertTrue(server.requests.get(0), server.requests.get(0).matches("GET /tap\\?.*amount=600.*"));
        // KEY_ACTION is logged as the game_addiction event, and CUSTOM_ACTION uses cusActionType
        // as the event name.
        game.call("user_do_action", "{\"type\":\"KEY_ACTION\"}");
        assertTrue(Game.logged("AppLog", "onEventV3 game_addiction"));
        game.call("user_do_action", "{\"type\":\"CUSTOM_ACTION\",\"cusActionType\":\"lv10\"}");
        assertTrue(Game.logged("AppLog", "onEventV3 lv10"));
    }
}
