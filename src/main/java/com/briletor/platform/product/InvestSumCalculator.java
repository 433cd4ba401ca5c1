/*
 * Checks and adjusts whole-number investment amounts. An amount is valid from a minimum (base)
 * upward in fixed steps (variation), up to the product's remaining investable balance and an
 * optional cap. The snapping methods round amounts down onto the grid base + k * variation, and
 * validate reports the first rule that fails. Call setBaseAndVeration and updateBase before the
 * other methods, because they all read those values. calculatorIncome gives simple-interest
 * estimates.
 */
package com.briletor.platform.product;

import android.content.res.Resources;
import android.text.TextUtils;

import com.briletor.platform.log.Log;
import com.briletor.platform.utils.CommonUtils;

import java.text.DecimalFormat;

public class InvestSumCalculator {
    private static final String TAG = "InvestSumCalculator";
    /**
     * Both the step and the minimum default to 1000 until setBaseAndVeration supplies nonzero
     * values.
     */
    public static final int VARIATION  = 1000;
    public static final int BASE  = 1000;
    public static final int ERROR_NOERROR = 0;
    public static final int ERROR_INVEST_EMPYT = 1;
    public static final int ERROR_INVEST_LESS_THAN_BASE =2 ;
    public static final int ERROR_INVEST_LESS_THAN_VARIATION = 3;
    public static final int ERROR_INVEST_GREATER_THAN_BALANCE = 4;
    public static final int ERROR_INVEST_GREATER_THAN_MAX = 5;
    public static final int DAYS_PER_YEAR = 365;
    /**
     * 0 means no cap: validate checks the cap only when it is greater than 0.
     */
    private long mMaxInvestValue;
    private long mBase = BASE;
    private long mVariation = VARIATION;
    private double mInvestBalance;
    private double mAccountBalance;

    public InvestSumCalculator(double investBalance, double accountBalance) {
        mInvestBalance = investBalance;
        mAccountBalance = accountBalance;
    }

    /**
     * A zero argument keeps the current value, so once a cap is set it cannot be cleared back to 0
     * here.
     */
    public void setBaseAndVeration(long base, long variation ,long maxInvestValue ) {
        if (base != 0) {
            mBase = base;
        }
        if (variation != 0) {
            mVariation = variation;
        }
        if(maxInvestValue != 0){
            mMaxInvestValue = maxInvestValue;
        }
    }

    /**
     * Text that does not parse counts as 0. With base 1000, step 1000, balance 10000 and text
     * "2500", increasing gives 3500, which snaps down to ((3500-1000)/1000)*1000+1000 = 3000.
     */
    public long changeByDegrees(CharSequence currentText, boolean increase) {
        long currentBalance = 0;
        if (!TextUtils.isEmpty(currentText)) {
            try {
                currentBalance = Long.valueOf(currentText.toString());
            } catch (NumberFormatException ne) {
                Log.printError(TAG, ne);
            }
        }
        if (increase ) {
            currentBalance += mVariation;
        } else {
            currentBalance -= mVariation;
        }
        // The upper clamp runs before the lower one, so when the investable balance is below base
        // the result is still base.
        if(currentBalance > getInvestBalance()){
            currentBalance = (long) getInvestBalance();
        }
        if (currentBalance < mBase) {
            currentBalance = mBase;
        }

        // Integer division drops the part past the last full step, which rounds the amount down
        // onto the grid.
        return ((currentBalance - mBase) / mVariation) * mVariation + mBase;
    }

    //可投金额中，可最大投资金额
    public long getInvestAllValue() {
        /**
         *
         * 可投余额小于余额，注意最小投入和余额取值
         * 余额小于最小可投余额
         * 取等
         * 余额大于最小可投余额，小于剩余可投余额
         * 余额小于剩余可投余额
         */

        long result  = (long)(Double.compare(getInvestBalance(),getAccountBalance())<=0?
                getInvestBalance():getAccountBalance());
        // Starts from the smaller of the investable and account balances, truncated to a whole
        // number. For example, 5200.5 against 8000 gives 5200, which snaps to 5000. A value below
        // base returns 0, meaning nothing can be invested.
        if (result < mBase) {
            return 0;
        } else {
            return ((result - mBase) / mVariation) * mVariation + mBase;
        }
    }

    //按可投余额中最大可以投资额
    public long getInvestAllBalanceValue() {
        // Does the same snapping as getInvestAllValue but uses the investable balance alone,
        // ignoring the account balance.
        long result  = (long)(getInvestBalance());
        if (result < mBase) {
            return 0;
        } else {
            return ((result - mBase) / mVariation) * mVariation + mBase;
        }
    }

    /**
     * Simple interest over a 365-day year. With "10000", rate 0.08 and 73 days the result is
     * 10000*0.08*73/365 = 160.0, so the rate must be a fraction, not a percent.
     */
    public double calculatorIncome(CharSequence investValue, float ratePerYear, int day) {
        return calculatorBalance(investValue) * ratePerYear * day / DAYS_PER_YEAR;
    }


    /**
     * Decimal text such as "100.5" makes Long.valueOf fail, and the result is 0.
     */
    public double calculatorBalance(CharSequence investValue) {
        double currentBalance = 0;
        if (!TextUtils.isEmpty(investValue)) {
            try {
                currentBalance = Long.valueOf(investValue.toString());
            } catch (NumberFormatException ne) {
                Log.printError(TAG, ne);
            }
        }
        return currentBalance;
    }

    /**
     * Checks run in order: empty, below base, above investable balance, above cap when one is set,
     * then off-grid. Unparsable text becomes 0 and so reports below base. With base 1000 and step
     * 500, 2300 leaves remainder 300 and returns ERROR_INVEST_LESS_THAN_VARIATION. The account
     * balance is not checked.
     */
    public int validate(CharSequence current) {
        if (TextUtils.isEmpty(current)) {
            return ERROR_INVEST_EMPYT;
        }
        long currentValue = 0;
        try {
            currentValue = Long.valueOf(current.toString());
        } catch (NumberFormatException ne) {
            Log.printError(TAG, ne);
        }
        if (currentValue < mBase) {
            return ERROR_INVEST_LESS_THAN_BASE;
        } else if (currentValue > getInvestBalance()) {
            return ERROR_INVEST_GREATER_THAN_BALANCE;
        } else if (getMaxInvestAmount() > 0 && currentValue > getMaxInvestAmount()) {
            return ERROR_INVEST_GREATER_THAN_MAX;
        }else {
            long remainder = (currentValue - mBase) % mVariation;
            if (remainder != 0) {
                return ERROR_INVEST_LESS_THAN_VARIATION;
            }
        }

        return ERROR_NOERROR;
    }

    public double getInvestBalance() {
        return mInvestBalance;
    }

    public double getAccountBalance() {
        return mAccountBalance;
    }

    /**
     * Replaces both balances, which every later clamp and check then uses.
     */
    public void updateBase(double investBalance, double accountBalance) {
        mInvestBalance = investBalance;
        mAccountBalance = accountBalance;
    }

    public String getVariationString() {
        return String.valueOf(mVariation);
    }

    public String getBaseString() {
        return String.valueOf(mBase);
    }

    public String getRecomendBaseString(){
        // Balances at or below 1000 recommend the base. Larger balances recommend 1000, or the base
        // when that is higher.
        return String.valueOf(getInvestBalance() <= 1000.0 ? mBase : Math.max(mBase, 1000));
    }



    /**
     * Formatting is delegated to CommonUtils.formatedMinMount, with the same resources passed
     * through.
     */
    public String getFormattedBaseString(Resources res) {
        return CommonUtils.formatedMinMount(mBase, res);
    }

    public String getFormattedVariationString(Resources res) {
        return CommonUtils.formatedMinMount(mVariation, res);
    }

    /**
     * With no cap set this formats 0 as "0"; 1234567 becomes "1,234,567".
     */
    public String getMaxString(Resources res){
      return   new DecimalFormat(",###").format(getMaxInvestAmount());
    }

    public String getInvestBalanceString(Resources res){
        // Truncates to a whole number before grouping, so 10500.9 becomes "10,500".
        return   new DecimalFormat(",###").format((long)getInvestBalance());
    }

    public long getMaxInvestAmount(){
        return mMaxInvestValue;
    }


}
