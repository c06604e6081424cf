/*
 * Application entry point that sets up device and screen helpers, the shared image loader, JPush,
 * Umeng push and analytics, and Xiaomi push on supported devices. It also holds the logged-in
 * user, caching a UserInfo in memory and falling back to a Des3Encrypt-encoded userinfo.json file.
 */
package com.elretia.jinan;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.elretia.commonlibrary.CommonApplications;
import com.elretia.commonlibrary.utils.DeviceUtil;
import com.elretia.commonlibrary.utils.FileUtils;
import com.elretia.commonlibrary.utils.GsonTools;
import com.elretia.commonlibrary.utils.ScreenUtils;
import com.elretia.jinan.bean.UserInfo;
import com.elretia.commonlibrary.safety.Des3Encrypt;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.MiPushRegistar;
import com.umeng.message.PushAgent;

import java.io.File;

public class GlobalApplication extends CommonApplications{
    public final String UMENG_KEY = "YOUR_UMENG_APP_KEY";
    private UserInfo userInfo;
    public boolean islogin = false;
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public  UserInfo getUserInfo() {
        // A null or empty token triggers a file reload, and its result replaces the cache, so this
        // returns null if the file cannot be read.
        if(userInfo == null || userInfo.getToken() == null ||userInfo.getToken().length() == 0){
            userInfo = getUserInfoFromFile();
        }
        return userInfo;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        userInfo = new UserInfo();
        // Helpers get the application context, so they hold nothing tied to an activity.
        DeviceUtil.init(getApplicationContext());
        ScreenUtils.getInstance(getApplicationContext());
        //ImageloaderSettting
        initImageLoader(getApplicationContext());
        //JPush
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        
        //友盟
     PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
     AnalyticsConfig.enableEncrypt(true);
     MobclickAgent.setDebugMode(true);

     mPushAgent.enable();
        
        //小米推送
        if (MiPushRegistar.checkDevice(this)) {
            //MiPush
            MiPushRegistar.register(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        }
    }
    
    public void onTrimMemory(int level){
        super.onTrimMemory(level);
    }

    public static void initImageLoader(Context context) {
        // Uses 5 download threads, one cached size per image in memory, a 2 MiB frequency-limited
        // memory cache, a 50 MiB disc cache, and 5 s connect and 30 s read timeouts. Must run
        // before the shared ImageLoader is used.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(5)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(50 * 1024 * 1024)
                .discCacheSize(50 * 1024 * 1024)
                .imageDownloader(new BaseImageDownloader(context, 5*1000, 30*1000))
                .build();
        ImageLoader.getInstance().init(config);
    }

    public UserInfo getUserInfoFromFile() {
        // Reads userinfo.json from the app's internal files directory as UTF-8, decodes it with
        // Des3Encrypt and parses the JSON into UserInfo, also replacing the cached field; a null
        // read returns null and leaves the field unchanged.
        StringBuilder stringBuffer = FileUtils.readFile(getFilesDir() + File.separator + "userinfo.json", "utf-8");
        if(stringBuffer == null){
            return null;
        }
        userInfo = GsonTools.getPerson(Des3Encrypt.decode(stringBuffer.toString()), UserInfo.class);
        return userInfo;
    }

    public void writeUserInfoFile(String src){
        // The reader decodes with Des3Encrypt before parsing, so src should be the encoded JSON
        // for a later getUserInfoFromFile to succeed.
        FileUtils.writeFile(getFilesDir() + File.separator + "userinfo.json", src, false);
    }
}
