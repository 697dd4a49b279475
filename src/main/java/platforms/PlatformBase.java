/*
 * Default platform implementation whose handler turns login, login-failure and exit messages into
 * actions. The PlatformUtil constructor fills in mainActivity, platformUtil and
 * egretExternalInterface, and these must be set before the handler receives a message. A
 * successful login stores its data on platformUtil and then runs checkVerified. A failed login
 * shows its code and text in a toast, and an exit request ends in platformUtil.realExitGame.
 * initSdk, login, checkVerified and moreGame do nothing here.
 */
package platforms;

import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import main.MainActivity;

import utils.EgretExternalInterface;

public class PlatformBase {

    protected static final int PLATFORM_LOGIN_SUCCESS = 1; //登录成功
    protected static final int PLATFORM_LOGIN_FAIL = 2; //登录结束，失败
    protected static final int PLATFORM_EXIT_GAME = 3; //退出游戏
    protected static final int PLATFORM_CHECK_VERIFIED = 4; //实名认证，登录完成后

    public MainActivity mainActivity;
    public PlatformUtil platformUtil;
    public EgretExternalInterface egretExternalInterface;

    /**
     * Built with no looper argument, so it runs on the looper of the thread that constructs this
     * object, and that thread must have one.
     */
    public Handler myHandler = new Handler()
    {
        public void handleMessage (Message msg)
        {
            switch (msg.what) {
                case PLATFORM_LOGIN_SUCCESS:
                {
                    // msg.obj must be a PlatformLoginData here and a MsgObj in the failure case,
                    // or the cast throws.
                    PlatformLoginData loginData = (PlatformLoginData)msg.obj;
                    platformUtil.loginData = loginData;
                    checkVerified();
                    break;
                }
                case PLATFORM_LOGIN_FAIL:
                {
                    MsgObj msgObj = (MsgObj)msg.obj;
                    Toast.makeText(mainActivity, "msg: " + msgObj.msg + " code: " + msgObj.code, Toast.LENGTH_LONG).show();
                    break;
                }
                case PLATFORM_EXIT_GAME:
                {
                    platformUtil.realExitGame();
                    break;
                }
                default:
                {
                    break;
                }
            }
        }
    };

    public static void initSdk(Application context) {
    }

    public void exitGame() {
        // Exit is posted rather than called directly, so realExitGame runs on the handler's thread
        // after any messages already queued.
        Message realMsg = new Message();
        realMsg.what = PLATFORM_EXIT_GAME;

        myHandler.sendMessage(realMsg);
    }

    public void checkVerified() {

    }

    public void login() {
    }

    public void moreGame() {
    }
}
