/*
 * Phone-number helpers. maskPhone keeps the first 3 and last 4 characters of input that is 11 or
 * more characters long, so 13812345678 becomes 1385678. isPhone checks for an 11-character pattern
 * beginning with 1.
 */
package com.velnovio.login.utils;

import java.util.regex.Pattern;

public class PhoneUtils {

    /**
     * 脱敏
     */
    public static String maskPhone(String phone) {
        if (phone.length() < 11) {
            return phone;
        }
        return phone.substring(0, 3) + phone.substring(phone.length() - 4, phone.length());
    }

    public static boolean isPhone(String phone) {
        if (phone == null || phone.length() <= 0) {
            return false;
        }
        return Pattern.matches("^1[3|4|5|6|7|8|9][0-9]\\d{8}$", phone);
    }
}
