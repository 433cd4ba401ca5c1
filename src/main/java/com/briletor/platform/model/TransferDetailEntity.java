/*
 * Holds one transfer-detail reply as a plain container: a code and message pair plus one nested
 * result record. TransferDetailEntity only wraps ResultEntity, which carries the per-item values.
 * Neither class computes, checks or converts anything, so each getter returns exactly what its
 * setter last stored, or null, 0 or 0.0 if that setter was never called. No call order is
 * required, and nothing is synchronized, so an instance filled on one thread and read on another
 * needs ordering supplied by the caller.
 */
package com.briletor.platform.model;

/**
 * Top-level envelope; nothing here ties the code or message text to whether result is set, so
 * readers must check getResult for null themselves.
 */
public class TransferDetailEntity {

    private String code;
    private String message;
    /**
     * A single nested record rather than a list; setResult keeps the caller's reference, so later
     * changes made to that ResultEntity show through getResult.
     */
    private ResultEntity result;

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(ResultEntity result) {
        this.result = result;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ResultEntity getResult() {
        return result;
    }

    /**
     * Flat record of transfer values mixing String, Object, double and int fields. Object fields
     * take any value with no cast, so a reader must test the runtime type, for example with
     * instanceof, before use. The int and double fields cannot be null and read 0 when unset.
     */
    public static class ResultEntity {
        /**
         * Money-like values such as amount, buyAmount and transferCost are kept as text; no
         * arithmetic or rounding happens here, so callers parse them and choose their own numeric
         * type.
         */
        private String amount;
        private Object applyDate;
        private Object applyTime;
        private String borrowDate;
        private Object borrowDay;
        private String borrowInfoTitle;
        private Object borrowTitle;
        private Object borrowType;
        private String borrowinfoid;
        private String buyAmount;
        private Object content;
        /**
         * cost is the only money-like field held as a double, so sums done by callers carry binary
         * rounding: adding 0.1 and 0.2 gives 0.30000000000000004.
         */
        private double cost;
        private Object costYield;
        private String cutTransferPrice;
        private String discount;
        private String expiresTimeStr;
        private String firstAmout;
        /**
         * holdDay and transferDays default to 0, which cannot be told apart from a zero that was
         * set on purpose.
         */
        private int holdDay;
        private String investRecordId;
        private String investStartDate;
        private Object investenddate;
        /**
         * nextId appears only in this class of the three shown, and like the other Object fields
         * it is stored without any type check.
         */
        private Object nextId;
        private String platformOutAmout;
        private String prospective;
        private Object resourceTransferId;
        private Object transferActualPrice;
        private String transferCost;
        private Object transferDate;
        private int transferDays;
        private Object transferFee;
        private String yield;

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setApplyDate(Object applyDate) {
            this.applyDate = applyDate;
        }

        public void setApplyTime(Object applyTime) {
            this.applyTime = applyTime;
        }

        public void setBorrowDate(String borrowDate) {
            this.borrowDate = borrowDate;
        }

        public void setBorrowDay(Object borrowDay) {
            this.borrowDay = borrowDay;
        }

        public void setBorrowInfoTitle(String borrowInfoTitle) {
            this.borrowInfoTitle = borrowInfoTitle;
        }

        public void setBorrowTitle(Object borrowTitle) {
            this.borrowTitle = borrowTitle;
        }

        public void setBorrowType(Object borrowType) {
            this.borrowType = borrowType;
        }

        public void setBorrowinfoid(String borrowinfoid) {
            this.borrowinfoid = borrowinfoid;
        }

        public void setBuyAmount(String buyAmount) {
            this.buyAmount = buyAmount;
        }

        public void setContent(Object content) {
            this.content = content;
        }

        /**
         * Any double is accepted, including negative values, NaN or infinity; no range check is
         * made.
         */
        public void setCost(double cost) {
            this.cost = cost;
        }

        public void setCostYield(Object costYield) {
            this.costYield = costYield;
        }

        public void setCutTransferPrice(String cutTransferPrice) {
            this.cutTransferPrice = cutTransferPrice;
        }

        public void setDiscount(String discount) {
            this.discount = discount;
        }

        public void setExpiresTimeStr(String expiresTimeStr) {
            this.expiresTimeStr = expiresTimeStr;
        }

        public void setFirstAmout(String firstAmout) {
            this.firstAmout = firstAmout;
        }

        /**
         * No range check: a negative day count is stored as given.
         */
        public void setHoldDay(int holdDay) {
            this.holdDay = holdDay;
        }

        public void setInvestRecordId(String investRecordId) {
            this.investRecordId = investRecordId;
        }

        public void setInvestStartDate(String investStartDate) {
            this.investStartDate = investStartDate;
        }

        public void setInvestenddate(Object investenddate) {
            this.investenddate = investenddate;
        }

        public void setNextId(Object nextId) {
            this.nextId = nextId;
        }

        public void setPlatformOutAmout(String platformOutAmout) {
            this.platformOutAmout = platformOutAmout;
        }

        public void setProspective(String prospective) {
            this.prospective = prospective;
        }

        public void setResourceTransferId(Object resourceTransferId) {
            this.resourceTransferId = resourceTransferId;
        }

        public void setTransferActualPrice(Object transferActualPrice) {
            this.transferActualPrice = transferActualPrice;
        }

        public void setTransferCost(String transferCost) {
            this.transferCost = transferCost;
        }

        public void setTransferDate(Object transferDate) {
            this.transferDate = transferDate;
        }

        public void setTransferDays(int transferDays) {
            this.transferDays = transferDays;
        }

        public void setTransferFee(Object transferFee) {
            this.transferFee = transferFee;
        }

        public void setYield(String yield) {
            this.yield = yield;
        }

        public String getAmount() {
            return amount;
        }

        /**
         * Returns the stored reference itself; its runtime type is whatever was passed to
         * setApplyDate, or null.
         */
        public Object getApplyDate() {
            return applyDate;
        }

        public Object getApplyTime() {
            return applyTime;
        }

        public String getBorrowDate() {
            return borrowDate;
        }

        public Object getBorrowDay() {
            return borrowDay;
        }

        public String getBorrowInfoTitle() {
            return borrowInfoTitle;
        }

        public Object getBorrowTitle() {
            return borrowTitle;
        }

        public Object getBorrowType() {
            return borrowType;
        }

        public String getBorrowinfoid() {
            return borrowinfoid;
        }

        public String getBuyAmount() {
            return buyAmount;
        }

        public Object getContent() {
            return content;
        }

        public double getCost() {
            return cost;
        }

        public Object getCostYield() {
            return costYield;
        }

        public String getCutTransferPrice() {
            return cutTransferPrice;
        }

        public String getDiscount() {
            return discount;
        }

        public String getExpiresTimeStr() {
            return expiresTimeStr;
        }

        public String getFirstAmout() {
            return firstAmout;
        }

        public int getHoldDay() {
            return holdDay;
        }

        public String getInvestRecordId() {
            return investRecordId;
        }

        public String getInvestStartDate() {
            return investStartDate;
        }

        public Object getInvestenddate() {
            return investenddate;
        }

        public Object getNextId() {
            return nextId;
        }

        public String getPlatformOutAmout() {
            return platformOutAmout;
        }

        public String getProspective() {
            return prospective;
        }

        public Object getResourceTransferId() {
            return resourceTransferId;
        }

        public Object getTransferActualPrice() {
            return transferActualPrice;
        }

        public String getTransferCost() {
            return transferCost;
        }

        public Object getTransferDate() {
            return transferDate;
        }

        public int getTransferDays() {
            return transferDays;
        }

        public Object getTransferFee() {
            return transferFee;
        }

        public String getYield() {
            return yield;
        }
    }
}
