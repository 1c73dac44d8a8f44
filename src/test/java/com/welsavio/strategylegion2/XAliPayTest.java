/*
 * Tests XAliPay's order building, signing and result handling. Each test starts from a fresh RSA
 * key and eight order fields. Buy builds the order string, signs it, hands it to PayTask and
 * reports the outcome to the native side as a 104 record, which buy() waits for. PayTask here
 * records the last order and returns UNPAID unless setAnswerForTest sets another answer, so tests
 * can read what was sent and choose what comes back.
 */
package com.welsavio.strategylegion2;

import android.util.Base64;

import com.alipay.sdk.app.PayTask;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class XAliPayTest extends GameTestBase {
    private KeyPair key;

    @Before
    public void order() throws Exception {
        // A new key pair is made each time: the private key goes in as Base64 of its encoded form,
        // and the public key later verifies the signature.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        key = generator.generateKeyPair();
        // As the assertions show, slot 1 becomes partner, slot 3 the host of notify_url with port
        // 8190, slot 4 out_trade_no, slot 5 subject, slot 6 body and slot 7 total_fee; slot 0 may
        // be empty.
        XAliPay.set_alipay_next_params(0, "");
        XAliPay.set_alipay_next_params(1, "2088000000000001");
        XAliPay.set_alipay_next_params(2, Base64.encodeToString(key.getPrivate().getEncoded(), Base64.DEFAULT));
        XAliPay.set_alipay_next_params(3, "pay.example.com");
        XAliPay.set_alipay_next_params(4, "order-77");
        XAliPay.set_alipay_next_params(5, "500金币");
        XAliPay.set_alipay_next_params(6, "500 gold");
        XAliPay.set_alipay_next_params(7, "6.00");
    }

    private static void buy() throws InterruptedException {
        XAliPay.Buy();
        waitFor(() -> !nativeCallsOf(104).isEmpty());
    }

    @Test
    public void signedOrderIsPaidAndAnsweredUnpaid() throws Exception {
        buy();
        String payInfo = PayTask.lastOrder();
        // The signed text is everything before &sign="; skipping the seven characters of that
        // marker reaches the signature, which ends at the quote before &sign_type.
        String order = payInfo.substring(0, payInfo.indexOf("&sign=\""));
        assertTrue(order.startsWith("partner=\"2088000000000001\"&seller_id=\"seller@example.com\"&out_trade_no=\"order-77\""));
        assertTrue(order.contains("&subject=\"500金币\"&body=\"500 gold\"&total_fee=\"6.00\"&notify_url=\"http://pay.example.com:8190\""));
        assertTrue(order.endsWith("&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\""));
        assertTrue(payInfo.endsWith("\"&sign_type=\"RSA\""));

        String sign = payInfo.substring(order.length() + 7, payInfo.indexOf("\"&sign_type"));
        Signature verifier = Signature.getInstance("SHA1WithRSA");
        verifier.initVerify(key.getPublic());
        verifier.update(order.getBytes(StandardCharsets.UTF_8));
        // The signature is URL-encoded Base64, so it is decoded twice before a SHA1withRSA check
        // over the UTF-8 order text.
        assertTrue(verifier.verify(Base64.decode(URLDecoder.decode(sign, "UTF-8"), Base64.DEFAULT)));

        // PayTask's default unpaid answer should give this toast and a 104:2: record.
        assertEquals("支付流程结束,正在核实订单", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("104:2:"), nativeCallsOf(104));
    }

    @Test
    public void paidAndConfirmingAnswers() throws Exception {
        // Answer 9000 is expected to give the success toast and 104:1:, and 8000 the confirming
        // toast and 104:2:.
        PayTask.setAnswerForTest("resultStatus={9000};memo={};result={success=\"true\"}");
        buy();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("104:1:"), nativeCallsOf(104));

        com.welsavio.strategylegion2.nativecore.ShadowNativeCore.clear();
        PayTask.setAnswerForTest("resultStatus={8000};memo={};result={}");
        buy();
        assertEquals("支付结果确认中", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("104:2:"), nativeCallsOf(104));
    }

    private static String buyPrints() throws InterruptedException {
        // Captures what Buy prints; the short sleep and idle let any background work finish before
        // the checks run.
        String printed = printed(XAliPay::Buy);
        Thread.sleep(200);
        idle();
        return printed;
    }

    @Test
    public void missingFieldOrLowPricePaysNothing() throws Exception {
        String before = PayTask.lastOrder();
        XAliPay.set_alipay_next_params(6, "");
        assertTrue(buyPrints().contains("lack of alipay next buy info"));
        XAliPay.set_alipay_next_params(0, "");
        assertTrue(buyPrints().contains("lack of alipay next buy info"));

        // Restores every field, since the earlier checks left slot 6 empty.
        order();
        XAliPay.set_alipay_next_params(7, "5.00");
        assertTrue(buyPrints().contains("price out of range"));
        assertSame(before, PayTask.lastOrder());
        assertTrue(nativeCallsOf(104).isEmpty());
    }

    @Test
    public void sdkVersionShowsAsToast() {
        XAliPay.getSDKVersion();
        assertEquals(new PayTask(game).getVersion(), ShadowToast.getTextOfLatestToast());
    }
}
