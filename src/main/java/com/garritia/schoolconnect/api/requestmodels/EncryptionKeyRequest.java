/*
 * Plain holder of eleven public strings, from merchant and channel identifiers to amount, order,
 * customer and contact details; the underscored names become JSON keys unchanged under Gson's
 * default naming.
 */
package com.garritia.schoolconnect.api.requestmodels;

public class EncryptionKeyRequest {

    public String mid;
    public String industry_type_id;
    public String channel_id;
    public String website;
    public String callback_url;
    public String merchantKey;
    public String txn_amount;
    public String order_id;
    public String cust_id;
    public String email;
    public String mobile_no;
}
