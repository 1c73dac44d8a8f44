/*
 * Builds an Alipay mobile payment order from parameters set one at a time, submits it, and reports
 * the outcome back to the native game code. Callers run Init once with the activity, set each
 * field through set_alipay_next_params, then call Buy, which checks the fields and the price
 * before calling pay. pay joins the fields into a quoted key=value string, signs it with the
 * stored RSA key and runs PayTask on a new thread. The raw result goes to a handler on the main
 * looper, which shows a toast and calls nativeCall with code 104. All state is static and shared
 * by every call.
 */
package com.welsavio.strategylegion2;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.cocos2dx.lib.Cocos2dxActivity;

public class XAliPay {
    /**
     * Fields for the next purchase; until set or cleared they are null, which Buy treats the same
     * as empty.
     */
    public static String next_PARTNER;
    public static String next_RSA_PRIVATE;
    public static String next_NOTIFY_URL;
    public static String next_out_trade_no;
    public static String next_subject;
    public static String next_body;
    public static String next_price;
    
    public static final String SELLER = "seller@example.com";

    /**
     * Type codes for set_alipay_next_params; 0 blanks every field instead of setting one.
     */
    public static final int ALIPAY_PARAM_NEXT_CLEAR_ALL = 0;
    public static final int ALIPAY_PARAM_NEXT_PARTNER = 1;
    public static final int ALIPAY_PARAM_NEXT_RSA_PRIVATE = 2;
    public static final int ALIPAY_PARAM_NEXT_NOTIFY_URL = 3;
    public static final int ALIPAY_PARAM_NEXT_OUT_TRADE_NO = 4;
    public static final int ALIPAY_PARAM_NEXT_SUBJECT = 5;
    public static final int ALIPAY_PARAM_NEXT_BODY = 6;
    public static final int ALIPAY_PARAM_NEXT_PRICE = 7;

    /**
     * Lowest accepted total_fee; "5.89" parses to the same float and passes, while "5.88" is
     * refused.
     */
    public static final float MIN_PAY_PRICE = 5.89f;
    /**
     * Values sent as the second nativeCall argument; the handler sends SUCCESS for status 9000 and
     * NEED_VALIDATE for every other status.
     */
    public static final int PAY_RESULT_FAILED   = 0;
    public static final int PAY_RESULT_SUCCESS  = 1;
    public static final int PAY_RESULT_NEED_VALIDATE = 2;

    
    /**
     * The msg.what tag that links the result posted from pay's worker thread to the handler case.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Once true, later Init calls keep the first handler and its looper.
     */
    public static boolean pay_msg_init_finish = false;
    

    /**
     * Must run before Buy, pay or getSDKVersion, since PayTask, the toasts and the handler's
     * looper all use g_game.
     */
    public static void Init(Cocos2dxActivity activity){
        g_game = activity;
        init_pay_msg_handler();
    }

    public static void set_alipay_next_params(int type , String param)
    {
        // Clearing stores empty strings, so Buy refuses until every field is set again; an unknown
        // type changes nothing.
        if (type == ALIPAY_PARAM_NEXT_CLEAR_ALL){
            next_PARTNER = "";
            next_RSA_PRIVATE = "";
            next_NOTIFY_URL = "";
            next_out_trade_no = "";
            next_subject = "";
            next_body = "";
            next_price = "";
        }else if (type == ALIPAY_PARAM_NEXT_PARTNER){
            next_PARTNER = param;
        }else if (type == ALIPAY_PARAM_NEXT_RSA_PRIVATE){
            next_RSA_PRIVATE = param;
        }else if (type == ALIPAY_PARAM_NEXT_NOTIFY_URL){
            // The parameter is a host only; the scheme is added in front and port 8190 after it.
            next_NOTIFY_URL = "http://" + param + ":8190";
        }else if (type == ALIPAY_PARAM_NEXT_OUT_TRADE_NO){
            next_out_trade_no = param;
        }else if (type == ALIPAY_PARAM_NEXT_SUBJECT){
            next_subject = param;
        }else if (type == ALIPAY_PARAM_NEXT_BODY){
            next_body = param;
        }else if (type == ALIPAY_PARAM_NEXT_PRICE){
            next_price = param;
        }
    }
    
    public static boolean check_price(String m_price)
    {
        // Throws NumberFormatException on non-numeric text; Buy's emptiness check keeps blank
        // values from reaching this.
        float fprice = Float.parseFloat(m_price);
        if (fprice < MIN_PAY_PRICE){
            return false;
        }
        return true;	
    }
    
    public static void Buy() {
        // Any single missing field stops the purchase silently, with only a console line.
        if (TextUtils.isEmpty(next_PARTNER) || TextUtils.isEmpty(next_RSA_PRIVATE) || TextUtils.isEmpty(next_NOTIFY_URL)
           || TextUtils.isEmpty(next_out_trade_no) || TextUtils.isEmpty(next_subject) || TextUtils.isEmpty(next_body)
           || TextUtils.isEmpty(next_price)){
            System.out.printf("lack of alipay next buy info\n");
            return;
        }
        if(!check_price(next_price)){
            System.out.printf("price out of range\n");
            return;
        }
        System.out.printf("AliPay.Buy product %s\n", next_subject);
        pay();
    }

    public static Cocos2dxActivity g_game = null;
    public static Handler mHandler;
    public static void init_pay_msg_handler()
    {
        if (pay_msg_init_finish){
            return;
        }
        // Bound to the main looper, so the toasts and nativeCall run on the UI thread even though
        // the result comes from a worker thread.
        mHandler = new Handler(g_game.getMainLooper()) {
            @SuppressWarnings("unused")
            public void handleMessage(Message msg) {

                	          
                switch (msg.what) {
                    case SDK_PAY_FLAG: {
                       PayResult payResult = new PayResult((String) msg.obj);
                       /**
                        * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                        */
                       String resultInfo = payResult.getResult();
       
                       String resultStatus = payResult.getResultStatus();

                       // Status 9000 means success and 8000 means confirming; any other status is
                       // also sent as NEED_VALIDATE, so native code checks the order instead of
                       // treating it as failed.
                       if (TextUtils.equals(resultStatus, "9000")) {
                           Toast.makeText(g_game, "支付成功", Toast.LENGTH_SHORT).show();
                           System.out.printf("###PAY SUCCESS, return 9000\n");
                           strategylegion.nativeCall(104, PAY_RESULT_SUCCESS, "");
                       } else {
                           // 判断resultStatus 为非"9000"则代表可能支付失败
                           if (TextUtils.equals(resultStatus, "8000")) {
                               Toast.makeText(g_game, "支付结果确认中", Toast.LENGTH_SHORT).show();
                                   System.out.printf("###PAY CONFIRMING, return 8000\n");
                               strategylegion.nativeCall(104, PAY_RESULT_NEED_VALIDATE, "");
                           } else {

                               Toast.makeText(g_game, "支付流程结束,正在核实订单", Toast.LENGTH_LONG).show();
                               System.out.printf("###PAY FAILED, return others\n");
                                strategylegion.nativeCall(104, PAY_RESULT_NEED_VALIDATE, "");
                           }
                       }
                        break;
                    }

                    default:
                        break;
                }
            };
        };

        pay_msg_init_finish = true ;
    }

    public static void pay() {
        // The signature covers exactly this string; the sign and sign_type pairs are appended
        // after it and are not signed.
        String orderInfo = getOrderInfo();

        String sign = sign(orderInfo);
        // Java always supports UTF-8, so the catch should not run; if it did, the signature would
        // stay unencoded.
        try {
            /**
             * 仅需对sign 做URL编码
             */
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        /**
         * 完整的符合支付宝参数规范的订单信息
         */
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
        
        // PayTask.pay blocks until the user finishes, so it runs here and hands its result string
        // back through mHandler.
        Runnable payRunnable = new Runnable() {   
        	@Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(g_game);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在后台线程中调用支付接口
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Each value is wrapped in double quotes, for example subject Gold gives &subject="Gold"; the
     * last four pairs are fixed.
     */
    public static String getOrderInfo() {
        // 合作者身份ID
        String orderInfo = "partner=" + "\"" + next_PARTNER + "\"";

        // 卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + next_out_trade_no + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + next_subject + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + next_body + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + next_price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + next_NOTIFY_URL + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        orderInfo += "&it_b_pay=\"30m\"";

        return orderInfo;
    }

    /**
     * sign the order info. 对订单信息进行签名
     * 
     * @param content
     *            待签名订单信息
     */
    public static String sign(String content) {
        // Reads the key at call time, so it must be set through type 2 before pay runs.
        return SignUtils.sign(content, next_RSA_PRIVATE);
    }

    /**
     * Shows the SDK version as a toast; needs Init to have set g_game.
     */
    public static void getSDKVersion() {
        PayTask payTask = new PayTask(g_game);
        String version = payTask.getVersion();
        Toast.makeText(g_game, version, Toast.LENGTH_SHORT).show();
    }


    /**
     * Added after the signature in pay to name the RSA algorithm used by sign.
     */
    public static String getSignType() {
        return "sign_type=\"RSA\"";
    }
}
