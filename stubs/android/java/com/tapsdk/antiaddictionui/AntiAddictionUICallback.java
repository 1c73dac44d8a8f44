// Stand-in for TapTap's anti-addiction SDK (a sign-in service, not served).
package com.tapsdk.antiaddictionui;

import java.util.Map;

public interface AntiAddictionUICallback {
    void onCallback(int code, Map<String, Object> extra);
}
