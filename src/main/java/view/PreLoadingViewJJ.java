/*
 * Loading overlay with four spinning progress images and status text, which also drives the switch
 * to the game. initView inflates the overlay over the current content, sets the images and starts
 * the ticking thread. Each tick then reaches updateViewByCount, which spins one image on a fixed
 * cycle and escalates the waiting message. After enough ticks it asks the activity's game view to
 * create the web view and switches to the game view.
 */
package view;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jj85.wydhm.R;

import main.MainActivity;

import utils.Constants;

public class PreLoadingViewJJ extends PreLoadingView {
    /**
     * Parallel arrays: image view imgIDs[i] gets drawable imgResources[i], and updateViewByCount
     * spins the views by the same index.
     */
    private int[] imgIDs = new int[] {R.id.widget0, R.id.widget1, R.id.widget2, R.id.widget3};
    private int[] imgResources = new int[] {
            R.drawable.img_progress_0, R.drawable.img_progress_1, R.drawable.img_progress_2, R.drawable.img_progress_3
    };

    public PreLoadingViewJJ(MainActivity mainActivity) {
        super(mainActivity);
    }

    @Override
    public void initView(boolean haveJkgText, String ageTipStr, String bhText, int ageTip) {
        // The plain initView hides all four tip views first, so only the ones requested here
        // become visible.
        initView();

        if (haveJkgText) {
            TextView t = mainActivity.findViewById(R.id.jkgText);
            t.setVisibility(View.VISIBLE);
        }
        if (ageTipStr != null) {
            TextView t = mainActivity.findViewById(R.id.ageText);
            t.setVisibility(View.VISIBLE);
            t.setText(ageTipStr);
        }
        if (bhText != null) {
            TextView t = mainActivity.findViewById(R.id.bhText);
            t.setVisibility(View.VISIBLE);
            t.setText(bhText);
        }
        // Only ages 8, 12 and 16 have an icon, and any other value leaves the icon hidden.
        if (ageTip == 8 || ageTip == 12 || ageTip == 16) {
            ImageView imageView = mainActivity.findViewById(R.id.imageViewAge);
            imageView.setVisibility(View.VISIBLE);
            if (ageTip == 8) {
                imageView.setImageResource(R.drawable.age_tip_8);
            } else if (ageTip == 12) {
                imageView.setImageResource(R.drawable.age_tip_12);
            } else if (ageTip == 16) {
                imageView.setImageResource(R.drawable.age_tip_16);
            }
        }
    }

    @Override
    public void initView() {
        preloadView = LayoutInflater.from(mainActivity).inflate(R.layout.pre_loading_jj, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        mainActivity.addContentView(preloadView, lp);
        for(int i = 0; i < imgIDs.length; i++) {
            ImageView img = mainActivity.findViewById(imgIDs[i]);
            if (img != null) {
                img.setBackgroundResource(imgResources[i]);
            }
        }
        // A thread can be started only once, so initView may run at most once per instance. The
        // thread starts after preloadView is set, so its canRemove loop does not end at once.
        preLoadingThread.start();
        mainActivity.findViewById(R.id.jkgText).setVisibility(View.INVISIBLE);
        mainActivity.findViewById(R.id.ageText).setVisibility(View.INVISIBLE);
        mainActivity.findViewById(R.id.bhText).setVisibility(View.INVISIBLE);
        mainActivity.findViewById(R.id.imageViewAge).setVisibility(View.INVISIBLE);
    }

    @Override
    public void setToTopView() {
        // Adds the existing preloadView over the content again. It must be detached first, because
        // a view that already has a parent cannot be added.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        mainActivity.addContentView(preloadView, lp);
    }

    @Override
    public void updateViewByCount(int count) {
        // Within each 30-tick cycle, phases 0, 4, 8 and 12 spin images 0 to 3. For example, count
        // 64 has phase 4 and spins image 1, while count 46 has phase 16, giving index 4, which is
        // skipped. At the default 100 ms per tick, a cycle lasts 3 seconds.
        int index = -1;
        int x = (count / 30) * 30;
        if ((count - x) % 4 == 0) {
            index = (count - x) / 4;
        }
        if (index >= 0 && index <= 3) {
            ImageView img = mainActivity.findViewById(imgIDs[index]);

            // Three counter-clockwise turns about the image centre over 1.5 seconds, slowing
            // towards the end and holding the final angle.
            RotateAnimation rotate  = new RotateAnimation(0f, -1080f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

            rotate.setFillAfter(true);
            rotate.setDuration(1500);
            rotate.setRepeatCount(0);

            rotate.setInterpolator(new DecelerateInterpolator());

            if (img != null) {
                img.startAnimation(rotate);
            }
        }

        TextView textview = mainActivity.findViewById(R.id.textview);
        // Messages escalate with the ticks since the web view was requested. Before that request
        // createWebViewCount is 0, so the raw count is used. For example, with the request at
        // count 50, the last message appears from count 476.
        if (count - createWebViewCount > 425) {
            if (textview != null) textview.setText("请确保网络流畅，耐心等待\n或者联系QQ:123456789解决");
        } else if (count - createWebViewCount > 125) {
            if (textview != null) textview.setText("正努力进入游戏，请确保网络流畅...");
        } else if (count - createWebViewCount > 75) {
            if (textview != null) textview.setText("正在进入游戏，请稍等...");
        } else if (count - createWebViewCount > 25) {
            if (textview != null) textview.setText("正在初始化，请耐心等待...");
        }
        // Fires once, at the first tick from 50 on when gameView exists. Storing that tick in
        // createWebViewCount stops repeats and restarts the message timing. minLoadComplete is set
        // before switching to the game view.
        if (createWebViewCount <= 0 && count >= 50 && mainActivity.gameView != null) {
            mainActivity.gameView.createWebViewAndGotoUrl(Constants.getGotoUrl(true));
            if (createWebViewCount == 0) createWebViewCount = count;
            this.minLoadComplete = true;
            mainActivity.goToGameView();
        }
    }
}
