/*
 * Per-platform ad configuration: app credentials, the default placement ids that AdControl falls
 * back to for each ad kind, several float values, and the hourly failure limit that
 * AdControl.initSdk copies.
 */
package ads;

public class AdCfgObj {
    public String platform = null;
    public String appId = null;
    public String appKey = null;
    public String appName = null;
    public String posId = null;
    public String posId2 = null;
    public String bannerPosId = null;
    public String interstitiaPosId = null;
    public String splashPosId = null;
    public float right = 0;
    public float bannerRight = 0;
    public float interstitialRight = 0;
    public float splashRight = 0;
    public int failCountLmtInOneHour = 0; //1小时内拉视频失败次数限制
}
