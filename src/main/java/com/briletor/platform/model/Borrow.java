/*
 * Models one loan listing, filled from JSON through the @Model paths and passed between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel handle the same
 * twenty-three fields, every @Model field, in the same order. Any field added to one must be added
 * at the same position in the other. status, completeRate, level and type drive the label and
 * predicate methods, which take localized text from the Resources passed in.
 */
package com.briletor.platform.model;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.briletor.platform.R;
import com.briletor.platform.json.Jsonable;
import com.briletor.platform.json.Model;
import com.briletor.platform.utils.CommonUtils;

public class Borrow implements Jsonable, Parcelable
{
    /**
     * The BORROW_ID_* constants are borrowType codes (0, 1 and 3). Within this class only the
     * consumer code 1 is tested, by isConsumer.
     */
    public static final int BORROW_ID_NORMAL_INT = 0;

    /**
     * The BORROW_LEVEL_* constants are borrowLevel codes. getLevelLabel has text for 1 and 2 only,
     * and isPrivilegeForNewer tests for 1.
     */
    public static final int BORROW_LEVEL_NORMAL = 0;

    public static final int BORROW_LEVEL_NEWER = 1;

    public static final int BORROW_LEVEL_VIP_GOLDEN = 2;

    public static final int BORROW_ID_CONSUMER_INT = 1;

    public static final int BORROW_ID_SAFE_INT = 3;

    /**
     * Prefix of string resource names. getStatusLabel appends the status number, so status 3 looks
     * up borrow_status_label_3.
     */
    public static final String BORROW_STATUS_IDENTIFIER_PREFEX = "borrow_status_label_";

    /**
     * Android rebuilds Borrow objects from a Parcel through this creator. It delegates to the
     * Parcel constructor, whose read order is tied to writeToParcel.
     */
    public static final Creator<Borrow> CREATOR = new Creator<Borrow>()
    {
        @Override
        public Borrow createFromParcel(Parcel source)
        {
            return new Borrow(source);
        }

        @Override
        public Borrow[] newArray(int size)
        {
            return new Borrow[size];
        }
    };

    @Model(path = "id")
    public String id;

    @Model(path = "borrowTitle")
    public String title;

    @Model(path = "borrowDayStr")
    public String mDeadline;

    @Model(path = "residualAmountStr")
    public String mRemainedLimit;

    @Model(path = "BorrowAmount")
    public double borrowAmount;

    @Model(path = "status")
    public int status;

    @Model(path = "percent")
    public float completeRate;

    @Model(path = "yield")
    public float mIncomeRatePerYear;

    @Model(path = "borrowDay")
    public int borrowDay;

    @Model(path = "MinAmount")
    public double borrowMinAmount;

    @Model(path = "increment")
    public double borrowVariationAmount;

    @Model(path = "residualAmount")
    public double residualAmount;

    /**
     * Starts at -1, which matches none of the BORROW_ID_* codes, so isConsumer stays false until a
     * type is assigned.
     */
    @Model(path = "borrowType")
    public int type = -1;

    @Model(path = "borrowLevel")
    public int level = BORROW_LEVEL_NORMAL;

    @Model(path = "MaxInvest")
    public double borrowMaxInvestAmount;

    @Model(path = "InvestStartDate")
    public String InvestStartDate;

    @Model(path = "GuaranteeRemark")
    public String GuaranteeRemark;

    @Model(path = "StartYiled")
    public String StartYiled;

    @Model(path = "EndYiled")
    public String EndYiled;

    /**
     * These non-zero defaults hold until a value is assigned by parsing or by the Parcel
     * constructor.
     */
    @Model(path = "PayMethodId")
    public int PayMethodId = 2;

    @Model(path = "isTransfer")
    public int isTransfer = 1;

    //出借人数量
    @Model(path = "usercount")
    public int usercount = 0;

    //追加金额
    @Model(path = "Additional")
    public float mAdditional;

    public Borrow()
    {
        super();
    }

    /**
     * A null Parcel leaves every field at its declared default. Reads must follow exactly the
     * writeToParcel order, because Parcel values carry no names. Swapping two lines would put a
     * value in the wrong field, and a mismatched type would shift every later read.
     */
    public Borrow(Parcel in)
    {
        super();
        if (in != null)
        {
            id = in.readString();
            title = in.readString();
            mIncomeRatePerYear = in.readFloat();
            mDeadline = in.readString();
            mRemainedLimit = in.readString();
            residualAmount = in.readDouble();
            borrowAmount = in.readDouble();
            borrowDay = in.readInt();
            borrowMinAmount = in.readDouble();
            borrowVariationAmount = in.readDouble();
            status = in.readInt();
            completeRate = in.readFloat();
            type = in.readInt();
            level = in.readInt();
            borrowMaxInvestAmount = in.readDouble();
            InvestStartDate = in.readString();
            GuaranteeRemark = in.readString();
            StartYiled = in.readString();
            EndYiled = in.readString();
            PayMethodId = in.readInt();
            isTransfer = in.readInt();
            usercount = in.readInt();
            mAdditional = in.readFloat();
        }
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public float getCompleteRate()
    {
        return completeRate;
    }

    @Override
    public void writeToParcel(Parcel p, int i)
    {
        // The write order here defines the read order in Borrow(Parcel); change both together.
        p.writeString(id);
        p.writeString(title);
        p.writeFloat(mIncomeRatePerYear);
        p.writeString(mDeadline);
        p.writeString(mRemainedLimit);
        p.writeDouble(residualAmount);
        p.writeDouble(borrowAmount);
        p.writeInt(borrowDay);
        p.writeDouble(borrowMinAmount);
        p.writeDouble(borrowVariationAmount);
        p.writeInt(status);
        p.writeFloat(completeRate);
        p.writeInt(type);
        p.writeInt(level);
        p.writeDouble(borrowMaxInvestAmount);
        p.writeString(InvestStartDate);
        p.writeString(GuaranteeRemark);
        p.writeString(StartYiled);
        p.writeString(EndYiled);
        p.writeInt(PayMethodId);
        p.writeInt(isTransfer);
        p.writeInt(usercount);
        p.writeFloat(mAdditional);
    }

    @Override
    public String toString()
    {
        return CommonUtils.ReflectUtils.toString(this);
    }

    public boolean isComplete()
    {
        // True when completeRate is exactly 1.0 or status is anything other than 4. For example,
        // status 4 at 0.6 gives false, status 4 at 1.0 gives true, and status 5 at 0.2 gives true.
        // Float.compare needs an exact match, so 0.9999 does not count as 1.
        return Float.compare(getCompleteRate(), 1f) == 0 || this.status != 4;
    }

    public CharSequence getStatusLabel(Resources res)
    {
        // Status 4 at a rate of exactly 1.0 takes the label of status 5.
        if (Float.compare(getCompleteRate(), 1f) == 0 && this.status == 4)
        { // 满标
            return res.getString(R.string.borrow_status_label_5);
        }
        try
        {
            // getIdentifier returns 0 when no string of that name exists in the package.
            // getString(0) then throws Resources.NotFoundException, which is caught, so the method
            // falls back to borrow_status_label_0.
            int identifier = res.getIdentifier(BORROW_STATUS_IDENTIFIER_PREFEX + status, "string",
                    "com.briletor.platform");
            return res.getString(identifier);
        }
        catch (Exception ignored)
        {
        }
        return res.getString(R.string.borrow_status_label_0);
    }

    public CharSequence getLevelLabel(Resources res)
    {
        // Stays null for level 0 or any value other than 1 and 2, so callers must handle a null
        // label.
        CharSequence levelLabel = null;
        switch (this.level)
        {
            case BORROW_LEVEL_NEWER:
                levelLabel = res.getString(R.string.borrow_level_name_newer);
                break;
            case BORROW_LEVEL_VIP_GOLDEN:
                levelLabel = res.getString(R.string.borrow_level_name_vip_golden);
                break;
        }
        return levelLabel;
    }

    /**
     * 判断当前标是否已经满标
     */
    public boolean isFull()
    {
        return this.status == 5;
    }

    /**
     * 判断当前标是否在还款中
     */
    public boolean isInRefund()
    {
        return this.status == 10;
    }

    /**
     * 判断当前标状态是否既不是4也不是5
     */
    public boolean isInOrAfterRefund()
    {
        return this.status != 4 && this.status != 5;
    }

    public static final String getBorrowTypeString(int type)
    {
        // Gives only the decimal text of the code, e.g. 3 becomes "3", with no label lookup.
        return String.valueOf(type);
    }

    /**
     * 判断当前标是否是新手专属
     */
    public boolean isPrivilegeForNewer()
    {
        return this.level == BORROW_LEVEL_NEWER;
    }

    /**
     * 判断当前标是否是消费贷
     */
    public boolean isConsumer()
    {
        return this.type == BORROW_ID_CONSUMER_INT;
    }
}
