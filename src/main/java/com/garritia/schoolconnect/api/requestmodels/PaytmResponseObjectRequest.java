/*
 * Holds the gateway's transaction reply in lower-case names, with one string for each
 * PaytmBundleObject key except CHECKSUMHASH.
 */
package com.garritia.schoolconnect.api.requestmodels;

public class PaytmResponseObjectRequest {

    public String orderid;
    public String mid;
    public String txnid;
    public String txnamount;
    public String paymentmode;
    public String txndate;
    public String status;
    public String respcode;
    public String respmsg;
    public String gatewayname;
    public String banktxnid;
    public String bankname;
    public String currency;
}
