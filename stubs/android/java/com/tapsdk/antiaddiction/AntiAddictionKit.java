// Stand-in for TapTap's anti-addiction SDK (a sign-in service, not served): the current user's
// age limit, 18 unless a test sets another.
package com.tapsdk.antiaddiction;

public class AntiAddictionKit {
    public static volatile int userAgeLimit = 18;

    public static int currentUserAgeLimit() {
        return userAgeLimit;
    }
}
