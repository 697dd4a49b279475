package platforms;

/**
 * Carried in msg.obj with PLATFORM_LOGIN_FAIL and shown in a toast.
 */
public class MsgObj {
    public int code = 0; //0 成功
    public String msg; //错误信息
}
