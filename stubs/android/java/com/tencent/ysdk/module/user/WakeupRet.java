// Stand-in for YSDK (Tencent's sign-in service, not served): a wake-up answer.
package com.tencent.ysdk.module.user;

public class WakeupRet {
    public int flag;
    public String msg = "";
    public int platform;
}
