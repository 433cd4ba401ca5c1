/*
 * Holds a response with a string code, a message and a list of ResultEntity records. Each record
 * describes one entry with ids, a phone number, creation and update times, an amount, and status,
 * type and audit fields. Unlike Result in this package, result here is a list of records rather
 * than a string, and there are no @Model annotations. Every method only stores or returns a field,
 * with no checks or conversions.
 */
package com.briletor.platform.model;

import java.util.List;

public class TradeEntity {

    private String code;
    private String message;
    /**
     * Null until setResult is called. The list is stored and returned as the same object, so
     * iterating it needs a null check and any change to it is shared.
     */
    private List<ResultEntity> result;

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(List<ResultEntity> result) {
        this.result = result;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<ResultEntity> getResult() {
        return result;
    }

    public static class ResultEntity {
        /**
         * id is the only int identifier; userid, updateId and createId are strings, so comparing
         * them with id needs a conversion.
         */
        private int id;
        private String userid;
        private String phoneNumber;
        private String updateId;
        private String createId;
        /**
         * createTime and updateTime are text, and nothing orders them or checks that the update is
         * not earlier than the creation.
         */
        private String createTime;
        private String updateTime;
        /**
         * Several values come in pairs: experienceStatus with experienceStatusCN, validTime with
         * validTimeStr, and experienceType with experienceTypeCN. Each side has its own setter and
         * neither is derived from the other, so changing one leaves its partner stale until that
         * partner is set too.
         */
        private String experienceStatus;
        private String experienceStatusCN;
        private String validTime;
        private String validTimeStr;
        /**
         * A double, so an amount such as 0.1 cannot be held exactly; it defaults to 0.0 when never
         * set.
         */
        private double experienceMoney;
        private String experienceType;
        private String experienceTypeCN;
        /**
         * auditStatus and auditRemark are independent strings, so a remark can be present with any
         * status or with none.
         */
        private String auditStatus;
        private String auditRemark;

        public void setId(int id) {
            this.id = id;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public void setUpdateId(String updateId) {
            this.updateId = updateId;
        }

        public void setCreateId(String createId) {
            this.createId = createId;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public void setExperienceStatus(String experienceStatus) {
            this.experienceStatus = experienceStatus;
        }

        public void setExperienceStatusCN(String experienceStatusCN) {
            this.experienceStatusCN = experienceStatusCN;
        }

        public void setValidTime(String validTime) {
            this.validTime = validTime;
        }

        public void setValidTimeStr(String validTimeStr) {
            this.validTimeStr = validTimeStr;
        }

        public void setExperienceMoney(double experienceMoney) {
            this.experienceMoney = experienceMoney;
        }

        public void setExperienceType(String experienceType) {
            this.experienceType = experienceType;
        }

        public void setExperienceTypeCN(String experienceTypeCN) {
            this.experienceTypeCN = experienceTypeCN;
        }

        public void setAuditStatus(String auditStatus) {
            this.auditStatus = auditStatus;
        }

        public void setAuditRemark(String auditRemark) {
            this.auditRemark = auditRemark;
        }

        public int getId() {
            return id;
        }

        public String getUserid() {
            return userid;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getUpdateId() {
            return updateId;
        }

        public String getCreateId() {
            return createId;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public String getExperienceStatus() {
            return experienceStatus;
        }

        public String getExperienceStatusCN() {
            return experienceStatusCN;
        }

        public String getValidTime() {
            return validTime;
        }

        public String getValidTimeStr() {
            return validTimeStr;
        }

        public double getExperienceMoney() {
            return experienceMoney;
        }

        public String getExperienceType() {
            return experienceType;
        }

        public String getExperienceTypeCN() {
            return experienceTypeCN;
        }

        public String getAuditStatus() {
            return auditStatus;
        }

        public String getAuditRemark() {
            return auditRemark;
        }
    }
}
