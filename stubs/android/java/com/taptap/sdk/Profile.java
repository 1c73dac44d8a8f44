// Stand-in for TapTap login (a sign-in service, not served): the logged-in user's profile.
package com.taptap.sdk;

public class Profile {
    private final String openid;

    public Profile(String openid) {
        this.openid = openid;
    }

    public String getOpenid() {
        return openid;
    }
}
