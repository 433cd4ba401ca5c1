/*
 * Holds one response with a string code and message, details of a single offer, and a list of
 * DataListEntity entries. The offer details are a title, a yield, an additional rate, a day count,
 * a minimum amount and an id. Each entry pairs an image address and a description with an int
 * status. The accessors only store and return fields.
 */
package com.briletor.platform.model;

import java.util.List;

public class MemberLeverEntity {

    private String code;
    private String msg;
    private String borrowTitle;
    /**
     * yield and additional are doubles, so a sum such as yield plus additional may carry binary
     * rounding; for example, 0.1 + 0.2 gives 0.30000000000000004. Format the value before showing
     * it.
     */
    private double yield;
    private double additional;
    private int borrowDay;
    private int minAmount;
    private String borId;
    /**
     * setDataList keeps the caller's list, not a copy, and the field is null until set.
     */
    private List<DataListEntity> dataList;

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setBorrowTitle(String borrowTitle) {
        this.borrowTitle = borrowTitle;
    }

    public void setYield(double yield) {
        this.yield = yield;
    }

    public void setAdditional(double additional) {
        this.additional = additional;
    }

    public void setBorrowDay(int borrowDay) {
        this.borrowDay = borrowDay;
    }

    public void setMinAmount(int minAmount) {
        this.minAmount = minAmount;
    }

    public void setDataList(List<DataListEntity> dataList) {
        this.dataList = dataList;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getBorrowTitle() {
        return borrowTitle;
    }

    public double getYield() {
        return yield;
    }

    public double getAdditional() {
        return additional;
    }

    public int getBorrowDay() {
        return borrowDay;
    }

    public int getMinAmount() {
        return minAmount;
    }

    public List<DataListEntity> getDataList() {
        return dataList;
    }

    public void setBorId(String borId) {
        this.borId = borId;
    }

    public String getBorId() {
        return borId;
    }

    public static class DataListEntity {
        private String imgUrl;
        private String desc;
        /**
         * status is an int that defaults to 0, so an entry whose status was never set reads as 0.
         */
        private int status;

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getDesc() {
            return desc;
        }

        public int getStatus() {
            return status;
        }
    }
}
