/*
 * Static helpers that check whether the two account service packages are installed, enabled and
 * new enough, and use that to choose an account type and decide whether a signed-in account
 * exists. hasLenovoAccount ties these together: it reads package state, a loaded settings bean and
 * the contact app query, then asks AccountManager for accounts of the type getAccountPackage
 * picks. The phone prefix and country name are mutable static fields shared by every caller, and
 * stripPhoneCodePrefix depends on whichever prefix is currently set. Other helpers hash
 * certificate moduli, convert dp to pixels, and load or store bitmaps in a dot-named folder in app
 * storage.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.lenovo.game.utility.LogUtil;
import com.lenovo.lsf.lenovoid.data.ContactAppQuery;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class LsfUtility {
    /**
     * setPhoneCodePrefix replaces this for all callers, and stripPhoneCodePrefix removes as many
     * leading characters as it holds, which is 3 for the default.
     */
    public static String phoneCodePrefix = "+86";
    public static String countryName = "中国";

    /**
     * Parses certBytes as an X.509 certificate and hashes part of its public key's text. It takes
     * the value after "modulus: " up to the line end, or else the value after "modulus=" up to the
     * next comma. If neither marker appears past index 0, the whole key text is hashed. The result
     * is md5Hex of that text, or null when parsing throws CertificateException.
     */
    public static String md5OfCertModulus(byte[] certBytes) {
        try {
            String keyText = ((X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(certBytes))).getPublicKey().toString();
            // Extract the modulus from the public key's string form
            int start = keyText.indexOf("modulus: ");
            if (start > 0) {
                start += "modulus: ".length();
                // The end is searched from the marker's own position, so a newline earlier in the
                // text can't cut the slice short.
                keyText = keyText.substring(start, keyText.indexOf("\n", keyText.indexOf("modulus:")));
            } else {
                start = keyText.indexOf("modulus=");
                if (start > 0) {
                    start += "modulus=".length();
                    keyText = keyText.substring(start, keyText.indexOf(",", keyText.indexOf("modulus=")));
                }
            }
            return LsfUtility.md5Hex(keyText);
        }
        catch (CertificateException certificateException) {
            LogUtil.d("Utility", certificateException.getMessage());
            return null;
        }
    }

    /**
     * Chooses the AccountManager account type used by hasLenovoAccount. It is the user app's type
     * when running inside that app or when that app is installed and enabled. It is the older
     * service's type only when the older service alone is present. It falls back to the user app's
     * type when neither package is present.
     */
    public static String getAccountPackage(Context context) {
        if ("com.lenovo.lsf.user".equals(context.getPackageName())) {
            return "com.lenovo.lsf.user.account";
        }
        if (LsfUtility.isLsfUserInstalled(context)) {
            return "com.lenovo.lsf.user.account";
        }
        if (LsfUtility.isLsfInstalled(context)) {
            return "com.lenovo.lsf.account";
        }
        return "com.lenovo.lsf.user.account";
    }

    /**
     * A missing or disabled package yields 0, which every version threshold below rejects.
     */
    public static int getLsfVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.lenovo.lsf", PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {
                if (!packageInfo.applicationInfo.enabled) {
                    return 0;
                }
                return packageInfo.versionCode;
            }
            return 0;
        }
        catch (PackageManager.NameNotFoundException nameNotFoundException) {
            return 0;
        }
    }

    public static int getAccountType(String account) {
        return account != null && account.contains("@") ? 2 : 1;
    }

    public static boolean isUssAccount(String account) {
        // Compares the first three characters ignoring case, so "uss123" and "USS9" both match;
        // null or empty also returns true.
        if (!TextUtils.isEmpty(account)) return account.substring(0, 3).equalsIgnoreCase("USS");
        return true;
    }

    /**
     * Passes at once when the user app is installed and enabled. Otherwise the older service's
     * versionCode must exceed 4500000: 4500000 fails, 4500001 passes, and a missing service (code
     * 0) fails.
     */
    public static boolean isLsfVersionSupported(Context context) {
        if (LsfUtility.isLsfUserInstalled(context)) {
            return true;
        }
        int n = LsfUtility.getLsfVersionCode(context);
        if (n <= 4500000) return false;
        return true;
    }

    /**
     * Uses the same rule and threshold as isLsfVersionSupported.
     */
    public static boolean isLsfVersionCompatible(Context context) {
        if (LsfUtility.isLsfUserInstalled(context)) {
            return true;
        }
        int n = LsfUtility.getLsfVersionCode(context);
        if (n <= 4500000) return false;
        return true;
    }

    /**
     * Same check with a higher bar: the older service needs a versionCode above 4721900, so
     * 4600000 passes isLsfVersionSupported but fails here.
     */
    public static boolean isLsfVersionFull(Context context) {
        if (LsfUtility.isLsfUserInstalled(context)) {
            return true;
        }
        int n = LsfUtility.getLsfVersionCode(context);
        if (n <= 4721900) return false;
        return true;
    }

    /**
     * True only when the user app exists and is enabled; a disabled install counts as absent,
     * matching the 0 that getLsfVersionCode returns for it.
     */
    public static boolean isLsfUserInstalled(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.lenovo.lsf.user", PackageManager.GET_SIGNATURES);
            if (packageInfo == null) return false;
            if (!packageInfo.applicationInfo.enabled) return false;
            return true;
        }
        catch (PackageManager.NameNotFoundException nameNotFoundException) {
            return false;
        }
    }

    /**
     * Fetches and decodes on the calling thread. Any exception, including the platform's refusal
     * of network access on the main thread, yields null, and decodeStream also returns null for
     * data that isn't an image.
     */
    public static Bitmap loadBitmapFromUrl(String url) {
        Bitmap bitmap;
        try {
            InputStream in = new URL(url).openStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        }
        catch (Exception exception) {
            bitmap = null;
        }
        return bitmap;
    }

    public static boolean isLsfInstalled(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.lenovo.lsf", PackageManager.GET_SIGNATURES);
            if (packageInfo == null) return false;
            if (!packageInfo.applicationInfo.enabled) return false;
            return true;
        }
        catch (PackageManager.NameNotFoundException nameNotFoundException) {
            return false;
        }
    }

    public static void setPhoneCodePrefix(String prefix) {
        phoneCodePrefix = prefix;
    }

    public static void setCountryName(String name) {
        countryName = name;
    }

    /**
     * Returns accounts containing "@" unchanged. Otherwise it cuts as many leading characters as
     * the current prefix has, without checking that they match it, so with "+86" the account
     * "+86123" becomes "123".
     */
    public static String stripPhoneCodePrefix(String account) {
        if (account.contains("@")) return account;
        account = account.substring(phoneCodePrefix.length());
        return account;
    }

    public static String getCountryName() {
        return countryName;
    }

    /**
     * Matches exactly and case-sensitively: "google" gives 5, "facebook" 6, "sina" 3, "qqsns" 4,
     * and anything else 0.
     */
    public static int getThirdPartyType(String type) {
        if (type.equals("google")) {
            return 5;
        }
        if (type.equals("facebook")) {
            return 6;
        }
        if (type.equals("sina")) {
            return 3;
        }
        if (!type.equals("qqsns")) return 0;
        return 4;
    }

    /**
     * The first package whose check is conclusive decides the answer. When its bean marks the
     * connection as half and ContactAppQuery finds no apps, the answer instead depends on whether
     * AccountManager lists an account of the type getAccountPackage chooses.
     */
    public static boolean hasLenovoAccount(Context context) {
        try {
            if ("com.lenovo.lsf.user".equals(context.getPackageName())) {
                return false;
            }
            PackageManager packageManager = context.getPackageManager();
            // set when the user app is present but only half connected; the second package is then skipped
            boolean checkAccounts = false;
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo("com.lenovo.lsf.user", PackageManager.GET_SIGNATURES);
                if (packageInfo != null && packageInfo.applicationInfo.enabled) {
                    // A null settings bean counts as an account being present. Otherwise
                    // is_contect_apk is the answer, unless half_contact_apk is set.
                    LenovoSetBean lenovoSetBean = LenovoSetLoader.load(context);
                    if (lenovoSetBean != null) {
                        if (!lenovoSetBean.half_contact_apk) {
                            return lenovoSetBean.is_contect_apk;
                        }
                        String[] stringArray = ContactAppQuery.query(context);
                        // If the contact query lists any app, the result is false; a null or empty
                        // result sends control on to the account lookup.
                        if (stringArray != null && stringArray.length > 0) {
                            return false;
                        }
                        checkAccounts = true;
                    } else {
                        return true;
                    }
                }
            }
            catch (PackageManager.NameNotFoundException nameNotFoundException) {
                // fall through to the next package
            }
            if (!checkAccounts) {
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo("com.lenovo.lsf", PackageManager.GET_SIGNATURES);
                    // Reached only when the user app is missing or disabled; a missing or disabled
                    // older service then returns false.
                    if (packageInfo == null || !packageInfo.applicationInfo.enabled) {
                        return false;
                    }
                    // These version name prefixes are rejected before the settings bean is read.
                    if (packageInfo.versionName.startsWith("V3.5.") || packageInfo.versionName.startsWith("V4.0.0.") || packageInfo.versionName.startsWith("V4.0.5.")) {
                        return false;
                    }
                    // Applies the same bean rules as for the user app; a half connection with no
                    // contact apps leaves this try block and reaches the account lookup.
                    LenovoSetBean lenovoSetBean = LenovoSetLoader.load(context);
                    if (lenovoSetBean == null) {
                        return true;
                    }
                    if (!lenovoSetBean.half_contact_apk) {
                        return lenovoSetBean.is_contect_apk;
                    }
                    String[] stringArray = ContactAppQuery.query(context);
                    if (stringArray != null && stringArray.length > 0) {
                        return false;
                    }
                }
                catch (PackageManager.NameNotFoundException nameNotFoundException) {
                    return false;
                }
            }
        }
        catch (Exception exception) {
            // Any other exception during the package checks returns false.
            return false;
        }
        try {
            // Before Android M the permission is treated as granted; from M on it must be granted
            // at run time. Without it the lookup is skipped and the method returns false.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.checkSelfPermission("android.permission.GET_ACCOUNTS") : PackageManager.PERMISSION_GRANTED) == PackageManager.PERMISSION_GRANTED) {
                Account[] accountArray = AccountManager.get(context).getAccountsByType(LsfUtility.getAccountPackage(context));
                if (accountArray != null && accountArray.length > 0) {
                    return true;
                }
            }
        }
        catch (Exception exception) {}
        return false;
    }

    // Returns the middle 16 hex characters of the MD5 digest
    public static String md5Hex(String text) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException noSuchAlgorithmException) {
            LogUtil.d("Utility", noSuchAlgorithmException.getMessage());
            messageDigest = null;
        }
        // A missing MD5 provider or UTF-8 charset returns null instead of throwing, and
        // md5OfCertModulus passes that null on.
        if (messageDigest == null) {
            return null;
        }
        try {
            messageDigest.update(text.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException unsupportedEncodingException) {
            return null;
        }
        // MD5 always gives 16 bytes. Each becomes two lowercase hex digits, with 0x0a padded to
        // "0a", for 32 characters in all; substring(8, 24) keeps the digits of bytes 4 through 11.
        byte[] byArray = messageDigest.digest();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < byArray.length; ++i) {
            int n = byArray[i] & 0xFF;
            if (n < 16) {
                stringBuilder.append("0");
            }
            stringBuilder.append(Long.toString(byArray[i] & 0xFF, 16));
        }
        return stringBuilder.toString().substring(8, 24);
    }

    /**
     * Adds 0.5 before truncating so the result rounds: at density 2.0, 10.3 dp gives 20.6 + 0.5 =
     * 21.1, so 21 px.
     */
    public static int dpToPx(Context context, float f) {
        return (int)(f * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Writes to <files dir>/.lenovo/<name>.jpg, replacing any older file. A null bitmap or
     * context, or no storage directory, does nothing, and I/O exceptions are swallowed, so callers
     * get no signal that a write failed.
     */
    public static void saveBitmap(Context context, Bitmap bitmap, String name) {
        if (bitmap == null) return;
        if (context == null) {
            return;
        }
        // Lollipop and later use internal storage and earlier versions use external app storage,
        // which can be null when that storage is unavailable. loadBitmap makes the same choice, so
        // both resolve to the same path.
        File filesDir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? context.getFilesDir() : context.getExternalFilesDir(null);
        if (filesDir == null) return;
        File file = new File(filesDir.getPath() + "/.lenovo/");
        File file2 = new File(filesDir.getPath() + "/.lenovo/" + name + ".jpg");
        OutputStream outputStream = null;
        try {
            if (!file.exists()) {
                file.mkdirs();
            }
            if (file2.exists()) {
                file2.delete();
            }
            file2.createNewFile();
            outputStream = new FileOutputStream(file2);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
        }
        catch (FileNotFoundException fileNotFoundException) {
            // ignored, stream is closed below
        }
        catch (IOException iOException) {
            // ignored, stream is closed below
        }
        finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                }
                catch (IOException iOException) {}
            }
        }
    }

    /**
     * Returns null when the context, storage directory or file is missing, or when decodeFile
     * can't decode the file.
     */
    public static Bitmap loadBitmap(Context context, String name) {
        if (context == null) return null;
        File filesDir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? context.getFilesDir() : context.getExternalFilesDir(null);
        if (filesDir == null) {
            return null;
        }
        if (!new File(filesDir.getPath() + "/.lenovo/" + name + ".jpg").exists()) return null;
        return BitmapFactory.decodeFile(filesDir.getPath() + "/.lenovo/" + name + ".jpg");
    }

    public static String getPhoneCodePrefix() {
        return phoneCodePrefix;
    }
}
