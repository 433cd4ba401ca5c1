/*
 * Extends Result with the brokerage still due, the brokerage already received and the per-item
 * records.
 */
package com.briletor.platform.model;

import com.briletor.platform.json.Model;

public class BrokerageResult extends Result
{
    @Model(path = "waitrepayamount")
    public double brokerageDueIn;

    @Model(path = "activerepayamount")
    public double brokerageReceived;

    @Model(path = "commDetail")
    public BrokerageRecord[] brokerageRecordList;
}
