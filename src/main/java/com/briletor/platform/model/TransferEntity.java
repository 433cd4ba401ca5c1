/*
 * Holds one paged transfer-listing reply: a code and message pair and a result that carries a row
 * count plus a list of ListsEntity rows. Data flows only through setters that store values as
 * given and getters that return them, with no validation or conversion. ResultEntity keeps
 * totalRows and lists as separate fields, so nothing here makes the count match the list size. The
 * untyped list field sits beside the typed lists field, and the two are set and read
 * independently.
 */
package com.briletor.platform.model;

import java.io.Serializable;
import java.util.List;

/**
 * Only the innermost ListsEntity is marked Serializable; this class and ResultEntity are not, so
 * Java serialization applies to single rows rather than the whole reply.
 */
public class TransferEntity  {

    private String code;
    private String message;
    /**
     * Null until setResult is called; getResult hands that null back as-is.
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
     * Page holder. setLists keeps the caller's List reference rather than a copy, so later adds or
     * removals on that list change what getLists returns.
     */
    public static class ResultEntity {
        /**
         * Typed Object and independent of lists: setList never touches lists, and setLists never
         * touches list.
         */
        private Object list;
        /**
         * Stored as given; with lists holding 3 rows and totalRows set to 40, both values stay
         * unchanged, since nothing compares them.
         */
        private int totalRows;
        private List<ListsEntity> lists;

        public void setList(Object list) {
            this.list = list;
        }

        public void setTotalRows(int totalRows) {
            this.totalRows = totalRows;
        }

        public void setLists(List<ListsEntity> lists) {
            this.lists = lists;
        }

        public Object getList() {
            return list;
        }

        public int getTotalRows() {
            return totalRows;
        }

        public List<ListsEntity> getLists() {
            // Returns the stored list itself, or null if setLists was never called, so code
            // iterating it must handle that null.
            return lists;
        }

        /**
         * One row of the listing. Writing a row with Java serialization succeeds only when every
         * non-null Object field also holds a serializable value; otherwise
         * NotSerializableException is thrown.
         */
        public static class ListsEntity implements Serializable{
            private String amount;
            private Object applyDate;
            private Object applyTime;
            private String borrowDate;
            /**
             * borrowDay, borrowType and costYield are String here, while
             * TransferDetailEntity.ResultEntity types the same names as Object, so copying between
             * the two needs a conversion for these fields.
             */
            private String borrowDay;
            private String borrowInfoTitle;
            private Object borrowTitle;
            private String borrowType;
            private String borrowinfoid;
            private String buyAmount;
            private Object content;
            /**
             * A double, so it cannot be null and reads 0.0 until set.
             */
            private double cost;
            private String costYield;
            private String cutTransferPrice;
            private String discount;
            private String expiresTimeStr;
            private String firstAmout;
            /**
             * holdDay and transferDays default to 0 when never set, which reads the same as a
             * stored zero.
             */
            private int holdDay;
            private String investRecordId;
            /**
             * investStart is separate from investStartDate; setting one leaves the other
             * unchanged, and they can hold different text.
             */
            private String investStart;
            private String investStartDate;
            private Object investenddate;
            /**
             * Kept as text like the other amount fields; no parsing is done here.
             */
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

            public void setBorrowDay(String borrowDay) {
                this.borrowDay = borrowDay;
            }

            public void setBorrowInfoTitle(String borrowInfoTitle) {
                this.borrowInfoTitle = borrowInfoTitle;
            }

            public void setBorrowTitle(Object borrowTitle) {
                this.borrowTitle = borrowTitle;
            }

            public void setBorrowType(String borrowType) {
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
             * Any double is accepted, including NaN and negative values.
             */
            public void setCost(double cost) {
                this.cost = cost;
            }

            public void setCostYield(String costYield) {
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

            public void setHoldDay(int holdDay) {
                this.holdDay = holdDay;
            }

            public void setInvestRecordId(String investRecordId) {
                this.investRecordId = investRecordId;
            }

            public void setInvestStartDate(String investStartDate) {
                this.investStartDate = investStartDate;
            }

            /**
             * Writes only investStart, never investStartDate.
             */
            public void setInvestStart(String investStart) {
                this.investStart = investStart;
            }

            public void setInvestenddate(Object investenddate) {
                this.investenddate = investenddate;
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

            public Object getApplyDate() {
                return applyDate;
            }

            public Object getApplyTime() {
                return applyTime;
            }

            public String getBorrowDate() {
                return borrowDate;
            }

            public String getBorrowDay() {
                return borrowDay;
            }

            public String getBorrowInfoTitle() {
                return borrowInfoTitle;
            }

            public Object getBorrowTitle() {
                return borrowTitle;
            }

            public String getBorrowType() {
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

            public String getCostYield() {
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

            public String getInvestStart() {
                return investStart;
            }

            public Object getInvestenddate() {
                return investenddate;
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
}
