/*
 * Extends Result with the broker's customer count and total brokerage amount.
 */
package com.briletor.platform.model;

import com.briletor.platform.json.Model;

public class BrokerInfoResult extends Result
{
    @Model(path = "custCount")
    public int brokerCustomCount;

    @Model(path = "allRepayAmount")
    public double allBrokerProfit;
}
