/*
 * Turns a hex string into bytes and AES-decrypts them into UTF-8 text. It falls back to the input
 * string whenever parsing or decryption fails.
 */
package do_.if_.for_.new_.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES工具
 */

public class AesUtil {

    public static String decrypt(String hexData) {
        String ret = hexData;
        byte[] bytes = null;
        try {
            bytes = hexToBytes(hexData);
            ret = aesDecrypt(bytes, "");
        } catch (Exception e) {
            // 解析失败时返回原字符串
        }
        // aesDecrypt reports failure as null, and a bad hex digit throws out of hexToBytes; both
        // cases return the hex input unchanged.
        return ret == null ? hexData : ret;
    }

    public static byte[] hexToBytes(String hexString) {
        // Two hex digits make one byte, so an odd trailing digit is ignored. For example, "0aff"
        // gives 0x0a and 255, which byteValue stores as -1.
        int len = (hexString.length() / 2);
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }

    public static String aesDecrypt(byte[] encrypted, String password) {
        try {
            String originalString = "";
            SecretKeySpec skey = new SecretKeySpec(password.getBytes("utf-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES");// 创建密码器
            cipher.init(Cipher.DECRYPT_MODE, skey);// 初始化
            byte[] original = cipher.doFinal(encrypted);

            originalString = new String(original, "utf-8");
            return originalString;
        } catch (Exception e) {
            return null;
        }
    }

}
