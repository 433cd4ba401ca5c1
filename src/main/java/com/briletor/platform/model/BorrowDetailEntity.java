/*
 * Holds a loan detail response as a plain bean: a code, a result string and a list of loan
 * entries, each set and read through accessors rather than @Model annotations. The nested entity's
 * field names match the keys that Borrow reads through its @Model paths, such as BorrowAmount,
 * MinAmount and StartYiled. Some are typed differently from Borrow, for example id as int and
 * borrowLevel as String. The entity also has fields Borrow lacks: description, finishAmount, the
 * raise dates, InvestEndDate and borrowTypeDesc. Only the nested entity is Serializable; the
 * wrapper is not.
 */
package com.briletor.platform.model;

import java.io.Serializable;
import java.util.List;

/**
 * 标详情
 */

public class BorrowDetailEntity
{

    /**
     * Stored as given by setCode; this class gives the value no meaning.
     */
    private String code;
    /**
     * Kept as a String, apart from code; the class does not interpret it.
     */
    private String result;
    /**
     * Null until setBorrowInfoListBo is called. The getter returns the same list reference, so
     * changes made through it show up here.
     */
    private List<BorrowInfoListBoEntity> borrowInfoListBo;

    public void setCode(String code)
    {
        this.code = code;
    }

    public void setResult(String result)
    {
        this.result = result;
    }

    public void setBorrowInfoListBo(List<BorrowInfoListBoEntity> borrowInfoListBo)
    {
        this.borrowInfoListBo = borrowInfoListBo;
    }

    public String getCode()
    {
        return code;
    }

    public String getResult()
    {
        return result;
    }

    public List<BorrowInfoListBoEntity> getBorrowInfoListBo()
    {
        return borrowInfoListBo;
    }

    /**
     * One loan entry. Being Serializable, it can be passed on its own through Java serialization
     * while the outer wrapper cannot.
     */
    public static class BorrowInfoListBoEntity implements Serializable
    {

        //格式化后的类型中文描述
        private String borrowTypeDesc;

        /**
         * An int here, while Borrow keeps id as a String.
         */
        private int id;
        private int borrowDay;
        private String borrowDayStr;
        private String borrowTitle;
        /**
         * The numeric residualAmount and the preformatted residualAmountStr are set separately, so
         * nothing here keeps the two in step.
         */
        private double residualAmount;
        private String residualAmountStr;
        private double BorrowAmount;
        private double MinAmount;
        private int status;
        /**
         * A double here, while Borrow's completeRate is a float.
         */
        private double percent;
        private double increment;
        private int borrowType;
        /**
         * A String here, so it cannot be compared directly with Borrow's int BORROW_LEVEL_* codes.
         */
        private String borrowLevel;
        private double MaxInvest;
        private String description;
        private double finishAmount;
        private String RaiseEndDate;
        private String RaiseBeginDate;
        private String InvestStartDate;
        private String InvestEndDate;
        private String GuaranteeRemark;
        private int PayMethodId;
        /**
         * A double here, while Borrow keeps isTransfer as an int defaulting to 1. This field
         * defaults to 0.0.
         */
        private double isTransfer;
        /**
         * Defaults to 0 like Borrow's usercount, but set only through setUsercount.
         */
        private int usercount;
        /**
         * Matches Borrow's yield key, which Borrow stores in mIncomeRatePerYear.
         */
        private double yield;
        /**
         * A double here, while Borrow's mAdditional is a float.
         */
        private double Additional;

        /**
         * Both kept as raw Strings with no numeric parsing; the key spelling "Yiled" matches the
         * one Borrow uses.
         */
        private String EndYiled;
        private String StartYiled;

        public String getBorrowTypeDesc()
        {
            return borrowTypeDesc;
        }

        public void setBorrowTypeDesc(String borrowTypeDesc)
        {
            this.borrowTypeDesc = borrowTypeDesc;
        }

        public void setId(int id)
        {
            this.id = id;
        }

        public void setBorrowDay(int borrowDay)
        {
            this.borrowDay = borrowDay;
        }

        public void setBorrowDayStr(String borrowDayStr)
        {
            this.borrowDayStr = borrowDayStr;
        }

        public void setBorrowTitle(String borrowTitle)
        {
            this.borrowTitle = borrowTitle;
        }

        public void setResidualAmount(double residualAmount)
        {
            this.residualAmount = residualAmount;
        }

        public void setResidualAmountStr(String residualAmountStr)
        {
            this.residualAmountStr = residualAmountStr;
        }

        public void setBorrowAmount(double BorrowAmount)
        {
            this.BorrowAmount = BorrowAmount;
        }

        public void setMinAmount(double MinAmount)
        {
            this.MinAmount = MinAmount;
        }

        public void setStatus(int status)
        {
            this.status = status;
        }

        public void setPercent(double percent)
        {
            this.percent = percent;
        }

        public void setIncrement(double increment)
        {
            this.increment = increment;
        }

        public void setBorrowType(int borrowType)
        {
            this.borrowType = borrowType;
        }

        public void setBorrowLevel(String borrowLevel)
        {
            this.borrowLevel = borrowLevel;
        }

        public void setMaxInvest(double MaxInvest)
        {
            this.MaxInvest = MaxInvest;
        }

        public void setDescription(String description)
        {
            this.description = description;
        }

        public void setFinishAmount(double finishAmount)
        {
            this.finishAmount = finishAmount;
        }

        public void setRaiseEndDate(String RaiseEndDate)
        {
            this.RaiseEndDate = RaiseEndDate;
        }

        public void setRaiseBeginDate(String RaiseBeginDate)
        {
            this.RaiseBeginDate = RaiseBeginDate;
        }

        public void setInvestStartDate(String InvestStartDate)
        {
            this.InvestStartDate = InvestStartDate;
        }

        public void setInvestEndDate(String InvestEndDate)
        {
            this.InvestEndDate = InvestEndDate;
        }

        public void setGuaranteeRemark(String GuaranteeRemark)
        {
            this.GuaranteeRemark = GuaranteeRemark;
        }

        /**
         * The setter for this field takes lower-camel parameters and assigns them without this.,
         * which works because the field names start with a capital letter.
         */
        public String getEndYiled()
        {
            return EndYiled;
        }

        public void setEndYiled(String endYiled)
        {
            EndYiled = endYiled;
        }

        public String getStartYiled()
        {
            return StartYiled;
        }

        public void setStartYiled(String startYiled)
        {
            StartYiled = startYiled;
        }

        public void setPayMethodId(int PayMethodId)
        {
            this.PayMethodId = PayMethodId;
        }

        public void setAdditional(double Additional)
        {
            this.Additional = Additional;
        }

        /**
         * Takes a double to match the field, so an int from Borrow's isTransfer widens, e.g. 1
         * becomes 1.0.
         */
        public void setIsTransfer(double isTransfer)
        {
            this.isTransfer = isTransfer;
        }

        public void setUsercount(int usercount)
        {
            this.usercount = usercount;
        }

        public void setYield(double yield)
        {
            this.yield = yield;
        }

        public int getId()
        {
            return id;
        }

        public int getBorrowDay()
        {
            return borrowDay;
        }

        public String getBorrowDayStr()
        {
            return borrowDayStr;
        }

        public String getBorrowTitle()
        {
            return borrowTitle;
        }

        public double getResidualAmount()
        {
            return residualAmount;
        }

        public String getResidualAmountStr()
        {
            return residualAmountStr;
        }

        public double getBorrowAmount()
        {
            return BorrowAmount;
        }

        public double getMinAmount()
        {
            return MinAmount;
        }

        public int getStatus()
        {
            return status;
        }

        public double getPercent()
        {
            return percent;
        }

        public double getIncrement()
        {
            return increment;
        }

        public int getBorrowType()
        {
            return borrowType;
        }

        public String getBorrowLevel()
        {
            return borrowLevel;
        }

        public double getMaxInvest()
        {
            return MaxInvest;
        }

        public String getDescription()
        {
            return description;
        }

        public double getFinishAmount()
        {
            return finishAmount;
        }

        public String getRaiseEndDate()
        {
            return RaiseEndDate;
        }

        public String getRaiseBeginDate()
        {
            return RaiseBeginDate;
        }

        public String getInvestStartDate()
        {
            return InvestStartDate;
        }

        public String getInvestEndDate()
        {
            return InvestEndDate;
        }

        public String getGuaranteeRemark()
        {
            return GuaranteeRemark;
        }

        public int getPayMethodId()
        {
            return PayMethodId;
        }

        public double getAdditional()
        {
            return Additional;
        }

        public double getIsTransfer()
        {
            return isTransfer;
        }

        public int getUsercount()
        {
            return usercount;
        }

        public double getYield()
        {
            return yield;
        }

        /**
         * The text is built by hand, so a newly added field appears only if it is also added here.
         * Numbers print through string concatenation, so 0.5 prints as 0.5 and a whole double such
         * as 100 prints as 100.0.
         */
        @Override
        public String toString()
        {
            return "BorrowInfoListBoEntity{" + "Additional=" + Additional + ", id=" + id + ", borrowDay=" + borrowDay + ", borrowDayStr='" + borrowDayStr + '\'' + ", borrowTitle='" + borrowTitle + '\'' + ", residualAmount=" + residualAmount + ", residualAmountStr='" + residualAmountStr + '\'' + ", BorrowAmount=" + BorrowAmount + ", MinAmount=" + MinAmount + ", status=" + status + ", percent=" + percent + ", increment=" + increment + ", borrowType='" + borrowType + '\'' + ", borrowLevel='" + borrowLevel + '\'' + ", MaxInvest=" + MaxInvest + ", description='" + description + '\'' + ", finishAmount=" + finishAmount + ", RaiseEndDate='" + RaiseEndDate + '\'' + ", RaiseBeginDate='" + RaiseBeginDate + '\'' + ", InvestStartDate='" + InvestStartDate + '\'' + ", InvestEndDate='" + InvestEndDate + '\'' + ", GuaranteeRemark='" + GuaranteeRemark + '\'' + ", PayMethodId=" + PayMethodId + ", isTransfer=" + isTransfer + ", usercount=" + usercount + ", yield=" + yield + ", borrowTypeDesc='" + borrowTypeDesc + '\'' + '}';
        }
    }
}
