// Stand-in for Alipay's PayTask (a billing service that talks to Alipay's servers): every payment
// answers unpaid (6001, cancelled by the user) unless a test itself sets another answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public static final String UNPAID = "resultStatus={6001};memo={};result={}";
    private static volatile String answer = UNPAID;
    private static volatile String lastOrder;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        lastOrder = orderInfo;
        return answer;
    }

    public String getVersion() {
        return "stand-in 1.0";
    }

    // For tests only.
    public static void setAnswerForTest(String testAnswer) {
        answer = testAnswer == null ? UNPAID : testAnswer;
    }

    public static String lastOrder() {
        return lastOrder;
    }
}
