// Stand-in for YSDK (Tencent's sign-in service, not served): the login platforms.
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    None(0), QQ(1), WX(2), Guest(7);

    private final int value;

    ePlatform(int value) {
        this.value = value;
    }

    public int val() {
        return value;
    }
}
