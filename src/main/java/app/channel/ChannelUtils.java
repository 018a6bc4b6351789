/*
 * Reads channel data written into the installed APK file. Each public method resolves the APK path
 * from the ApplicationInfo of the given Context and hands that file to ChannelReader, returning
 * null when no path is found. getChannel and getChannelOrDefault go through getChannelInfo, and
 * getChannelMapValue goes through getChannelMap, so every lookup reads the APK again and nothing
 * is cached.
 */
package app.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.ChannelReader;

import java.io.File;
import java.util.Map;

/**
 * 读取channel工具类
 */
public class ChannelUtils {

    /**
     * 获取指定key对应的value，从前面获取channel信息中，直接得到map对象
     *
     * @param key 自定义的属性
     */
    public static String getChannelMapValue(Context context, String key) {
        Map<String, String> channel = getChannelMap(context);
        if (channel == null) {
            return null;
        } else {
            return channel.get(key);
        }
    }

    /**
     * 直接从apk对应的zip包中获取
     */
    public static ChannelInfo getChannelInfo(Context context) {
        String apkPath = getApkPath(context);
        if (TextUtils.isEmpty(apkPath)) {
            return null;
        }
        return ChannelReader.get(new File(apkPath));
    }

    /**
     * 获取渠道信息中的渠道值
     *
     * @return channel{渠道名}
     */
    public static String getChannel(Context context) {
        return getChannelOrDefault(context, null);
    }

    /**
     * 获取渠道信息中键值对的集合
     *
     * @return channelMap
     */
    public static Map<String, String> getChannelMap(Context context) {
        String apkPath = getApkPath(context);
        if (TextUtils.isEmpty(apkPath)) {
            return null;
        }
        return ChannelReader.getMap(new File(apkPath));
    }

    /**
     * 获取渠道信息中的渠道值，若没有获取到，使用默认值
     */
    public static String getChannelOrDefault(Context context, String defChannelValue) {
        ChannelInfo channel = getChannelInfo(context);
        if (channel == null) {
            return defChannelValue;
        } else {
            // The default is used only when getChannelInfo returns null; otherwise whatever
            // getChannel() returns, null included, is passed through.
            return channel.getChannel();
        }
    }

    /**
     * 获取程序所在的apk路径
     */
    public static String getApkPath(Context context) {
        // Any Throwable while reading the ApplicationInfo is swallowed and reported as a null
        // path, which callers treat the same as an empty path.
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            if (appInfo == null) {
                return null;
            }
            return appInfo.sourceDir;
        } catch (Throwable t) {
        }
        return null;
    }
}
