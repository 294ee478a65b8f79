/*
 * Wraps a list of FeesTransactionObjectRequest entries under one field name.
 */
package com.garritia.schoolconnect.api.requestmodels;

import java.util.List;

public class IntitateFeesTransactionMainRequest {

    public List<FeesTransactionObjectRequest> feesOnlineTransactionDTO;
}
