// Stand-in for YSDK (Tencent's sign-in service, not served).
package com.tencent.ysdk.module.pay;

public interface PayListener {
    void OnPayNotify(PayRet ret);
}
