// Stand-in for YSDK (Tencent's sign-in service, not served): a login answer or login record.
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public int ret = -1;
    public int flag = -1;
    public int platform = 0;
    public String msg = "";
    public String open_id = "";

    public int getLoginType() {
        return 0;
    }

    @Override
    public String toString() {
        return "UserLoginRet{ret=" + ret + ", flag=" + flag + ", platform=" + platform + ", msg=" + msg + ", open_id=" + open_id + "}";
    }
}
