/*
 * Tests ad behaviour through the bridge. Each test starts the game with Game.start, gives it a
 * JSON config through setH5CfgObj built by ad and cfg, and calls bridge methods. It then checks
 * the page calls recorded by Game.page and Game.last, the log, the banner containers and stored
 * values. A config names one or more platforms, each with a weight ("right") per ad kind and a
 * limit of two failures per hour. stop ends the activity after each test, so the next test starts
 * fresh.
 */
package ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import cn.jj85.wydhm.R;

import com.qq.e.ads.banner2.UnifiedBannerView;

import java.time.Duration;

import main.Game;
import main.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import start.Start;

/** The ads on the GDT ("qq") and Pangle ("tt") platforms, and the rules that pick a platform. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private MainActivity activity;

    @After
    public void stop() throws Exception {
        // Runs even when an assertion fails, because game stores the activity before any call is
        // made.
        if (activity != null) Game.stop(activity);
    }

    /**
     * Builds one platform entry that uses the same posId and weight for all four ad kinds. An
     * empty posId makes that platform's loads fail.
     */
    private static String ad(String platform, String posId, float right) {
        return "{\"platform\":\"" + platform + "\",\"appId\":\"app-" + platform + "\",\"appName\":\"g\",\"posId\":\"" + posId
                + "\",\"bannerPosId\":\"" + posId + "\",\"interstitiaPosId\":\"" + posId + "\",\"splashPosId\":\"" + posId
                + "\",\"right\":" + right + ",\"bannerRight\":" + right + ",\"interstitialRight\":" + right
                + ",\"splashRight\":" + right + ",\"failCountLmtInOneHour\":2}";
    }

    private static String cfg(String... ads) {
        // Every config shares orientation 1 and wxAppId "wx1".
        return "{\"adCfgs\":[" + String.join(",", ads) + "],\"orientation\":1,\"wxAppId\":\"wx1\"}";
    }

    private Game game(String cfg) throws Exception {
        Game game = Game.start();
        activity = game.activity;
        game.call("setH5CfgObj", cfg);
        return game;
    }

    @Test
    public void setH5CfgObjKeepsTheConfigStartsTheSdksAndPreloadsTheVideo() throws Exception {
        // Adds preLoadVideoAd:true at the top level, right after the adCfgs array closes.
        String cfg = cfg(ad("qq", "v1", 1)).replace("}]", "}],\"preLoadVideoAd\":true");
        // Sends a malformed config first. The toast is expected to name JsonSyntaxException, and
        // the valid config that follows must still be stored under cfgFromH5Obj.
        game("{bad").call("setH5CfgObj", cfg);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("JsonSyntaxException"));
        assertEquals(cfg, activity.maUtil.getLocalStorage("cfgFromH5Obj"));
        assertTrue(Game.logged("GDTAdSdk", "init app-qq"));
        assertTrue(Game.logged("MicroMsg.SDK.WXApiImplV10", "wx1"));
        // Idles the main looper for five seconds so the preloaded video can report that it is
        // cached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(Game.logged("QqAdControl", "1.0  视频缓存成功！"));
        assertTrue(activity.adsUtil.getAdControlByPlatfom("qq").hasVideoCache);
    }

    /**
     * A video requested with curVideoId 3 must load and close with isSuccess 1, with the same id
     * echoed back and tagged with the platform key.
     */
    private static void playsThrough(Game game, String platform) throws Exception {
        game.call("show_video_ad", "{\"curVideoId\":3}");
        assertEquals(platform, Game.last("on_apk_video_loaded").getString("adPlatType"));
        JSONObject close = Game.last("on_apk_video_close");
        assertEquals(1, close.getInt("isSuccess"));
        assertEquals(3, close.getInt("curVideoId"));
        assertEquals(platform, close.getString("adPlatType"));
    }

    @Test
    public void showVideoAdPlaysAGdtVideoThrough() throws Exception {
        playsThrough(game(cfg(ad("qq", "v1", 1))), "qq");
    }

    @Test
    public void showVideoAdPlaysAPangleVideoThrough() throws Exception {
        playsThrough(game(cfg(ad("tt", "v1", 1))), "tt");
    }

    /**
     * Before any config, a show answers an error with its id. After a qq config with an empty
     * posId, the load fails and counts one failure in qq_failHourCount.
     */
    @Test
    public void showVideoAdAnswersAnErrorBeforeTheConfigAndForAnAdWithoutId() throws Exception {
        Game game = Game.start();
        activity = game.activity;
        game.call("show_video_ad", "{\"curVideoId\":1}");
        assertEquals(1, Game.last("on_apk_video_error").getInt("curVideoId"));
        game.call("setH5CfgObj", cfg(ad("qq", "", 1)));
        game.call("show_video_ad", "{\"curVideoId\":2}");
        // Waits up to 100 steps of 20 ms for the second error, because the failed load answers
        // later.
        for (int i = 0; i < 100 && Game.page("on_apk_video_error").size() < 2; i++) Start.run(20);
        assertEquals("qq", Game.last("on_apk_video_error").getString("adPlatType"));
        assertEquals("1", activity.maUtil.getLocalStorage("qq_failHourCount"));
    }

    @Test
    public void showVideoAdOnAnUnknownPlatformAnswersAnError() throws Exception {
        // A platform key with no ad handler answers the show with an error and sends one
        // showAppMessage call to the page.
        Game game = game(cfg(ad("ks", "v1", 1)));
        game.call("show_video_ad", "{\"curVideoId\":4}");
        assertEquals(4, Game.last("on_apk_video_error").getInt("curVideoId"));
        assertEquals(1, Game.page("showAppMessage").size());
    }

    /**
     * y picks the container. The test passes the expected container id, checks that it matches
     * bannerFlTop or bannerFlBottom, clicks the first child, hides the banner, and expects the
     * container to be empty.
     */
    private void bannerShowsClicksAndHides(String platform, float y, int place) throws Exception {
        Game game = game(cfg(ad(platform, "b1", 1)));
        game.call("show_banner_ad", "{\"y\":" + y + "}");
        assertEquals(1, Game.page("on_apk_banner_loaded").size());
        android.widget.FrameLayout banners = activity.findViewById(place);
        assertSame(banners, activity.bannerFlTop.getId() == place ? activity.bannerFlTop : activity.bannerFlBottom);
        View banner = banners.getChildAt(0);
        banner.performClick();
        assertEquals(1, Game.page("on_apk_banner_click").size());
        game.call("hide_banner_ad", "");
        assertEquals(0, banners.getChildCount());
    }

    @Test
    public void showBannerAdPutsAGdtBannerAtTheTop() throws Exception {
        bannerShowsClicksAndHides("qq", 0, R.id.bannerFlTop);
        assertEquals(0, activity.bannerFlBottom.getChildCount());
    }

    @Test
    public void showBannerAdPutsAPangleBannerAtTheBottom() throws Exception {
        bannerShowsClicksAndHides("tt", 500, R.id.bannerFlBottom);
        assertEquals(0, activity.bannerFlTop.getChildCount());
    }

    @Test
    public void showBannerAdFallsBackToTheOtherPlatformOnAnError() throws Exception {
        // qq has an empty posId and a weight of 1e7 against tt's 1, so it is tried first and fails
        // with one banner error. The tt banner then loads, and the last top child must not be a qq
        // UnifiedBannerView.
        Game game = game(cfg(ad("qq", "", 1e7f), ad("tt", "b1", 1)));
        game.call("show_banner_ad", "{\"y\":0}");
        assertEquals(1, Game.page("on_apk_banner_error").size());
        assertEquals(1, Game.page("on_apk_banner_loaded").size());
        assertFalse(activity.bannerFlTop.getChildAt(activity.bannerFlTop.getChildCount() - 1) instanceof UnifiedBannerView);
    }

    @Test
    public void showInterstitialAdShowsAGdtInterstitial() throws Exception {
        game(cfg(ad("qq", "i1", 1))).call("show_interstitial_ad", "");
        assertEquals(1, Game.page("on_apk_interstitial_loaded").size());
        assertTrue(Game.logged("AD_DEMO", "onADOpened"));
    }

    @Test
    public void showInterstitialAdShowsAPangleInterstitialOrAnswersAnError() throws Exception {
        game(cfg(ad("tt", "i1", 1))).call("show_interstitial_ad", "");
        assertEquals(1, Game.page("on_apk_interstitial_loaded").size());
        assertTrue(Game.logged("TtAdControl", "插屏展示"));
        // Stops the first run so the second can start with an empty posId, which must answer an
        // interstitial error.
        Game.stop(activity);
        game(cfg(ad("tt", "", 1))).call("show_interstitial_ad", "");
        assertEquals(1, Game.page("on_apk_interstitial_error").size());
    }

    @Test
    public void splashCfgSetByTheGameShowsAGdtSplashAtTheNextStart() throws Exception {
        // A splash flag set in one run takes effect at the next start. After the splash is
        // dismissed, both splashView and the splash container must be gone.
        Game game = game(cfg(ad("qq", "s1", 1)));
        game.call("set_splash_cfg", "{\"needShowSplashAd\":1}");
        Game.stop(activity);
        activity = Game.start().activity;
        assertTrue(Game.logged("AD_DEMO", "SplashADPresent"));
        assertTrue(Game.logged("AD_DEMO", "SplashADDismissed"));
        assertNull(activity.splashView);
        assertNull(activity.findViewById(R.id.splash_container));
    }

    @Test
    public void storedSplashCfgShowsAPangleSplashUntilItsTimeIsOver() throws Exception {
        // Here the flag and config are stored before the first start instead of being set through
        // the bridge.
        Game.store("splashCfg", "{\"needShowSplashAd\":1}");
        Game.store("cfgFromH5Obj", cfg(ad("tt", "s1", 1)));
        activity = Game.start().activity;
        assertTrue(Game.logged("TtAdControl", "开屏展示"));
        assertNull(activity.splashView);
    }

    @Test
    public void platformWeightsSkipZeroWeightsAndPlatformsOverTheirHourlyFailLimit() throws Exception {
        // qq has banner weight 1 and tt has 0, so all fifty banner picks must be qq.
        game(cfg(ad("qq", "v1", 1), ad("tt", "v1", 0)));
        AdsUtil adsUtil = activity.adsUtil;
        AdControl qq = adsUtil.getAdControlByPlatfom("qq");
        AdControl tt = adsUtil.getAdControlByPlatfom("tt");
        for (int i = 0; i < 50; i++) assertSame(qq, adsUtil.getAdControlByAdRight(AdControl.AD_TYPE_BANNER));

        // Two failures within the current hour reach failCountLmtInOneHour of 2, so qq is limited.
        // After giving tt a banner weight, every pick must be tt.
        qq.failHourStart = System.currentTimeMillis();
        qq.failHourCount = 2;
        assertTrue(adsUtil.isLmtByFailCountInOneHour(qq));
        adsUtil.cfgFromH5Obj.adCfgs[1].bannerRight = 1;
        for (int i = 0; i < 50; i++) assertSame(tt, adsUtil.getAdControlByAdRight(AdControl.AD_TYPE_BANNER));

        // A window that started 3600000 + 1 ms ago has ended. The limit lifts and the count goes
        // back to 0, both in memory and in storage.
        qq.failHourStart = System.currentTimeMillis() - 3600 * 1000 - 1;
        assertFalse(adsUtil.isLmtByFailCountInOneHour(qq));
        assertEquals(0, qq.failHourCount);
        assertEquals("0", activity.maUtil.getLocalStorage("qq_failHourCount"));
    }
}
