package com.garritia.schoolconnect.api.requestmodels;

/**
 * A copy of one FeesGroupObject; "balFeesAmout" keeps that class's spelling.
 */
public class GroupDetailObjectRequest {

    public String headName;
    public String installmentName;
    public String refundFlag;
    public String feesMinusDeductionAmount;
    public String dueDate;
    public String paidAmount;
    public String balFeesAmout;
    public String feesHeadValueId;
    public String ctr;
    public String dueHead;
    public String feesAmount;
}
