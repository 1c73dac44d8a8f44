// Stand-in for TapTap's anti-addiction SDK (a sign-in service, not served): startup answers the
// callback given to init with code 500 (verified, may play); enterGame and leaveGame are counted.
package com.tapsdk.antiaddictionui;

import android.app.Activity;

import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;

import java.util.HashMap;

public class AntiAddictionUIKit {
    public static final int LOGIN_SUCCESS = 500;

    public static AntiAddictionUICallback callback;
    public static String startedUserId;
    public static boolean startedWithTap;
    public static int enterGameCount;
    public static int leaveGameCount;

    public static void init(Activity activity, String clientId, AntiAddictionFunctionConfig config,
                            AntiAddictionUICallback uiCallback) {
        callback = uiCallback;
    }

    public static void startup(Activity activity, boolean useTapLogin, String userId) {
        startedUserId = userId;
        startedWithTap = useTapLogin;
        if (callback != null) {
            callback.onCallback(LOGIN_SUCCESS, new HashMap<String, Object>());
        }
    }

    public static void enterGame() {
        enterGameCount++;
    }

    public static void leaveGame() {
        leaveGameCount++;
    }
}
