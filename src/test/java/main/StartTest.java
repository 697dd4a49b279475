/*
 * Drives the app's start-up under Robolectric with one scenario per test. Each test writes its
 * config into a temp APK when it needs one, launches or starts MainActivity through Game, then
 * checks what the app shows, loads, logs or sends to a local Game.Server. stop runs after every
 * test to halt the activity's background work, close any server and put back a plain PlatformBase,
 * because PlatformUtil.curPlatform is static and one test replaces it.
 */
package main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jj85.wydhm.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import platforms.PlatformBase;
import platforms.PlatformUtil;

import start.Start;

import utils.Constants;
import utils.CrashHandler;
import utils.EgretExternalInterface;

/** The start: config, consent, entering, loading screen, version check, game view, lifecycle and exit. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private MainActivity activity;
    private Game.Server server;

    @After
    public void stop() throws Exception {
        // activity stays null if a test fails before launching, and Game.stop is then skipped.
        if (activity != null) Game.stop(activity);
        if (server != null) server.close();
        PlatformUtil.curPlatform = new PlatformBase();
    }

    private static String loadedUrl(MainActivity activity) {
        // Reads the URL last loaded into the WebView found in the activity window's view tree.
        return shadowOf(Start.find(activity.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
    }

    @Test
    public void configInsideTheApkWinsOverTheAsset() throws Exception {
        // The gotoUrl already has a query "?a=1", and the assertion below expects the version to
        // be added as "&v=" rather than "?v=".
        Game.apk("{\"gotoUrl\":\"http://localhost:9/apk.html?a=1\",\"channelId\":3,\"webBgColor\":-1}", null);
        activity = Game.start().activity;
        assertTrue(loadedUrl(activity).startsWith("http://localhost:9/apk.html?a=1&v="));
        assertEquals(-1, shadowOf(Start.find(activity.getWindow().getDecorView(), WebView.class)).getBackgroundColor());
        assertEquals(3, Constants.config.channelId);
    }

    @Test
    public void gameWebViewOpensTheShippedConfigsUrlWithItsBridge() throws Exception {
        activity = Game.start().activity;
        // No apk call is made here, so the URL comes from the default config, and the version is
        // added as "?v=" to a URL that has no query.
        assertTrue(loadedUrl(activity).startsWith("http://localhost:8080/index.html?v="));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // attachBaseContext runs once with no running processes and once with a single process
        // named "other"; both calls only need to return without throwing.
        shadowOf(manager).setProcesses(new ArrayList<>());
        new APPAplication().attachBaseContext(activity);
        shadowOf(manager).setProcesses(List.of(new ActivityManager.RunningAppProcessInfo("other", -1, null)));
        new APPAplication().attachBaseContext(activity);
    }

    @Test
    public void privacyConsentShowsTheTermsAndEntersOnAgree() throws Exception {
        Game.apk("{\"gotoUrl\":\"http://localhost:9/g.html\",\"mjGameIndex\":5,\"yhxyUrl\":\"http://localhost:9/yhxy\","
                + "\"yszcUrl\":\"http://localhost:9/yszc\"}", null);
        // launch rather than start, so the consent dialog can be checked before any bridge is
        // taken.
        activity = Game.launch();
        Dialog consent = ShadowDialog.getLatestDialog();
        // userText opens a dialog loading yhxyUrl, and termsText opens one loading yszcUrl.
        consent.findViewById(R.id.userText).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertEquals("http://localhost:9/yhxy", shadowOf(Start.find(terms.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        terms.findViewById(R.id.protocolBack).performClick();
        assertFalse(terms.isShowing());
        consent.findViewById(R.id.termsText).performClick();
        assertEquals("http://localhost:9/yszc", shadowOf(Start.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());

        // No game view exists while consent is still pending.
        assertNull(activity.gameView);
        consent.findViewById(R.id.sureBtn).performClick();
        assertFalse(consent.isShowing());
        // The agreement is saved as hasPriAgree inside the JSON stored under "apkData".
        assertTrue(new JSONObject(activity.maUtil.getLocalStorage("apkData")).getBoolean("hasPriAgree"));
        // Taking a bridge from the same activity after agreeing must now succeed.
        Game.start(activity);
    }

    @Test
    public void privacyRefusalAsksThenQuits() throws Exception {
        Game.apk("{\"gotoUrl\":\"http://localhost:9/g.html\",\"mjGameIndex\":81,\"yhxyUrl\":\"http://localhost:9/yhxy\"}", null);
        activity = Game.launch();
        // cancleBtn is the resource id as spelled in the layout.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancleBtn).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要退出游戏吗？", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Start.run(30) gives the app time to finish the activity after the exit is confirmed.
        Start.run(30);
        assertTrue(activity.isFinishing());
        assertNull(activity.gameView);
    }

    @Test
    public void enteringStartsTheAdActionSdksAndReportsTheFirstEntryOnce() throws Exception {
        // /tap answers "ok", so the first-entry report succeeds on its first try.
        server = new Game.Server().reply("/tap", "ok");
        Game.apk("{\"gotoUrl\":\"http://localhost:9/g.html\"," + Game.SDKS + ",\"taptapAdUrl\":\"" + server.url("/tap")
                + "\",\"taptapGameId\":9}", null);
        activity = Game.start().activity;
        assertTrue(Game.logged("GDTAction", "init g1"));
        assertTrue(Game.logged("AppLog", "init t1 c"));
        assertTrue(Game.logged("TurboAgent", "init k1 n"));
        assertTrue(new JSONObject(activity.maUtil.getLocalStorage("apkData")).getBoolean("hasFirstEnter"));
        // Polls up to 100 rounds of 20 ms, about 2 s, for the report to arrive.
        for (int i = 0; i < 100 && server.requests.isEmpty(); i++) Start.run(20);
        assertEquals(1, server.requests.size());
        // The request must be a GET to /tap whose query contains taptapGameId=9; the message shows
        // the recorded request if the match fails.
        assertTrue(server.requests.get(0), server.requests.get(0).matches("GET /tap\\?.*taptapGameId=9.*"));

        // A second launch in the same test reuses the stored hasFirstEnter, and after 300 more
        // ticks the count must still be 1.
        Game.stop(activity);
        activity = Game.start().activity;
        Start.run(300);
        assertEquals(1, server.requests.size());
    }

    @Test
    public void loadingScreenShowsItsTextsAndAgeIconThenMovesOnItsTips() throws Exception {
        activity = Game.start().activity;
        assertEquals("本游戏适合12岁以上的玩家进入", ((TextView) activity.findViewById(R.id.ageText)).getText().toString());
        assertEquals("软著登记号：2020SR000000", ((TextView) activity.findViewById(R.id.bhText)).getText().toString());
        assertEquals(TextView.VISIBLE, activity.findViewById(R.id.jkgText).getVisibility());
        ImageView age = activity.findViewById(R.id.imageViewAge);
        // The icon is checked by the resource id its drawable was created from.
        assertEquals(R.drawable.age_tip_12, shadowOf(age.getDrawable()).getCreatedFromResId());
        TextView tip = activity.findViewById(R.id.textview);
        assertEquals("正在初始化，请耐心等待...", tip.getText().toString());
        // Polls up to 300 rounds of 20 ms, about 6 s, for the tip to change to its later text.
        for (int i = 0; i < 300 && !tip.getText().toString().equals("正在进入游戏，请稍等..."); i++) Start.run(20);
        assertEquals("正在进入游戏，请稍等...", tip.getText().toString());
    }

    @Test
    public void versionCheckPicksTheQaUrlForAnOlderGameVersion() throws Exception {
        // /res gives resVersion 7 and /gv gives gVersion 3.
        server = new Game.Server().reply("/res", "{\"data\":{\"resVersion\":7}}").reply("/gv", "{\"gVersion\":3}");
        Game.apk("{\"gotoUrl\":\"http://localhost:9/g.html\",\"gotoUrlQa\":\"http://localhost:9/qa.html\",\"gVersionQa\":5,"
                + "\"getResVersionUrl\":\"" + server.url("/res") + "\",\"gVersionUrl\":\"" + server.url("/gv") + "\"}", null);
        activity = Game.start().activity;
        // The served gVersion 3 is below gVersionQa 5, so gotoUrlQa is loaded instead of gotoUrl.
        assertTrue(loadedUrl(activity).startsWith("http://localhost:9/qa.html?v="));
        // The second request is /gv with v=7, so the resource version must be fetched first and
        // then passed on.
        assertTrue(server.requests.toString(), server.requests.get(1).startsWith("GET /gv?v=7"));
        assertEquals(7, Constants.resVersion);
    }

    @Test
    public void versionCheckRetriesThenAsksAndTriesAgain() throws Exception {
        server = new Game.Server();
        // No replies are set, so every /gv request gets a 404.
        Game.apk("{\"gotoUrl\":\"http://localhost:9/g.html\",\"gVersionUrl\":\"" + server.url("/gv") + "\"}", null);
        activity = Game.launch();
        AlertDialog ask = null;
        // Polls up to 250 rounds of 20 ms for the error dialog.
        for (int i = 0; i < 250 && ask == null; i++) {
            Start.run(20);
            ask = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertEquals("网络错误，请切换网络(WIFI/4G)试试或联系客服(QQ:10000000)！", shadowOf(ask).getTitle().toString());
        // Five failed requests are made before the app asks the user, and no game view exists yet.
        assertEquals(5, server.requests.size());
        assertNull(activity.gameView);

        // The reply is set before the click so the retry it triggers succeeds; with no gVersionQa
        // in this config, gotoUrl is loaded.
        server.reply("/gv", "{\"gVersion\":2}");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.start(activity);
        assertTrue(loadedUrl(activity).startsWith("http://localhost:9/g.html?v="));
    }

    /**
     * The engine is read by reflection from the private nativeAndroid field of the activity's
     * external interface.
     */
    private static EgretNativeAndroid engine(MainActivity activity) throws Exception {
        Field field = EgretExternalInterface.class.getDeclaredField("nativeAndroid");
        field.setAccessible(true);
        return (EgretNativeAndroid) field.get(activity.egretExternalInterface);
    }

    @Test
    public void nativeGameViewRunsTheEngineAndReloadsItOnAJsError() throws Exception {
        Game.apk("{\"gameViewType\":1,\"gameIndexUrl\":\"http://localhost:9/index.json\",\"gotoUrl\":\"http://localhost:9/g.html\"}", null);
        activity = Game.launch();
        // Start.run(300) gives the native view time to set up before the engine is read.
        Start.run(300);
        EgretNativeAndroid engine = engine(activity);
        assertTrue(Game.logged("EgretNativeAndroid", "initialize http://localhost:9/index.json"));
        // The engine's root layout becomes the activity's rootLayout, and no WebView is added.
        assertSame(engine.getRootFrameLayout(), activity.rootLayout);
        assertNull(Start.find(activity.getWindow().getDecorView(), WebView.class));

        assertTrue(engine.callFromGame("game_create", ""));
        assertTrue(Game.logged("EgretNativeAndroid", "callExternalInterface set_channel_id"));
        // A JS error makes the activity replace the engine, so a different instance is found after
        // it.
        engine.callFromGame("@onJSError", "{\"error\":\"boom\"}");
        assertNotSame(engine, engine(activity));
        assertTrue(engine(activity).callFromGame("gameInited", ""));
    }

    @Test
    public void nativeGameViewFallsBackToWebWithoutAGameIndex() throws Exception {
        // gameViewType 1 without gameIndexUrl ends up loading gotoUrl in a WebView.
        Game.apk("{\"gameViewType\":1,\"gotoUrl\":\"http://localhost:9/g.html\"}", null);
        activity = Game.start().activity;
        assertTrue(loadedUrl(activity).startsWith("http://localhost:9/g.html?v="));
    }

    @Test
    public void gameInitedLeavesTheLoadingScreenAndReportsStartApp() throws Exception {
        Game.apk("{\"gotoUrl\":\"http://localhost:9/g.html\"," + Game.SDKS + "}", null);
        Game game = Game.start();
        activity = game.activity;
        // The loading tip is still in the view tree before gameInited and is gone after it.
        assertNotNull(activity.findViewById(R.id.textview));
        game.call("gameInited", "");
        assertNull(activity.findViewById(R.id.textview));
        assertTrue(Game.logged("GDTAction", "logAction START_APP"));
        assertTrue(Game.logged("TurboAgent", "onAppActive"));
    }

    @Test
    public void backAsksToExitThenTellsThePageAndExitsThePlatform() throws Exception {
        // A one-element array lets the anonymous subclass set a flag the test can read.
        final boolean[] exited = {false};
        PlatformUtil.curPlatform = new PlatformBase() {
            @Override
            public void exitGame() {
                exited[0] = true;
            }
        };
        activity = Game.start().activity;
        activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要退出游戏吗？", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the exit sends exactly one on_app_exit call to the page.
        assertEquals(1, Game.page("on_app_exit").size());
        // exitGame is checked only after the main looper idles 300 ms past the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(exited[0]);
    }

    @Test
    public void pauseAndResumeReachTheEngineAndTheAdActionSdks() throws Exception {
        Game.apk("{\"gameViewType\":1,\"gameIndexUrl\":\"http://localhost:9/index.json\",\"gotoUrl\":\"http://localhost:9/g.html\","
                + Game.SDKS + "}", null);
        ActivityController<? extends android.app.Activity> controller = Start.launch();
        activity = (MainActivity) controller.get();
        Start.run(300);
        // The log is cleared so the checks below can only match lines written by pause and resume.
        ShadowLog.clear();
        controller.pause();
        assertTrue(Game.logged("EgretNativeAndroid", "pause"));
        assertTrue(Game.logged("AppLog", "onPause"));
        assertTrue(Game.logged("TurboAgent", "onPagePause"));
        controller.resume();
        assertTrue(Game.logged("EgretNativeAndroid", "resume"));
        assertTrue(Game.logged("AppLog", "onResume"));
        assertTrue(Game.logged("TurboAgent", "onPageResume"));
    }

    @Test
    public void crashHandlerLogsThenHandsOn() throws Exception {
        // The old default handler is put back in finally so later tests run with it.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] handedOn = {null};
        // This lambda is installed before init, so it is the handler that receives the exception
        // once CrashHandler has logged it, as the first assertion checks.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        try {
            CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            crashing.start();
            // join makes the thread's write to handedOn visible before it is read.
            crashing.join();
            assertEquals("boom", handedOn[0].getMessage());
            assertTrue(Game.logged("CrashHandler", "uncaught exception"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
