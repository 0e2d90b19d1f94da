/*
 * Reads and writes string values in private SharedPreferences files. The app uses the
 * "HappyFreightGood" file for login, push and auth state. createFile seeds that file with default
 * values, and the other callers then go through putValue and getValue with a file name and key.
 */
package com.galrotro.happy_freight_good.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPFUtil {
    public static final String HappyFreightGood = "HappyFreightGood";

    /**
     * Writes the defaults, including "auth" as "0" and an empty token, over any values already
     * there. Calling it after login clears the session.
     */
    public static void createFile(Context c) {
        System.out.println("创建文本");
        SharedPreferences spf = c.getSharedPreferences(HappyFreightGood, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = spf.edit();
        e.putString("isOne", "false");
        e.putString("token", "");
        e.putString("pushToken", "322321232");
        e.putString("isLogin", "false");
        e.putString("userId", "");
        e.putString("password", "");
        e.putString("isPerfectInformation", "0");
        e.putString("userPhone", "");
        e.putString("userAvatar", "");
        e.putString("huanxin_password", "");
        e.putString("auth", "0");
        e.commit();
    }

    // 写入
    public static Boolean putValue(Context c, String fileName, String key, String value) {
        SharedPreferences spf = c.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = spf.edit();
        e.putString(key, value);
        // commit writes synchronously and returns whether the write reached storage.
        return e.commit();
    }

    // 读取
    public static String getValue(Context c, String fileName, String key,
                                  String defaultValue) {
        SharedPreferences spf = c.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        System.out.println("Key：" + key);
        // getString throws ClassCastException if the key holds a non-string value. Every write in
        // this class stores strings.
        return spf.getString(key, defaultValue);
    }
}
