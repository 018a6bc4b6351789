/*
 * Static getters for the device and app fields sent to the servers, read from Settings, Build, the
 * locale, the configuration and the telephony service.
 */
package app.channel;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lenovo.payplus.uitils.Utility;

import java.util.Locale;

/**
 * What the servers are told about the device and the app calling them.
 */
public class DeviceInfoProvider {

    /**
     * The device id: Settings.Secure.ANDROID_ID, null when the device has none.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The kind of id getDeviceId gives.
     */
    public static String getDeviceIdType(Context context) {
        // The same value whatever context is passed.
        return "androidid";
    }

    /**
     * The calling app: its package name.
     */
    public static String getSource(Context context) {
        return context.getPackageName();
    }

    /**
     * The channel the APK was packed for, else the calling app.
     */
    public static String getChannelSource(Context context) {
        String channel = Utility.getChannelString(context);
        // A null or empty channel falls back to the package name.
        return TextUtils.isEmpty(channel) ? getSource(context) : channel;
    }

    /**
     * The user's language and country, such as "zh-CN".
     */
    public static String getLang(Context context) {
        Locale locale = Locale.getDefault();
        // A locale with no country gives the language alone, such as "en".
        return TextUtils.isEmpty(locale.getCountry()) ? locale.getLanguage()
                : locale.getLanguage() + "-" + locale.getCountry();
    }

    public static String getLanguage(Context context) {
        return getLang(context);
    }

    /**
     * "pad" on a large screen, else "phone".
     */
    public static String getDeviceCategory(Context context) {
        // Masks out the size bits of screenLayout; both large and xlarge screens count as "pad".
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
    }

    public static String getDeviceVendor(Context context) {
        return Build.MANUFACTURER;
    }

    public static String getDeviceBrand(Context context) {
        return Build.BRAND;
    }

    public static String getDeviceFamily(Context context) {
        return Build.DEVICE;
    }

    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemVersion(Context context) {
        return getOsVersion(context);
    }

    /**
     * The SIM's subscriber id, "" where the app may not read it (API 29 on) or there is none.
     */
    public static String getImsi(Context context) {
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The try block catches the exception thrown when permission is lacking, and a missing
            // service ends in the same "" result.
            String imsi = telephony.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The device's IMEI, "" where the app may not read it (API 29 on) or there is none.
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephony.getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
