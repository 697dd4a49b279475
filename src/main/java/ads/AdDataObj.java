/*
 * Request parameters passed to AdControl's show and load methods; when posId is null or empty,
 * those methods fill it in place from the AdCfgObj defaults.
 */
package ads;

public class AdDataObj {
    public int shareType = 0; //播放视频,横幅,插屏，开屏
    public Object shareParam = 0; //点击分享,分享视频
    public String bannerId = null;
    public String interstitialId = null;
    public String posId = null;
    public int width = 0;
    public int height = 0;
    public float x = 0 ;
    public float y = 0 ;
    public int curVideoId = 0 ;
    public int userId = 0;
    public String cusData = null;
}
