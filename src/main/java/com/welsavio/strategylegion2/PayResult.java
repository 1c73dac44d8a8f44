/*
 * Reads a semicolon-separated payment answer and keeps only its status and result values, so any
 * other key, such as memo, is dropped. An empty or null input, or a key that is absent or
 * malformed, leaves that field null.
 */
package com.welsavio.strategylegion2;

import android.text.TextUtils;

// 解析PayTask返回的 resultStatus={...};memo={...};result={...}
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }

        for (String resultParam : rawResult.split(";")) {
            // resultStatus must be tested before result, because it also starts with "result" and
            // would otherwise be read with the wrong key and come out null.
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = getValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("result")) {
                result = getValue(resultParam, "result");
            }
        }
    }

    private String getValue(String content, String key) {
        String prefix = key + "={";
        int begin = content.indexOf(prefix) + prefix.length();
        int end = content.lastIndexOf("}");
        // Example: for "resultStatus={42}" begin is 14 and end is 16, giving "42". A missing
        // prefix makes begin prefix.length() - 1, so the result is null.
        if (begin < prefix.length() || end < begin) {
            return null;
        }
        return content.substring(begin, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
