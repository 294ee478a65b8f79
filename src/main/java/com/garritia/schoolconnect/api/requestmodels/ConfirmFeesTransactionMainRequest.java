package com.garritia.schoolconnect.api.requestmodels;

import java.util.List;

/**
 * feesOnlineTransactionDTO is the list sent with the initiating request, sent again unchanged.
 */
public class ConfirmFeesTransactionMainRequest {

    public List<FeesTransactionObjectRequest> feesOnlineTransactionDTO;
    public String pinnacleTransactionId;
    public List<PaytmResponseObjectRequest> paytmResponse;
}
