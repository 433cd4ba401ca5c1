/*
 * Holds a response envelope of counts, a numeric status and a message, whose data carries one
 * VipEntity with the member's level, growth, scores and sign-in figures. The outer fields match
 * those of CouponEntity, but the data branch differs, so the two are separate types rather than
 * one shared envelope. Every method only stores or returns a field, and no value is validated or
 * derived from another.
 */
package com.briletor.platform.model;

public class MemberEntity {
    /**
     * The int counts default to 0 when never set, so a 0 does not prove that a value arrived as
     * zero.
     */
    private int canUseNum;
    /**
     * Null until setData is called, so reaching the vip values takes two null checks, one on
     * getData() and one on getVip().
     */
    private DataEntity data;
    private String msg;
    private int pageRows;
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

    public static class DataEntity {
        private VipEntity vip;

        public void setVip(VipEntity vip) {
            this.vip = vip;
        }

        public VipEntity getVip() {
            return vip;
        }

        /**
         * growth, leftGrowth, level, scores and signCount are ints, while leftDays and maxAmount
         * are Strings. Nothing here computes leftGrowth from growth or leftDays from lastDate, so
         * whoever fills the object must set them to agree.
         */
        public static class VipEntity {
            private int growth;
            private String id;
            /**
             * lastDate is plain text and no date format is enforced, so ordering two values as
             * strings only works if both use the same zero-padded layout.
             */
            private String lastDate;
            private String leftDays;
            private int leftGrowth;
            private int level;
            private String maxAmount;
            private int scores;
            private int signCount;
            /**
             * userId, id and username are independent strings, and the class keeps no rule that
             * links them.
             */
            private String userId;
            private String username;

            public void setGrowth(int growth) {
                this.growth = growth;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setLastDate(String lastDate) {
                this.lastDate = lastDate;
            }

            public void setLeftDays(String leftDays) {
                this.leftDays = leftDays;
            }

            public void setLeftGrowth(int leftGrowth) {
                this.leftGrowth = leftGrowth;
            }

            public void setLevel(int level) {
                this.level = level;
            }

            public void setMaxAmount(String maxAmount) {
                this.maxAmount = maxAmount;
            }

            public void setScores(int scores) {
                this.scores = scores;
            }

            public void setSignCount(int signCount) {
                this.signCount = signCount;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            public int getGrowth() {
                return growth;
            }

            public String getId() {
                return id;
            }

            public String getLastDate() {
                return lastDate;
            }

            public String getLeftDays() {
                return leftDays;
            }

            public int getLeftGrowth() {
                return leftGrowth;
            }

            public int getLevel() {
                return level;
            }

            public String getMaxAmount() {
                return maxAmount;
            }

            public int getScores() {
                return scores;
            }

            public int getSignCount() {
                return signCount;
            }

            public String getUserId() {
                return userId;
            }

            public String getUsername() {
                return username;
            }
        }
    }
}
