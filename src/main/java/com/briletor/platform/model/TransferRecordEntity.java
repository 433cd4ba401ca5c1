/*
 * Holds one paged transfer-record reply with the same outer shape as TransferEntity: a code and
 * message pair, and a result with totalRows and a list of ListsEntity rows. Values move in through
 * setters and out through getters unchanged, with no parsing, checks or copying. The row type
 * differs from TransferEntity's row: borrowinfoid, buyAmount, discount, expiresTimeStr and
 * prospective are Object, while transferActualPrice and transferDate are String, and there is no
 * holdDay or investStart. Code moving rows between the two classes must convert those fields by
 * hand.
 */
package com.briletor.platform.model;

import java.io.Serializable;
import java.util.List;

/**
 * Envelope class; unlike its row type it does not implement Serializable.
 */
public class TransferRecordEntity {
    private String code;
    private String message;
    /**
     * Null until setResult is called, and getResult returns that null unchanged.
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
     * setLists stores the caller's List reference, not a copy, and totalRows is never compared
     * with that list's size.
     */
    public static class ResultEntity {
        /**
         * Untyped companion to lists; each of the two is set and read on its own.
         */
        private Object list;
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
            return lists;
        }

        /**
         * Serializable row; serialization succeeds only if its Object-typed fields hold
         * serializable values or null. It has more such fields than the TransferEntity row,
         * because several text-like values are typed Object here.
         */
        public static class ListsEntity implements Serializable{
            private String amount;
            /**
             * Kept as text like amount; no parsing or rounding happens in this class.
             */
            private String firstAmout;
            private Object applyDate;
            private Object applyTime;
            private String borrowDate;
            private String borrowDay;
            private String borrowInfoTitle;
            private Object borrowTitle;
            private String borrowType;
            /**
             * borrowinfoid, buyAmount, discount and expiresTimeStr are Object here, so callers get
             * no guarantee of a String and must check the type before using them as text.
             */
            private Object borrowinfoid;
            private Object buyAmount;
            private Object content;
            /**
             * The only floating-point field; it reads 0.0 until set and cannot be null.
             */
            private double cost;
            private String costYield;
            private String cutTransferPrice;
            private Object discount;
            private Object expiresTimeStr;
            private String investRecordId;
            private String investStartDate;
            private Object investenddate;
            private String platformOutAmout;
            private Object prospective;
            private Object resourceTransferId;
            /**
             * transferActualPrice and transferDate are String in this row type, whereas the
             * TransferEntity row types them as Object.
             */
            private String transferActualPrice;
            private String transferCost;
            private String transferDate;
            /**
             * The only int field; 0 when unset, which looks the same as a stored zero.
             */
            private int transferDays;
            private Object transferFee;
            private String yield;

            /**
             * Returns null if setFirstAmout was never called.
             */
            public String getFirstAmout() {
                return firstAmout;
            }

            public void setFirstAmout(String firstAmout) {
                this.firstAmout = firstAmout;
            }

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

            /**
             * Accepts any object, such as a number or a String; getBorrowinfoid returns it with
             * that same runtime type.
             */
            public void setBorrowinfoid(Object borrowinfoid) {
                this.borrowinfoid = borrowinfoid;
            }

            public void setBuyAmount(Object buyAmount) {
                this.buyAmount = buyAmount;
            }

            public void setContent(Object content) {
                this.content = content;
            }

            public void setCost(double cost) {
                this.cost = cost;
            }

            public void setCostYield(String costYield) {
                this.costYield = costYield;
            }

            public void setCutTransferPrice(String cutTransferPrice) {
                this.cutTransferPrice = cutTransferPrice;
            }

            public void setDiscount(Object discount) {
                this.discount = discount;
            }

            public void setExpiresTimeStr(Object expiresTimeStr) {
                this.expiresTimeStr = expiresTimeStr;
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

            public void setPlatformOutAmout(String platformOutAmout) {
                this.platformOutAmout = platformOutAmout;
            }

            /**
             * Stored without conversion; a caller that passed a String gets a String back and must
             * cast it.
             */
            public void setProspective(Object prospective) {
                this.prospective = prospective;
            }

            public void setResourceTransferId(Object resourceTransferId) {
                this.resourceTransferId = resourceTransferId;
            }

            public void setTransferActualPrice(String transferActualPrice) {
                this.transferActualPrice = transferActualPrice;
            }

            public void setTransferCost(String transferCost) {
                this.transferCost = transferCost;
            }

            public void setTransferDate(String transferDate) {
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

            public Object getBorrowinfoid() {
                return borrowinfoid;
            }

            public Object getBuyAmount() {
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

            public Object getDiscount() {
                return discount;
            }

            public Object getExpiresTimeStr() {
                return expiresTimeStr;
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

            public String getPlatformOutAmout() {
                return platformOutAmout;
            }

            public Object getProspective() {
                return prospective;
            }

            public Object getResourceTransferId() {
                return resourceTransferId;
            }

            public String getTransferActualPrice() {
                return transferActualPrice;
            }

            public String getTransferCost() {
                return transferCost;
            }

            public String getTransferDate() {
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
