/*
 * Extends Result with the customer array plus registered, verified and invested counts taken
 * straight from the response.
 */
package com.briletor.platform.model;

import com.briletor.platform.json.Model;

public class BrokerCustomersResult extends Result
{
    @Model(path = "custLst")
    public BrokerCustomer[] mBrokerCustomers;

    @Model(path = "regisCount")
    public int registeredCount;

    @Model(path = "confirmCount")
    public int autonymedCount;

    @Model(path = "investCount")
    public int investedCount;
}
