package com.zalnofen.util;

import java.util.regex.Pattern;

/** Tells a mainland mobile number: 11 digits starting with 1 and a second digit of 3 to 9. */
public class CheckPhoneNumberUtil {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isPhoneNum(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
