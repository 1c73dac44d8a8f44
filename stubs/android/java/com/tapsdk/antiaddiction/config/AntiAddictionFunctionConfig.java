// Stand-in for TapTap's anti-addiction SDK (a sign-in service, not served): its settings.
package com.tapsdk.antiaddiction.config;

public class AntiAddictionFunctionConfig {
    public final boolean paymentLimit;
    public final boolean onLineTimeLimit;
    public final boolean switchAccount;

    private AntiAddictionFunctionConfig(Builder builder) {
        paymentLimit = builder.paymentLimit;
        onLineTimeLimit = builder.onLineTimeLimit;
        switchAccount = builder.switchAccount;
    }

    public static class Builder {
        private boolean paymentLimit;
        private boolean onLineTimeLimit;
        private boolean switchAccount;

        public Builder enablePaymentLimit(boolean enable) {
            paymentLimit = enable;
            return this;
        }

        public Builder enableOnLineTimeLimit(boolean enable) {
            onLineTimeLimit = enable;
            return this;
        }

        public Builder showSwitchAccount(boolean show) {
            switchAccount = show;
            return this;
        }

        public AntiAddictionFunctionConfig build() {
            return new AntiAddictionFunctionConfig(this);
        }
    }
}
