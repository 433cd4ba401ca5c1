/*
 * Holds a response with a string code, a message and one DataEntity. That DataEntity carries
 * display strings: six labels, a type, an id, image and link addresses, and amount and rate values
 * kept as text. Only the nested DataEntity implements Serializable, so it can be written with Java
 * object serialization on its own, while an IndexEntity that holds it cannot. The accessors store
 * and return fields unchanged, and DataEntity.toString is the only method that combines them.
 */
package com.briletor.platform.model;

import java.io.Serializable;

public class IndexEntity {
    /**
     * code is a String, so any success test on it must compare text, not numbers. It is null until
     * set.
     */
    private String code;
    private String msg;
    /**
     * Null until setData is called; nothing here builds a DataEntity on demand.
     */
    private DataEntity data;

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataEntity getData() {
        return data;
    }

    /**
     * Every field is a String, which keeps the class serializable by default. A new field of a
     * type that is not Serializable would make writing an instance throw NotSerializableException.
     */
    public static class DataEntity implements Serializable {
        private String status;
        private String additional;
        private String firstLabel;
        private String secondLabel;
        private String thirdLabel;
        private String fourthLabel;
        private String fivethLabel;
        private String sixthLabel;
        private String borType;
        private String interest;//预期年化率
        private String borId;
        private String gifUrl;
        private String total;//剩余金额
        private String packetImg;//红包图片
        private String packetUrl;//红包链接

        public void setFirstLabel(String firstLabel) {
            this.firstLabel = firstLabel;
        }

        public void setSecondLabel(String secondLabel) {
            this.secondLabel = secondLabel;
        }

        public void setThirdLabel(String thirdLabel) {
            this.thirdLabel = thirdLabel;
        }

        public void setFourthLabel(String fourthLabel) {
            this.fourthLabel = fourthLabel;
        }

        public void setFivethLabel(String fivethLabel) {
            this.fivethLabel = fivethLabel;
        }

        public void setSixthLabel(String sixthLabel) {
            this.sixthLabel = sixthLabel;
        }

        public void setBorType(String borType) {
            this.borType = borType;
        }

        public void setBorId(String borId) {
            this.borId = borId;
        }

        public void setGifUrl(String gifUrl) {
            this.gifUrl = gifUrl;
        }

        public void setAdditional(String additional) {
            this.additional = additional;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        /**
         * interest and total are text values, so sums or comparisons need parsing first, and a
         * value such as an empty string would make Double.parseDouble throw.
         */
        public void setInterest(String interest) {
            this.interest = interest;
        }

        public void setPacketImg(String packetImg) {
            this.packetImg = packetImg;
        }

        public void setPacketUrl(String packetUrl) {
            this.packetUrl = packetUrl;
        }

        public String getFirstLabel() {
            return firstLabel;
        }

        public String getSecondLabel() {
            return secondLabel;
        }

        public String getThirdLabel() {
            return thirdLabel;
        }

        public String getFourthLabel() {
            return fourthLabel;
        }

        public String getFivethLabel() {
            return fivethLabel;
        }

        public String getSixthLabel() {
            return sixthLabel;
        }

        public String getBorType() {
            return borType;
        }

        public String getBorId() {
            return borId;
        }

        public String getGifUrl() {
            return gifUrl;
        }

        public String getAdditional() {
            return additional;
        }

        public String getTotal() {
            return total;
        }

        public String getInterest() {
            return interest;
        }

        public String getPacketImg() {
            return packetImg;
        }

        public String getPacketUrl() {
            return packetUrl;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        @Override
        public String toString() {
            // Lists the fields in a fixed order, starting with additional and ending with status,
            // and wraps each value in single quotes. A null field prints as 'null', so with only
            // borId set to 7 the text reads DataEntity{additional='null', ... borId='7', ...
            // status='null'}. Quotes inside a value are not escaped, so the output is meant for
            // reading, not for parsing back.
            return "DataEntity{" +
                    "additional='" + additional + '\'' +
                    ", firstLabel='" + firstLabel + '\'' +
                    ", secondLabel='" + secondLabel + '\'' +
                    ", thirdLabel='" + thirdLabel + '\'' +
                    ", fourthLabel='" + fourthLabel + '\'' +
                    ", fivethLabel='" + fivethLabel + '\'' +
                    ", sixthLabel='" + sixthLabel + '\'' +
                    ", borType='" + borType + '\'' +
                    ", borId='" + borId + '\'' +
                    ", gifUrl='" + gifUrl + '\'' +
                    ", total='" + total + '\'' +
                    ", interest='" + interest + '\'' +
                    ", packetImg='" + packetImg + '\'' +
                    ", packetUrl='" + packetUrl + '\'' +
                    ", status='" + status + '\'' +
                    '}';
        }
    }
}
