package com.zalnofen.constant;

/** Keys of the outside services the app signs in with. */
public class Constant {

    /** WeChat open platform app secret (a placeholder, like the app id beside it in the OAuth URLs). */
    public static String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
}
