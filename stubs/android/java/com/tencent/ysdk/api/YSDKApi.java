// Stand-in for YSDK (Tencent's sign-in service, not served): login answers the registered
// UserListener at once with flag 0 for the platform asked, and keeps that login as the record;
// logout clears it; switchUser answers false (no launched account); the notch setting and
// reported anti-addiction instructions are recorded; the other calls only take their arguments.
package com.tencent.ysdk.api;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.ArrayList;
import java.util.List;

public class YSDKApi {
    public static UserListener userListener;
    public static ePlatform loggedInPlatform = null;
    public static boolean notchSupport;
    public static final List<AntiAddictRet> reportedInstructions = new ArrayList<AntiAddictRet>();

    public static void init(boolean debug) {
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
    }

    public static void setAntiRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
    }

    public static void setAntiAddictLogEnable(boolean enable) {
    }

    public static void setNotchSupport(boolean support) {
        notchSupport = support;
    }

    public static void login(ePlatform platform) {
        loggedInPlatform = platform;
        UserLoginRet ret = new UserLoginRet();
        getLoginRecord(ret);
        if (userListener != null) {
            userListener.OnLoginNotify(ret);
        }
    }

    public static int getLoginRecord(UserLoginRet ret) {
        if (loggedInPlatform == null) {
            ret.ret = 1;
            ret.flag = 3105;
            ret.platform = ePlatform.None.val();
            return ret.ret;
        }
        ret.ret = 0;
        ret.flag = 0;
        ret.platform = loggedInPlatform.val();
        ret.open_id = "guest-" + loggedInPlatform.val();
        return ret.ret;
    }

    public static void logout() {
        loggedInPlatform = null;
    }

    public static boolean switchUser(boolean useLaunchUser) {
        return false;
    }

    public static void setAntiAddictGameStart() {
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long time) {
        reportedInstructions.add(ret);
    }
}
