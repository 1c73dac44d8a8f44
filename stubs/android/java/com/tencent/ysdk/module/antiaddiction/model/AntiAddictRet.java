// Stand-in for YSDK (Tencent's sign-in service, not served): an anti-addiction instruction.
package com.tencent.ysdk.module.antiaddiction.model;

public class AntiAddictRet {
    public int ret;
    public String ruleFamily = "";
    public int type;
    public int modal;
    public String title = "";
    public String content = "";
}
