package com.garritia.schoolconnect.api.requestmodels;

/**
 * The payment gateway's answer, copied key for key out of the Bundle it hands back.
 */
public class PaytmBundleObject {

    public String STATUS;
    public String CHECKSUMHASH;
    public String BANKNAME;
    public String ORDERID;
    public String TXNAMOUNT;
    public String TXNDATE;
    public String MID;
    public String TXNID;
    public String RESPCODE;
    public String BANKTXNID;
    public String PAYMENTMODE;
    public String GATEWAYNAME;
    public String RESPMSG;
    public String CURRENCY;
}
