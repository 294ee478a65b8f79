/*
 * Plain holder of a group's name and id, its amounts and balances kept as strings, bank fields,
 * and a nested list of GroupDetailObjectRequest; it has no logic, so formatting amounts is left to
 * whoever fills it.
 */
package com.garritia.schoolconnect.api.requestmodels;

import java.util.List;

/**
 * "getway" keeps the spelling of FeesMainObject's field and its JSON key.
 */
public class FeesDetailsObjectRequest {

    public String groupName;
    public String groupConfigId;
    public String amountPaid;
    public String currDueBal;
    public String fineAmount;
    public String totalBal;
    public String totalDiscount;
    public String transPresent;
    public String bankId;
    public String getway;
    public String bankName;
    public String bankAccNo;
    public String bankAccName;
    public List<GroupDetailObjectRequest> groupDetails;
}
