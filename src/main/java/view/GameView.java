/*
 * Base for the two ways of hosting the game, holding the owning activity. Every hook does nothing
 * here, and initView and createWebViewAndGotoUrl report false unless a subclass overrides them.
 */
package view;

import main.MainActivity;

public class GameView {
    public final static int TYPE_NATIVE = 1;
    public final static int TYPE_WEB = 2;
    protected MainActivity mainActivity = null;

    public GameView(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * 生成内容View
     */
    public boolean initView() { return false; }

    /**
     * resume
     */
    public void resume() {}

    /**
     * pause
     */
    public void pause() {}

    /**
     * 退出游戏
     */
    public void exitGame() {}

    /**
     * 创建WebView
     */
    public boolean createWebViewAndGotoUrl(String url) { return false; }
}
