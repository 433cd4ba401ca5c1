/*
 * Holds one brokerage line: a date, an amount, a name, a customer-count text and a status code.
 * Status 1 means received and 0 means income.
 */
package com.briletor.platform.model;

import android.content.res.Resources;

import com.briletor.platform.R;
import com.briletor.platform.json.Jsonable;
import com.briletor.platform.json.Model;

public class BrokerageRecord implements Jsonable
{
    public static final int STATUS_INCOME = 0;

    public static final int STATUS_RECEIVED = 1;

    @Model(path = "waitsenddate")
    public String date;

    @Model(path = "repayamount")
    public double amount;

    @Model(path = "name")
    public String name;

    @Model(path = "customcount")
    public String customcount;

    @Model(path = "status")
    public int status;

    /**
     * Any status other than 1 shows the income label, so unknown codes read as income here.
     */
    public CharSequence getStatusInfo(Resources res)
    {
        CharSequence statusInfo;
        switch (this.status)
        {
            case STATUS_RECEIVED:
                statusInfo = res.getString(R.string.broker_brokerage_record_status_received);
                break;
            case STATUS_INCOME:
            default:
                statusInfo = res.getString(R.string.broker_brokerage_record_status_income);
                break;
        }
        return statusInfo;
    }

    public boolean isReceived()
    {
        // Tests for 1 alone, so a status such as 2 shows the income label and also reports not
        // received.
        return this.status == STATUS_RECEIVED;
    }
}
