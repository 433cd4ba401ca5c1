/*
 * Mutable holder for a paged response. The outer object keeps counts, a numeric status and a
 * message, and points to a DataEntity whose list holds one ListEntity per item. Every method only
 * stores or returns a field, so no value is checked, copied, parsed or kept consistent with
 * another. Unset int fields read as 0 and unset references read as null. Both nested classes are
 * static, so each level can be built on its own and attached through setData and setList in any
 * order.
 */
package com.briletor.platform.model;

import java.util.List;

public class CouponEntity {

    /**
     * canUseNum, pageRows and totalRows are plain counts set from outside. Nothing compares them
     * with the size of the list under data, so a totalRows of 40 with a list of 10 items is
     * accepted as it is.
     */
    private int canUseNum;
    /**
     * Null until setData is called, so code that reaches the items must check both getData() and
     * getData().getList() before iterating.
     */
    private DataEntity data;
    private String msg;
    private int pageRows;
    /**
     * An int here, while each item below keeps its own status as Object and couponStatus as
     * String. The three are separate values and none is derived from another.
     */
    private int status;
    private int totalRows;

    public void setCanUseNum(int canUseNum) {
        this.canUseNum = canUseNum;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPageRows(int pageRows) {
        this.pageRows = pageRows;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTotalRows(int totalRows) {
        this.totalRows = totalRows;
    }

    public int getCanUseNum() {
        return canUseNum;
    }

    /**
     * Returns the stored reference itself, so changes made through it to the nested list are seen
     * by every holder of this entity.
     */
    public DataEntity getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getPageRows() {
        return pageRows;
    }

    public int getStatus() {
        return status;
    }

    public int getTotalRows() {
        return totalRows;
    }

    /**
     * Middle level that holds only the item list. An empty list and a null list are different
     * states here, because nothing replaces null with an empty list.
     */
    public static class DataEntity {
        private List<ListEntity> list;

        /**
         * Keeps the caller's list object rather than a copy, so later adds or removes on that list
         * change what getList returns.
         */
        public void setList(List<ListEntity> list) {
            this.list = list;
        }

        public List<ListEntity> getList() {
            return list;
        }

        /**
         * One item of the list. The fields typed Object accept any value, so code that reads
         * consumeDate, status, transfer or another Object field must check the runtime type before
         * casting, and a wrong cast fails only at that point.
         */
        public static class ListEntity {
            private int activityId;
            private String activityName;
            private Object consumeDate;
            private Object consumeId;
            private Object consumetitle;
            private String couponCode;
            private String couponStatus;
            private String couponTitle;
            private String couponType;
            private String couponTypeName;
            private Object createDate;
            private Object createId;
            /**
             * moneyCondition, plusCondition and projectList are kept as raw text. Any numeric or
             * list meaning has to be parsed by the caller, and a malformed value is stored without
             * complaint.
             */
            private String moneyCondition;
            private String plusCondition;
            private String projectList;
            /**
             * receiveDate and validEndDate are strings, not date types, so comparing them or
             * checking expiry needs explicit parsing. createDate, updateDate, consumeDate and
             * transferDate are Object instead and may hold a different kind of value.
             */
            private String receiveDate;
            private String receiver;
            /**
             * activityId, ruleId, useChannel and weekendLimit are ints that default to 0, so an
             * item whose value was never set cannot be told apart from one set to 0.
             */
            private int ruleId;
            private Object status;
            private Object transfer;
            private Object transferDate;
            private Object updateDate;
            private Object updateId;
            private int useChannel;
            private String validEndDate;
            private int weekendLimit;

            public void setActivityId(int activityId) {
                this.activityId = activityId;
            }

            public void setActivityName(String activityName) {
                this.activityName = activityName;
            }

            public void setConsumeDate(Object consumeDate) {
                this.consumeDate = consumeDate;
            }

            public void setConsumeId(Object consumeId) {
                this.consumeId = consumeId;
            }

            /**
             * The accessor keeps the lower-case t of consumetitle, so any code that matches
             * properties by accessor name has to use this exact spelling.
             */
            public void setConsumetitle(Object consumetitle) {
                this.consumetitle = consumetitle;
            }

            public void setCouponCode(String couponCode) {
                this.couponCode = couponCode;
            }

            public void setCouponStatus(String couponStatus) {
                this.couponStatus = couponStatus;
            }

            public void setCouponTitle(String couponTitle) {
                this.couponTitle = couponTitle;
            }

            public void setCouponType(String couponType) {
                this.couponType = couponType;
            }

            public void setCouponTypeName(String couponTypeName) {
                this.couponTypeName = couponTypeName;
            }

            public void setCreateDate(Object createDate) {
                this.createDate = createDate;
            }

            public void setCreateId(Object createId) {
                this.createId = createId;
            }

            public void setMoneyCondition(String moneyCondition) {
                this.moneyCondition = moneyCondition;
            }

            public void setPlusCondition(String plusCondition) {
                this.plusCondition = plusCondition;
            }

            public void setProjectList(String projectList) {
                this.projectList = projectList;
            }

            public void setReceiveDate(String receiveDate) {
                this.receiveDate = receiveDate;
            }

            public void setReceiver(String receiver) {
                this.receiver = receiver;
            }

            public void setRuleId(int ruleId) {
                this.ruleId = ruleId;
            }

            public void setStatus(Object status) {
                this.status = status;
            }

            public void setTransfer(Object transfer) {
                this.transfer = transfer;
            }

            public void setTransferDate(Object transferDate) {
                this.transferDate = transferDate;
            }

            public void setUpdateDate(Object updateDate) {
                this.updateDate = updateDate;
            }

            public void setUpdateId(Object updateId) {
                this.updateId = updateId;
            }

            public void setUseChannel(int useChannel) {
                this.useChannel = useChannel;
            }

            public void setValidEndDate(String validEndDate) {
                this.validEndDate = validEndDate;
            }

            public void setWeekendLimit(int weekendLimit) {
                this.weekendLimit = weekendLimit;
            }

            public int getActivityId() {
                return activityId;
            }

            public String getActivityName() {
                return activityName;
            }

            public Object getConsumeDate() {
                return consumeDate;
            }

            public Object getConsumeId() {
                return consumeId;
            }

            public Object getConsumetitle() {
                return consumetitle;
            }

            public String getCouponCode() {
                return couponCode;
            }

            public String getCouponStatus() {
                return couponStatus;
            }

            public String getCouponTitle() {
                return couponTitle;
            }

            public String getCouponType() {
                return couponType;
            }

            public String getCouponTypeName() {
                return couponTypeName;
            }

            public Object getCreateDate() {
                return createDate;
            }

            public Object getCreateId() {
                return createId;
            }

            public String getMoneyCondition() {
                return moneyCondition;
            }

            public String getPlusCondition() {
                return plusCondition;
            }

            public String getProjectList() {
                return projectList;
            }

            public String getReceiveDate() {
                return receiveDate;
            }

            public String getReceiver() {
                return receiver;
            }

            public int getRuleId() {
                return ruleId;
            }

            public Object getStatus() {
                return status;
            }

            public Object getTransfer() {
                return transfer;
            }

            public Object getTransferDate() {
                return transferDate;
            }

            public Object getUpdateDate() {
                return updateDate;
            }

            public Object getUpdateId() {
                return updateId;
            }

            public int getUseChannel() {
                return useChannel;
            }

            public String getValidEndDate() {
                return validEndDate;
            }

            public int getWeekendLimit() {
                return weekendLimit;
            }
        }
    }
}
