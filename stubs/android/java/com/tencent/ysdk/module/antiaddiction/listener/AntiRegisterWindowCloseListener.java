// Stand-in for YSDK (Tencent's sign-in service, not served).
package com.tencent.ysdk.module.antiaddiction.listener;

public interface AntiRegisterWindowCloseListener {
    void onWindowClose();
}
