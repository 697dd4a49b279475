/*
 * Process-wide configuration state: a client version, a resource version and a Config that
 * resetConfig parses from JSON. The URL helpers compare gVersion with config.gVersionQa to choose
 * between release and QA addresses, and getMjGameIndex maps a sub-channel to an index. All of them
 * read config without a null check, so resetConfig must have parsed successfully first.
 */
package utils;

import com.google.gson.Gson;

public class Constants {

    public static int gVersion = 2;
    public static int resVersion = 0;
    public static String extraHeadersUrl;
    public static Config config;

    public static void resetConfig(String json) {
        try {
            // A parse error is caught and printed, and the previous config stays in place. Gson
            // fills fields by name and leaves any missing key null, zero or false.
            config = new Gson().fromJson(json, Config.class);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static String getGotoUrl(boolean needVersion) {
        // With gVersion 2, a gVersionQa of 2 or less selects gotoUrl, and 3 or more selects
        // gotoUrlQa. The random v parameter makes each returned URL differ; for example, a?b=1
        // becomes a?b=1&v= followed by a random fraction.
        String url = (gVersion >= config.gVersionQa)?config.gotoUrl:config.gotoUrlQa;
        if(needVersion) {
            if(url.indexOf("?") != -1) {
                url += "&v=" + Math.random();
            } else {
                url += "?v=" + Math.random();
            }
        }
        return url;
    }

    public static String getGameIndexUrl() {
        String url = (gVersion >= config.gVersionQa)?config.gameIndexUrl:config.gameIndexUrlQa;
        return url;
    }

    public static int getMjGameIndex(String subChannelId) {
        int id = 0;
        if(subChannelId != null && !subChannelId.equals("")) {
            if(subChannelId != null && config.ttSubChannels != null) {
                int index = -1;
                // ttSubChannels and ttSubChannelMjGameIndexs are read as parallel arrays: a match
                // at position i takes entry i of the second array, so that array must exist and be
                // at least as long.
                for(int i = 0; i < config.ttSubChannels.length; i ++) {
                    if(config.ttSubChannels[i].equals(subChannelId)) {
                        index = i;
                        break;
                    }
                }
                if(index >= 0) {
                    id = config.ttSubChannelMjGameIndexs[index];
                }
            }
        }
        // No sub-channel, no match, or a mapped value of 0 all fall back to mjGameIndex when it is
        // positive, and to 0 otherwise. For example, with channels {"a","b"}, indexes {5,0} and
        // mjGameIndex 3, "a" gives 5 while "b" and "c" give 3.
        if(id == 0) {
            if(config.mjGameIndex > 0) {
                id = config.mjGameIndex;
            }
        }
        return id;
    }

    /**
     * Field names are the JSON keys that resetConfig maps onto, so renaming a field changes which
     * key fills it.
     */
    public class Config {
        public String getResVersionUrl = null;
        public String gVersionUrl = null;
        public String gotoUrl = null;
        public int preLoadingType;
        public String gameIndexUrl = null;
        public int channelId;
        public int gameViewType;
        public String gotoUrlQa = null;
        public String gameIndexUrlQa = null;
        public int gVersionQa;
        public boolean isShowJkg = false;
        public String appReportUrl = null; //上报应用实时在线信息
        public String gdtUserActionSetId = null; //广点通接口上报数据
        public String gdtAppSecretKey = null; //广点通接口上报数据
        public String ttAdAppId = null; //穿山甲
        public String ttAdChannelId = null; //穿山甲
        public String[] ttSubChannels = null;
        public int[] ttSubChannelMjGameIndexs = null;
        public String ksAdAppId = null; //快手广告id，再成长看板上获取
        public String ksAdAppName = null; //快手广告中登记的游戏名称
        public String ksAdChannelId = null; //快手广告中登记的静默下载渠道,应用宝,oppo,华为,vivo
        public String yhxyUrl = null; //app用户协议
        public String yszcUrl = null; //app隐私政策
        public String ageStr = null; // 默认年龄适合14岁以及14岁以上的使用
        public int ageIcon = 0; //苹果下载年龄   默认0岁   0 1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16 17 18 19
        public String bhStr = null; //默认游戏中不断对游戏体验进行升级，有可能会加入GM影响游戏公平，请各位玩家注意游戏公告，并合理使用游戏技能。
        public int webBgColor = 0; //默认0 1：白色
        public int webBgAlpha = 0; //默认0 1：不透明开启
        public String taptapAdUrl = null;
        public int taptapGameId = 0;
        public int mjGameIndex = 0;
    }
}
