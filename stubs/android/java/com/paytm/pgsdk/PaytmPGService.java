// Stand-in for the Paytm payment SDK: no payment is made; every transaction is answered unpaid.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class PaytmPGService {

    private final boolean staging;
    private boolean logEnabled;
    private PaytmOrder order;

    private PaytmPGService(boolean staging) {
        this.staging = staging;
    }

    public static PaytmPGService getStagingService() {
        return new PaytmPGService(true);
    }

    public static PaytmPGService getProductionService() {
        return new PaytmPGService(false);
    }

    public void enableLog(Context context) {
        logEnabled = true;
    }

    /**
     * The certificate is not used; the app passes null.
     */
    public void initialize(PaytmOrder order, Object inCertificate) {
        this.order = order;
    }

    /**
     * Answers on the main thread through onTransactionResponse, with the order's own ORDERID,
     * MID and TXNAMOUNT: STATUS "TXN_FAILURE", the payment was not made.
     */
    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        final PaytmPaymentTransactionCallback callback) {
        Map<String, String> params = order.getRequestParamMap();
        final Bundle response = new Bundle();
        response.putString("ORDERID", params.get("ORDER_ID"));
        response.putString("MID", params.get("MID"));
        response.putString("TXNAMOUNT", params.get("TXN_AMOUNT"));
        response.putString("CHECKSUMHASH", params.get("CHECKSUMHASH"));
        response.putString("CURRENCY", "INR");
        response.putString("TXNDATE", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        response.putString("STATUS", "TXN_FAILURE");
        response.putString("RESPCODE", "99");
        response.putString("RESPMSG", "Payment was not made: this build has no payment gateway");
        response.putString("TXNID", "");
        response.putString("BANKTXNID", "");
        response.putString("PAYMENTMODE", "");
        response.putString("GATEWAYNAME", "");
        response.putString("BANKNAME", "");
        if (logEnabled) {
            Log.d("PaytmPGService", (staging ? "staging" : "production") + " transaction " + response);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onTransactionResponse(response);
            }
        });
    }
}
