/*
 * Links the game activity and script bridge to the shared static platform object and forwards game
 * requests to it. The constructor points curPlatform's back-references at this instance, so the
 * most recently built PlatformUtil receives the handler's callbacks; it must run before
 * curPlatform handles any message. realExitGame stops the game view if one exists, finishes the
 * activity, then ends the whole process with System.exit(0).
 */
package platforms;

import android.app.Application;

import main.MainActivity;

import utils.EgretExternalInterface;

public class PlatformUtil {

    public static PlatformBase curPlatform = new PlatformBase();

    public static void initPlatformSdk(Application context) {
        PlatformBase.initSdk(context);
    }

    private MainActivity mainActivity;
    private EgretExternalInterface egretExternalInterface;
    public PlatformLoginData loginData;

    public PlatformUtil(MainActivity mainActivity, EgretExternalInterface egretExternalInterface)
    {
        this.mainActivity = mainActivity;
        this.egretExternalInterface = egretExternalInterface;

        curPlatform.platformUtil = this;
        curPlatform.mainActivity = this.mainActivity;
        curPlatform.egretExternalInterface = this.egretExternalInterface;
    }

    public void login() {
        this.curPlatform.login();
    }

    public void exitGame() {
        this.curPlatform.exitGame();
    }

    public void checkVerified() {
        this.curPlatform.checkVerified();
    }

    public void moreGame() {
        curPlatform.moreGame();
    }

    public void realExitGame() {
        if(mainActivity.gameView != null) {
            mainActivity.gameView.exitGame();
        }

        mainActivity.finish();
        System.exit(0);
    }
}
