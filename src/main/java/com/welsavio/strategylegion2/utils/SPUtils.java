/*
 * Reads and writes boolean flags in one private SharedPreferences file, whose handle is cached
 * statically on first use and then shared by every call. The public key constants name the flags
 * callers pass in.
 */
package com.welsavio.strategylegion2.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {

    private static final String SP_NAME = "demo_sp_data";

    public static final String KEY_APP_IS_SUPPORT_NOTCH = "KEY_APP_IS_SUPPORT_NOTCH";
    public static final String KEY_YSDK_SUPPORT_NOTCH = "KEY_YSDK_SUPPORT_NOTCH";
    public static final String KEY_LOGIN_ACTIVITY_MODE = "KEY_LOGIN_ACTIVITY_MODE";
    public static final String KEY_PRIVACY = "KEY_PRIVACY";
    /**
     * Filled by the first getSp call; later calls return it and ignore their context argument.
     */
    private static SharedPreferences sSp;

    private SPUtils() {
    }

    private static SharedPreferences getSp(Context context) {
        if (null != sSp) {
            return sSp;
        }
        sSp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sSp;
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply() updates the in-memory values at once, so an immediate getBoolean sees the new
        // value, while the disk write happens asynchronously and reports no failure.
        getSp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        // defValue is returned when the key has never been written.
        return getSp(context).getBoolean(key, defValue);
    }
}
