/*
 * Holds one customer referred by a broker and their progress through three stages: registered (1),
 * verified (2) and invested (3). The stage predicates nest, so a later stage implies the earlier
 * ones. isNeedGetDetailInfo marks entries past registration whose autonymedDate is empty.
 * updateDateFrom copies the three stage dates from another instance.
 */
package com.briletor.platform.model;

import android.content.res.Resources;
import android.text.TextUtils;

import com.briletor.platform.R;
import com.briletor.platform.json.Model;

public class BrokerCustomer extends Result
{
    public static final int STATUS_REGISTERED = 1;

    public static final int STATUS_AUTONYMED = 2;

    public static final int STATUS_INVESTED = 3;

    @Model(path = "PhoneNumber")
    public String phoneNumber;

    @Model(path = "UserName")
    public String name;

    @Model(path = "date")
    public String date;

    @Model(path = "regisDate")
    public String regisDate;

    @Model(path = "confirmDate")
    public String autonymedDate;

    @Model(path = "investDate")
    public String investDate;

    @Model(path = "InvestStatus")
    public int status;

    /**
     * Delegates to the static form so a bare status code can get the same label.
     */
    public CharSequence getStatusString(Resources res)
    {
        return getStatusString(res, this.status);
    }

    public static CharSequence getStatusString(Resources res, int status)
    {
        CharSequence str;
        switch (status)
        {
            // Any code other than 2 or 3, such as 0 or 7, falls through to the registered label.
            case STATUS_AUTONYMED:
                str = res.getString(R.string.broker_customer_status_autonymed);
                break;
            case STATUS_INVESTED:
                str = res.getString(R.string.broker_customer_status_invested);
                break;
            case STATUS_REGISTERED:
            default:
                str = res.getString(R.string.broker_customer_status_registered);
                break;
        }
        return str;
    }

    public boolean isRegistered()
    {
        // For example, status 3 makes isAutonymed, and so this method, true; status 0 gives false
        // all the way down.
        return this.isAutonymed() || this.status == STATUS_REGISTERED;
    }

    public boolean isAutonymed()
    {
        return this.isInvested() || this.status == STATUS_AUTONYMED;
    }

    public boolean isInvested()
    {
        return this.status == STATUS_INVESTED;
    }

    public boolean isNeedGetDetailInfo()
    {
        // True only for a status other than 1 with no autonymedDate. For example, status 2 with an
        // empty date gives true, and status 1 always gives false.
        return this.status != STATUS_REGISTERED && TextUtils.isEmpty(autonymedDate);
    }

    public void updateDateFrom(BrokerCustomer other)
    {
        // A null argument changes nothing. Otherwise all three dates are copied, nulls included,
        // while name, phone, date and status stay as they were.
        if (other != null)
        {
            this.regisDate = other.regisDate;
            this.autonymedDate = other.autonymedDate;
            this.investDate = other.investDate;
        }
    }
}
