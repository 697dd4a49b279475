/*
 * Wraps one MainActivity and gives the rest of the app device and platform helpers: reading assets
 * and the APK's own zip, package queries and launches, clipboard, vibration, string storage in a
 * private preferences file, network state, device info, WeChat sharing, downloads and installs,
 * and full-screen web views. Most methods reach Android services through the activity passed to
 * the constructor; the network checks and getOpenApkIntent use the Context argument instead.
 * Shared state is small: the WeChat handle, which initWxApi must set before shareToWx does
 * anything, and two web view fields that each allow one open view at a time. openUrlByWebView and
 * removeOtherWebView work as a pair: the second clears what the first set.
 */
package utils;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v4.content.pm.PackageInfoCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bytedance.hume.readapk.HumeSDK;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import common.CopyData;

import config.VibrateObj;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import main.MainActivity;

import view.web.JjWebView;
import view.web.PayWebView;

public class MainActivityUtil {

    public MainActivity mainActivity;
    private EgretExternalInterface egretExternalInterface;
    public JjWebView otherWebView;  // 打开其他链接用的webview
    public PayWebView payWebView;   // H5支付用的webview
    public String otherWebViewBackTip; // otherWebView的返回提示文字
    private IWXAPI wxApi;  // 微信接口

    /**
     * Only stores both references; wxApi and the web view fields stay null until their own methods
     * set them.
     */
    public MainActivityUtil(MainActivity mainActivity, EgretExternalInterface egretExternalInterface) {
                this.mainActivity = mainActivity;
        this.egretExternalInterface = egretExternalInterface;
    }

    // 读取assets
    public String readFileContentInAssets(String fileName) {
        // Copies the asset through a 4096-byte buffer into memory and decodes the bytes with the
        // platform default charset; on any exception it prints the trace and returns null, so
        // callers must handle null as well as an empty string for an empty file.
        AssetManager assetManager = this.mainActivity.getAssets();
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            inputStream = assetManager.open(fileName);
            byteArrayOutputStream = new ByteArrayOutputStream();
            int length = -1;
            byte[] buffer = new byte[4096];
            while ((length = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer,0,length);
            }
            return new String(byteArrayOutputStream.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
            } catch (IOException e) {}
        }
        return null;
    }

    // 检测当前设备是否安装某个app
    public boolean checkApkExist(String packageName) {
        // Null or empty names return false at once, so getApplicationInfo is never asked about an
        // empty package.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            PackageManager packageManager = this.mainActivity.getPackageManager();
            // The uninstalled-packages flag is renamed on API 24+; with it, an app that was
            // uninstalled but kept its data can still count as present. Only NameNotFoundException
            // means "absent", and any other exception propagates.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                packageManager.getApplicationInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
            } else {
                packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // 打开某个安卓其他app
    public void openApp(String packageName) {
        PackageManager packageManager = this.mainActivity.getPackageManager();
        // getLaunchIntentForPackage returns null when the package is missing or has no launcher
        // activity; in that case nothing happens and the caller gets no signal.
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            this.mainActivity.startActivity(intent);
        }
    }

    // 跳转到内购币商城
    public void goAppShop(String appShopGoUrl) {
        // Plain VIEW intent on the given URL. If no app handles it, startActivity throws
        // ActivityNotFoundException, which is not caught here.
        Intent intent=new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(appShopGoUrl));
        this.mainActivity.startActivity(intent);
    }

    // 获取版本号
    public long getVersionCode() {
        // 0 is the result when the package lookup fails.
        long appVersionCode = 0;
        try {
            PackageInfo packageInfo = this.mainActivity.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(this.mainActivity.getPackageName(), 0);
            // On API 28+ PackageInfoCompat folds the major version into the upper 32 bits; with
            // major 0 and versionCode 12 the result is 12. Older releases read the int versionCode
            // field directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                appVersionCode = PackageInfoCompat.getLongVersionCode(packageInfo);
            } else {
                appVersionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersionCode;
    }

    // 获取版本流水号
    public String getVersionName() {
        // Starts as "" so a failed lookup yields an empty string, though versionName itself can be
        // null if the manifest sets none.
        String appVersionName = "";
        try {
            PackageInfo packageInfo = this.mainActivity.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(this.mainActivity.getPackageName(), 0);
            appVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersionName;
    }

    // 复制文字到剪切板
    public void copyToClipboard(CopyData copyData) {
        ClipboardManager cmb = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is only the clip label; copyData.data is the text that gets pasted.
        ClipData clipData = ClipData.newPlainText("text", copyData.data);
        cmb.setPrimaryClip(clipData);
    }

    // h5缓存
    public void setLocalStorage(String key,String val) {
        // Every key lives in the single private preferences file "localStorage", shared with
        // getLocalStorage.
        SharedPreferences sp = mainActivity.getSharedPreferences("localStorage", Context.MODE_PRIVATE);
        SharedPreferences.Editor et = sp.edit();
        et.putString(key,val);
        // apply方法不会提交失败，commit会返回失败结果
        et.commit();
    }
    public String getLocalStorage(String key) {
        SharedPreferences sp = mainActivity.getSharedPreferences("localStorage", Context.MODE_PRIVATE);
        // A missing key returns "", so callers cannot tell an absent key from one stored as an
        // empty string.
        return sp.getString(key, "");
    }

    // 读取本机手机号码
    public String getNativePhoneNumber() {
        String phoneNumber = null;
        try {
            TelephonyManager tm = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
            // Without phone-state permission this throws SecurityException and the method returns
            // null; getLine1Number may also give null or "" when the SIM carries no number.
            phoneNumber = tm.getLine1Number();
        } catch (SecurityException e) {
            phoneNumber = null;
        }
        return phoneNumber;
    }

    // 手机震动
    public void vibratePhone(VibrateObj vibrateObj) {
        // Zero or negative durations do nothing; the value goes to the vibrator unchanged as
        // milliseconds.
        if (vibrateObj.time > 0) {
            Vibrator vibrator = (Vibrator) mainActivity.getSystemService(Context.VIBRATOR_SERVICE);
            // API 26+ requires a VibrationEffect; a one-shot with the default amplitude matches
            // the older vibrate(long) call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(vibrateObj.time, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(vibrateObj.time);
            }
        }
    }

    // 初始化微信
    public void initWxApi(String appId) {
        // The third argument turns on signature checking; registerApp must follow before requests
        // are sent.
        wxApi = WXAPIFactory.createWXAPI(mainActivity, appId, true);
        wxApi.registerApp(appId);
    }

    // 微信分享朋友圈链接
    // flag: 1 朋友圈，其他 会话
    public void shareToWx(String shareImgDirUrl, String title, String description, String webpageUrl, int shareIconIndex, int flag) {
        // Stays a silent no-op until initWxApi has run.
        if (wxApi == null) {
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // The icon URL is the directory plus the index plus ".png", for example "dir/" and 2 give
        // "dir/2.png". A null directory, an empty download or a failed decode all leave the
        // message without a thumbnail instead of failing.
        byte[] icon = shareImgDirUrl != null ? Util.getByteArrayByUrl(shareImgDirUrl + shareIconIndex + ".png") : null;
        Bitmap bmp = (icon != null && icon.length > 0) ? BitmapFactory.decodeByteArray(icon, 0, icon.length) : null;
        if (bmp != null) {
            msg.thumbData = Util.bmpToByteArray(Util.createBitmapThumbnail(bmp, true), true);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // flag 1 selects the timeline scene; any other value, including 0 or negative numbers,
        // selects a chat session.
        req.scene = flag == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // The boolean from sendReq only shows whether the request was handed to WeChat; it is
        // logged and nothing else happens with it.
        Log.d("MainActivityUtil", "shareToWx scene:" + req.scene + " sent:" + wxApi.sendReq(req));
    }

    // 生成带时间戳的标识符
    private String buildTransaction(String prefix) {
        // Yields the prefix followed by the current milliseconds, so "webpage" becomes "webpage"
        // plus a string of digits; two calls within the same millisecond get the same value.
        return prefix == null ? String.valueOf(System.currentTimeMillis()) : prefix +  System.currentTimeMillis();
    }

    // 加入qq群
    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        // key is appended as given, without URL encoding, to the end of a fixed pre-encoded URI.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            // Any failure to start, such as no handler for the scheme, returns false instead of
            // throwing.
            this.mainActivity.startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }

    // 打开安卓apk包
    public Intent getOpenApkIntent(Context context, String srcPath) {
        // Only paths ending in ".apk" are accepted; everything else returns null without a toast
        // or intent.
        if(TextUtils.isEmpty(srcPath) || !srcPath.endsWith(".apk")) {
            return null;
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        File file = new File(srcPath);
        // A missing file only shows a toast, but the method still returns the built, unstarted
        // intent, so a non-null result does not mean the installer opened.
        if (file.exists()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority is the package name plus ".fileprovider", for example "com.a.b"
                // gives "com.a.b.fileprovider"; it must match a FileProvider declared in the
                // manifest or getUriForFile throws IllegalArgumentException.
                String providerPath = context.getApplicationContext().getPackageName() + ".fileprovider";
                Uri uri = FileProvider.getUriForFile(context, providerPath, file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                context.startActivity(intent);
            } else {
                // Before API 24 a raw file URI can still be passed to the installer.
                intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
                context.startActivity(intent);
            }
        } else {
            Toast.makeText(context,"文件不存在",Toast.LENGTH_LONG).show();
        }
        return intent;
    }

    // 后台下载文件，可选下载完成后安装
    public void downloadByIntent(String url, String fileName, final boolean installAfterDownload) {
        // Only onSuccess does anything; prepare and failure callbacks are empty.
        JjDownloadManager jjDownloadManager = new JjDownloadManager(mainActivity, url, fileName).setListener(new JjDownloadManagerListener() {
            @Override
            public void onPrepare() {}
            @Override
            public void onSuccess(String uri) {
                if (installAfterDownload) {
                    // The downloaded path goes straight to getOpenApkIntent, so the install only
                    // starts when it ends in ".apk", and the returned intent is discarded.
                    MainActivityUtil.this.getOpenApkIntent(mainActivity, uri);
                }
            }
            @Override
            public void onFailed(Throwable e) {}
        });
        jjDownloadManager.download();
        // The toast appears right after download() is called, not when the download finishes.
        Toast.makeText(mainActivity, "已成功在后台开始下载，请稍等...", Toast.LENGTH_LONG).show();
    }

    // 下载文件
    public void downloadFile(String url, String phoneDir, String fileName, String finishTip) {
        // The constructor call is all that happens; the instance is not kept, so it cannot be
        // cancelled or queried from here.
        new DownloadFile(mainActivity,url,phoneDir,fileName,finishTip);
    }

    // 跳转默认（或指定）浏览器，打开某个url
    public void openUrlByBrowser(String url, String browserPkgName) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        // A null or empty package name means "any browser".
        if (browserPkgName != null && !browserPkgName.equals("")) {
            intent.setPackage(browserPkgName);
        }
        // resolveActivity checks whether something can handle the intent, including the package
        // restriction when one is set.
        if (intent.resolveActivity(this.mainActivity.getPackageManager()) != null) {
            if (browserPkgName != null && !browserPkgName.equals("")) {
                mainActivity.startActivity(intent);
            } else {
                // With no package named, the user picks from a chooser titled with the given
                // prompt.
                Intent chooseIntent = Intent.createChooser(intent, "请选择浏览器");
                mainActivity.startActivity(chooseIntent);
            }
        } else {
            try {
                // When nothing resolves, for example the named browser is not installed, it
                // retries without the package restriction; ActivityNotFoundException is caught and
                // printed so the caller never sees it.
                mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    // 使用本地内置webview打开某个url
    public void openUrlByWebView(String url, String backTip) {
        // Only one such web view at a time: while one is open, later calls are ignored, including
        // their URL and back tip.
        if (this.otherWebView != null) {
            return;
        }
        this.otherWebViewBackTip = backTip;
        this.otherWebView = new JjWebView(this.mainActivity);
        this.otherWebView.loadUrl(url);
        // Added to the activity's root layout at full size, over whatever is already shown.
        this.mainActivity.rootLayout.addView(this.otherWebView,
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }
    // 移除otherWebView
    public void removeOtherWebView() {
        if (this.otherWebView == null) {
            return;
        }
        // Children are removed, then the view is detached from its parent before destroy is
        // called; a view that was never attached is only dropped.
        if (otherWebView.getParent() != null) {
            this.otherWebView.removeAllViews();
            ((ViewGroup)this.otherWebView.getParent()).removeView(this.otherWebView);
            this.otherWebView.destroy();
        }
        // Both fields are cleared in every case, so the next openUrlByWebView call can create a
        // new view.
        this.otherWebViewBackTip = null;
        this.otherWebView = null;
    }

    // 使用本地内置webview打开某个支付h5页面
    public void payByH5(String url) {
        // This class only sets payWebView and never clears it; while the field is non-null,
        // further calls return at once.
        if (this.payWebView != null) {
            return;
        }
        // The PayWebView receives this instance as well as the activity.
        this.payWebView = new PayWebView(this.mainActivity, this);

        // 指定referer头
        if (url.contains("wx.tenpay")) {
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer",Constants.extraHeadersUrl);
            this.payWebView.loadUrl(url,extraHeaders);
        } else {
            this.payWebView.loadUrl(url);
        }
        this.mainActivity.rootLayout.addView(this.payWebView,
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    // 获取语言和国家，例如zh-CN
    public String getLanguageAndCountry() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24+ the first entry of the locale list is the user's primary locale.
            locale = mainActivity.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = mainActivity.getResources().getConfiguration().locale;
        }
        // Language and region are joined with "-", so zh and CN give "zh-CN"; a locale with no
        // country yields something like "en-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    // 获取安卓系统版本号，例如4.4.4、5.1等
    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    // 获取安卓系统设备型号，例如Nexus 5
    public String getSystemModel() {
        return Build.MODEL;
    }

    // 获取设备品牌，例如OPPO
    public String getDeviceBrand() {
        return Build.BRAND;
    }

    // 获取设备厂商，例如OPPO
    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    // 获取安卓id
    public String getAndroidId() {
        // Read from secure settings; the value depends on the device and, on newer Android
        // versions, on the app's signing key and user.
        return Settings.Secure.getString(this.mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // 判断网络是否已连接（wi-fi、4g、5g等）
    public boolean isNetworkConnected(Context context) {
        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // API 23+ inspects the capabilities of the active network, which are null when no
            // network is active. Wi-Fi, cellular or Ethernet transport counts as connected even if
            // internet access has not been validated.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        isConnected = true;
                    }
                }
            } else {
                // 6.0出来的NetworkCapabilities替换掉了NetworkInfo的API
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // Before API 23 the deprecated NetworkInfo's connected state is the only test.
                if (networkInfo != null && networkInfo.isConnected()) {
                    isConnected = true;
                }
            }
        }
        return isConnected;
    }

    // 判断wi-fi是否已连接
    public boolean isWifiConnected(Context context) {
        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (capabilities != null) {
                    // True when the active network has a Wi-Fi transport, even if another network
                    // is also up.
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        isConnected = true;
                    }
                }
            } else {
                // 6.0出来的NetworkCapabilities替换掉了NetworkInfo的API
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // Before API 23 the active network must be both connected and of type Wi-Fi.
                if (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    isConnected = true;
                }
            }
        }
        return isConnected;
    }

    // 判断移动数据(4g、5g等)是否已连接
    public boolean isMobileDataConnected(Context context) {
        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (capabilities != null) {
                    // True only when the active network uses a cellular transport; mobile data
                    // held in the background while Wi-Fi is active returns false.
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        isConnected = true;
                    }
                }
            } else {
                // 6.0出来的NetworkCapabilities替换掉了NetworkInfo的API
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // Before API 23 the active network must be both connected and of mobile type.
                if (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    isConnected = true;
                }
            }
        }
        return isConnected;
    }

    // 读取apk包内META-INF/configEx.json的内容
    public String getConfigExStr() {
        String str = "";
        // sourceDir is the path of the installed APK, so this opens the app's own package as a
        // zip.
        String sourceDir = this.mainActivity.getApplicationInfo().sourceDir;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();
                String name = zipEntry.getName();
                // The first entry whose name starts with this path wins and the loop stops,
                // whether or not content was read.
                if (name.startsWith("META-INF/configEx.json")) {
                    long size = zipEntry.getSize();
                    // getSize returns -1 when the size is not known in advance, so such entries
                    // and empty ones both give "".
                    if (size > 0) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(zipFile.getInputStream(zipEntry)));
                        String line;
                        while ((line = br.readLine()) != null) {
                            // Lines are joined without their line breaks, so multi-line JSON still
                            // parses but line structure is lost.
                            str += line;
                        }
                    }
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // An I/O failure or a missing or empty entry all come back as "", never null.
        if (str != null && str.length() > 0) {
            return str;
        }
        return "";
    }

    // 是否需要弹出隐私弹框，默认false
    public boolean needPrivateTip() {
        // 配置了子渠道时根据channel区分具体哪个游戏
        boolean needChannel;
        // The channel is asked from HumeSDK only when sub-channels are configured; otherwise null
        // goes to the lookup.
        if (Constants.config.ttSubChannels != null && Constants.config.ttSubChannels.length > 0) {
            needChannel = true;
        } else {
            needChannel = false;
        }
        String channel = null;
        if (needChannel) {
            channel = HumeSDK.getChannel(this.mainActivity);
        }
        // 0 from the channel lookup falls back to the configured game index.
        int mjUniqueId = Constants.getMjGameIndex(channel);
        if (mjUniqueId == 0) {
            mjUniqueId = Constants.config.mjGameIndex;
        }
        // 需要弹框
        if (mjUniqueId == 5 || mjUniqueId == 81) {
            return true;
        }
        return false;
    }
}
