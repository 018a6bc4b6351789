/*
 * Checks a typed account name: isValidName accepts only mobile numbers and isValidEmail only
 * e-mail addresses, and null or empty fails both.
 */
package app.auth.singleuser;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * The forms an account name takes: a mobile number (with or without "+86") or an e-mail address.
 */
public class AccountNameValidator {

    public static boolean isValidName(String name) {
        // "13800000001" and "+8613800000001" match; "23800000001" and a 10-digit number do not.
        return !TextUtils.isEmpty(name) && name.matches("(\\+86)?1\\d{10}");
    }

    public static boolean isValidEmail(String name) {
        return !TextUtils.isEmpty(name) && Patterns.EMAIL_ADDRESS.matcher(name).matches();
    }
}
