/* Stand-in for OkGo's HttpUtils: the app only constructs it. */
package com.lzy.okgo.utils;

public class HttpUtils {
}
