/*
 * Hosts the game in the Egret native engine instead of a web view. initView builds and configures
 * the engine, loads the game index URL, links the engine to the activity's external interface and
 * makes the engine's root layout the activity's content. resume, pause and exitGame pass straight
 * to that engine, so they need initView to have created it first.
 */
package view;

import android.widget.FrameLayout;
import android.widget.Toast;

import main.MainActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;

import utils.Constants;

public class GameViewNative extends GameView {
    private EgretNativeAndroid nativeAndroid;

    public GameViewNative(MainActivity mainActivity) {
        super(mainActivity);
    }

    /**
     * init view
     */
    @Override
    public boolean initView() {
        //扩展 native 需要的额外初始化
        if(nativeAndroid != null) {
            // A repeated initView shuts down the previous engine before replacing it.
            nativeAndroid.exitGame();
        }
        nativeAndroid = new EgretNativeAndroid(mainActivity);

        // Without OpenGL ES 2.0 support, the user is told and false is returned before any
        // configuration.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(mainActivity, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return false;
        }

        //扩展 native 需要在 config 实例化后，初始化前进行的个性化设置
        nativeAndroid.config.showFPS = false;
        // 每隔多少帧输出一次fps日志
        nativeAndroid.config.fpsLogTime = 30;
        // 使用组件自带的图片渲染接口
        nativeAndroid.config.disableNativeRender = false;
        // 每次启动不重新解压文件
        nativeAndroid.config.clearCache = false;
        // 白鹭异步加载完成超时时间(毫秒)
        nativeAndroid.config.loadingTimeout = 0L;
        // 沉浸式模式
        nativeAndroid.config.immersiveMode = true;
        // 对刘海机支持
        nativeAndroid.config.useCutout = true;

        // The config fields above must be set before this call. On failure, nothing is attached to
        // the activity.
        if (!nativeAndroid.initialize(Constants.getGameIndexUrl())) {
            Toast.makeText(mainActivity, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return false;
        }

        // This linking happens only after a successful initialize, so the activity is never linked
        // to an engine that failed to start.
        mainActivity.egretExternalInterface.setEntity(nativeAndroid);
        mainActivity.setExternalInterfaces();

        FrameLayout rootFrameLayout = nativeAndroid.getRootFrameLayout();
        mainActivity.setContentView(rootFrameLayout);
        mainActivity.rootLayout = rootFrameLayout;
        return true;
    }

    @Override
    public void resume() {
        nativeAndroid.resume();
    }

    /**
     * pause
     */
    @Override
    public void pause() {
        nativeAndroid.pause();
    }

    /**
     * 退出游戏
     */
    @Override
    public void exitGame() {
        nativeAndroid.exitGame();
    }
}
