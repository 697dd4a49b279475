package config;

import ads.AdCfgObj;

/**
 * Plain holder. Fields not given an initial value start as null, 0 or false.
 */
public class CfgFromH5Obj {
    public String extraHeadersUrl = null;

    public AdCfgObj[] adCfgs; //启动广告，、闪屏广告等配置

    public long minSecNoRepeat; //多久内统计只算一次
    public boolean preLoadVideoAd; //页面切入后台，是否预加载激励广告视频

    public int orientation; //横竖屏
    public String shareImgDirUrl; //微信分享图片目录
    public String wxAppId;  //微信APP id
}
