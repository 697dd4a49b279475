/*
 * Base for a loading overlay shown before the game appears. While the overlay exists, a background
 * thread increments totalCount every runSpaceMs milliseconds and posts it to mainHandler, which
 * calls updateViewByCount on the handler's thread. removeView detaches the overlay and clears
 * preloadView, which ends the thread's loop. Subclasses supply the view and the drawing done on
 * each tick.
 */
package view;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import main.MainActivity;

// 预加载原生页面
public class PreLoadingView {
    private static final int MSG_TYPE_PRE_LOADING_UPDATE = 1;
    public static final int TYPE_JJ_GAME = 1;
    public int runSpaceMs = 100;
    public int totalCount = 0;
    public int createWebViewCount = 0;
    public boolean minLoadComplete = false;
    final PreLoadingThread preLoadingThread = new PreLoadingThread();
    /**
     * Bound to the looper of the thread that constructs this object, so updateViewByCount runs on
     * that thread.
     */
    public Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TYPE_PRE_LOADING_UPDATE:
                    updateViewByCount(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };
    protected View preloadView;
    protected MainActivity mainActivity;

    public PreLoadingView(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * If detaching fails, the view is moved far off screen instead. Either way preloadView becomes
     * null, which stops the ticking thread.
     */
    public void removeView() {
        if (preloadView != null) {
            try {
                preloadView.setVisibility(View.INVISIBLE);
                ((ViewGroup)preloadView.getParent()).removeView(preloadView);
            } catch (Exception e) {
                preloadView.setX(10000);
            }
            preloadView = null;
        }
    }

    public boolean canRemove() {
        return preloadView != null;
    }

    public void initView() {
    }

    public void updateViewByCount(int count) {}

    public void initView(boolean haveJkgText, String ageTipStr, String bhText, int ageTip) {}

    public void setToTopView() {}

    // 预加载视图存在期间定时发送刷新消息
    class PreLoadingThread extends Thread {
        @Override
        public void run() {
            // canRemove is checked before each tick, so the loop ends once removeView has run;
            // with the default 100 ms, ten ticks pass per second.
            while (canRemove()) {
                totalCount ++;
                Message msg = new Message();
                msg.what = MSG_TYPE_PRE_LOADING_UPDATE;
                msg.arg1 = totalCount;
                mainHandler.sendMessage(msg);
                SystemClock.sleep(runSpaceMs);
            }
        }
    }
}
