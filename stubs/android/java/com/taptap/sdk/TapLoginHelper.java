// Stand-in for TapTap login (a sign-in service, not served): startTapLogin logs in at once with a
// new openid and answers the registered callback's onLoginSuccess.
package com.taptap.sdk;

import android.app.Activity;

import java.util.UUID;

public class TapLoginHelper {
    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken accessToken);

        void onLoginError(AccountGlobalError error);

        void onLoginCancel();
    }

    private static TapLoginResultCallback loginCallback;
    private static Profile currentProfile;
    public static int startCount;

    public static void init(Activity activity, String clientId) {
    }

    public static void registerLoginCallback(TapLoginResultCallback callback) {
        loginCallback = callback;
    }

    public static void startTapLogin(Activity activity, String... permissions) {
        startCount++;
        currentProfile = new Profile("tap-" + UUID.randomUUID());
        if (loginCallback != null) {
            loginCallback.onLoginSuccess(new AccessToken());
        }
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }
}
