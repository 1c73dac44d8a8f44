// Stand-in for TapTap's anti-addiction SDK (a sign-in service, not served): its settings, which
// the stand-in does not act on.
package com.tapsdk.antiaddiction.config;

public class AntiAddictionFunctionConfig {
    public static class Builder {
        public Builder enablePaymentLimit(boolean enable) {
            return this;
        }

        public Builder enableOnLineTimeLimit(boolean enable) {
            return this;
        }

        public Builder showSwitchAccount(boolean show) {
            return this;
        }

        public AntiAddictionFunctionConfig build() {
            return new AntiAddictionFunctionConfig();
        }
    }
}
