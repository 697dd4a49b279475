/*
 * String constants naming the action kinds reported for ads: app start, login or registration,
 * purchase, key-path steps and custom actions.
 */
package utils;

public class AdActionType {
    public static final String START_APP = "START_APP";  //启动应用
    public static final String REGISTER = "REGISTER"; //登录、注册
    public static final String PURCHASE = "PURCHASE";  //充值
    public static final String KEY_ACTION = "KEY_ACTION"; //关键行为路径上的一些操作
    public static final String CUSTOM_ACTION = "CUSTOM_ACTION"; //自定义
}
