package com.alritra.gamesdk.util;

/**
 * Input rules of the login screens: a phone is a mainland mobile number (11 digits starting with
 * 1); a password to log in with has 6 to 16 characters; a new password has 6 to 16 letters or
 * digits.
 */
public class SDKValid {

    public static boolean IsValidString(String s) {
        // Only null and "" fail; " " passes.
        return s != null && s.length() > 0;
    }

    public static boolean validatePho(String phone) {
        // matches needs the whole string to fit, so "+86..." or 12 digits fail.
        return phone != null && phone.matches("1\\d{10}");
    }

    public static boolean validatePwdSimple(String pwd) {
        return pwd != null && pwd.length() >= 6 && pwd.length() <= 16;
    }

    public static boolean validatePwd(String pwd) {
        return pwd != null && pwd.matches("[A-Za-z0-9]{6,16}");
    }
}
