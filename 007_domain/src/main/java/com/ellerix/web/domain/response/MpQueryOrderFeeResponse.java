/*
 * Carries a status code, park and plate identifiers, entry, free and payment timestamps, text
 * durations and several money amounts kept as strings, all in a mutable Serializable bean. Callers
 * fill it through setters and read it back through getters, and nothing is validated or computed
 * on the way. equals, hashCode and toString each walk all sixteen fields in the same declared
 * order. Two instances are therefore equal only when every field matches, with null matching only
 * null. Changing any field after the object is stored in a hash-based collection changes its hash
 * code and can make it unfindable there.
 */
package com.ellerix.web.domain.response;

import java.io.Serializable;
import java.util.Date;

public class MpQueryOrderFeeResponse implements Serializable {
    /**
     * Integer rather than int, so it can be null; equals treats null and 0 as different states,
     * and hashCode adds 43 for null.
     */
    private Integer status;

    private String parkCode;

    private String selectTradeType;

    private String parkName;

    private String plateNum;

    /**
     * The getter returns this same Date reference, so a caller that mutates the returned Date
     * changes this object and its hash code; freeDate and payTime behave the same way.
     */
    private Date enterTime;

    /**
     * Durations such as this and timeOutLength are free text; nothing here parses them or checks
     * their format.
     */
    private String parkTime;

    /**
     * Amounts are Strings, so equals compares them as text: "5.0" and "5.00" are unequal even
     * though they denote the same number.
     */
    private String totalAmount;

    private String paidAmount;

    private String discountAmount;

    private String discountPrice;

    private Date freeDate;

    /**
     * Nullable Long compared with Long.equals, so a value of 0 and an unset null are never treated
     * as equal.
     */
    private Long freeTime;

    private String unpayPrice;

    private Date payTime;

    private String timeOutLength;

    public Integer getStatus() {
        return this.status;
    }

    public String getParkCode() {
        return this.parkCode;
    }

    public String getSelectTradeType() {
        return this.selectTradeType;
    }

    public String getParkName() {
        return this.parkName;
    }

    public String getPlateNum() {
        return this.plateNum;
    }

    public Date getEnterTime() {
        return this.enterTime;
    }

    public String getParkTime() {
        return this.parkTime;
    }

    public String getTotalAmount() {
        return this.totalAmount;
    }

    public String getPaidAmount() {
        return this.paidAmount;
    }

    public String getDiscountAmount() {
        return this.discountAmount;
    }

    public String getDiscountPrice() {
        return this.discountPrice;
    }

    public Date getFreeDate() {
        return this.freeDate;
    }

    public Long getFreeTime() {
        return this.freeTime;
    }

    public String getUnpayPrice() {
        return this.unpayPrice;
    }

    public Date getPayTime() {
        return this.payTime;
    }

    public String getTimeOutLength() {
        return this.timeOutLength;
    }

    /**
     * Setters store whatever they are given, including null, with no range or format check.
     */
    public void setStatus(final Integer status) {
        this.status = status;
    }

    public void setParkCode(final String parkCode) {
        this.parkCode = parkCode;
    }

    public void setSelectTradeType(final String selectTradeType) {
        this.selectTradeType = selectTradeType;
    }

    public void setParkName(final String parkName) {
        this.parkName = parkName;
    }

    public void setPlateNum(final String plateNum) {
        this.plateNum = plateNum;
    }

    public void setEnterTime(final Date enterTime) {
        this.enterTime = enterTime;
    }

    public void setParkTime(final String parkTime) {
        this.parkTime = parkTime;
    }

    public void setTotalAmount(final String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setPaidAmount(final String paidAmount) {
        this.paidAmount = paidAmount;
    }

    public void setDiscountAmount(final String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setDiscountPrice(final String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setFreeDate(final Date freeDate) {
        this.freeDate = freeDate;
    }

    public void setFreeTime(final Long freeTime) {
        this.freeTime = freeTime;
    }

    public void setUnpayPrice(final String unpayPrice) {
        this.unpayPrice = unpayPrice;
    }

    public void setPayTime(final Date payTime) {
        this.payTime = payTime;
    }

    public void setTimeOutLength(final String timeOutLength) {
        this.timeOutLength = timeOutLength;
    }

    /**
     * Returns true at once for the same instance and false for any non-instance. It then confirms
     * canEqual, compares the fields null-safely in declared order and returns false at the first
     * mismatch.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof MpQueryOrderFeeResponse)) {
            return false;
        }
        final MpQueryOrderFeeResponse other = (MpQueryOrderFeeResponse) o;
        // Asks the other object whether it accepts this one. A subclass that overrides canEqual to
        // demand its own type therefore refuses equality in both directions, which keeps equals
        // symmetric.
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$status = this.getStatus();
        final Object other$status = other.getStatus();
        // In this null-safe test two nulls match and null against non-null fails; otherwise
        // Integer.equals compares values, so two distinct boxed 7s are equal.
        if (this$status == null ? other$status != null : !this$status.equals(other$status)) {
            return false;
        }
        final Object this$parkCode = this.getParkCode();
        final Object other$parkCode = other.getParkCode();
        if (this$parkCode == null ? other$parkCode != null : !this$parkCode.equals(other$parkCode)) {
            return false;
        }
        final Object this$selectTradeType = this.getSelectTradeType();
        final Object other$selectTradeType = other.getSelectTradeType();
        if (this$selectTradeType == null ? other$selectTradeType != null : !this$selectTradeType.equals(other$selectTradeType)) {
            return false;
        }
        final Object this$parkName = this.getParkName();
        final Object other$parkName = other.getParkName();
        if (this$parkName == null ? other$parkName != null : !this$parkName.equals(other$parkName)) {
            return false;
        }
        final Object this$plateNum = this.getPlateNum();
        final Object other$plateNum = other.getPlateNum();
        if (this$plateNum == null ? other$plateNum != null : !this$plateNum.equals(other$plateNum)) {
            return false;
        }
        final Object this$enterTime = this.getEnterTime();
        final Object other$enterTime = other.getEnterTime();
        // Date.equals compares millisecond values, so two Date objects for the same instant are
        // equal regardless of identity.
        if (this$enterTime == null ? other$enterTime != null : !this$enterTime.equals(other$enterTime)) {
            return false;
        }
        final Object this$parkTime = this.getParkTime();
        final Object other$parkTime = other.getParkTime();
        if (this$parkTime == null ? other$parkTime != null : !this$parkTime.equals(other$parkTime)) {
            return false;
        }
        final Object this$totalAmount = this.getTotalAmount();
        final Object other$totalAmount = other.getTotalAmount();
        // Plain String.equals: exact text match, case- and whitespace-sensitive.
        if (this$totalAmount == null ? other$totalAmount != null : !this$totalAmount.equals(other$totalAmount)) {
            return false;
        }
        final Object this$paidAmount = this.getPaidAmount();
        final Object other$paidAmount = other.getPaidAmount();
        if (this$paidAmount == null ? other$paidAmount != null : !this$paidAmount.equals(other$paidAmount)) {
            return false;
        }
        final Object this$discountAmount = this.getDiscountAmount();
        final Object other$discountAmount = other.getDiscountAmount();
        if (this$discountAmount == null ? other$discountAmount != null : !this$discountAmount.equals(other$discountAmount)) {
            return false;
        }
        final Object this$discountPrice = this.getDiscountPrice();
        final Object other$discountPrice = other.getDiscountPrice();
        if (this$discountPrice == null ? other$discountPrice != null : !this$discountPrice.equals(other$discountPrice)) {
            return false;
        }
        final Object this$freeDate = this.getFreeDate();
        final Object other$freeDate = other.getFreeDate();
        if (this$freeDate == null ? other$freeDate != null : !this$freeDate.equals(other$freeDate)) {
            return false;
        }
        final Object this$freeTime = this.getFreeTime();
        final Object other$freeTime = other.getFreeTime();
        if (this$freeTime == null ? other$freeTime != null : !this$freeTime.equals(other$freeTime)) {
            return false;
        }
        final Object this$unpayPrice = this.getUnpayPrice();
        final Object other$unpayPrice = other.getUnpayPrice();
        if (this$unpayPrice == null ? other$unpayPrice != null : !this$unpayPrice.equals(other$unpayPrice)) {
            return false;
        }
        final Object this$payTime = this.getPayTime();
        final Object other$payTime = other.getPayTime();
        if (this$payTime == null ? other$payTime != null : !this$payTime.equals(other$payTime)) {
            return false;
        }
        final Object this$timeOutLength = this.getTimeOutLength();
        final Object other$timeOutLength = other.getTimeOutLength();
        if (this$timeOutLength == null ? other$timeOutLength != null : !this$timeOutLength.equals(other$timeOutLength)) {
            return false;
        }
        // Reached only when all sixteen fields matched.
        return true;
    }

    /**
     * A subclass that adds fields should override this together with equals and hashCode;
     * otherwise a base instance and a subclass instance can compare equal.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof MpQueryOrderFeeResponse;
    }

    /**
     * Folds each field into a running value as result = result * 59 + fieldHash, starting from 1
     * and using 43 for a null field. It covers exactly the fields equals checks, so equal objects
     * always produce equal hashes.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $status = this.getStatus();
        // With status null the first step gives 1 * 59 + 43 = 102; with status 2 it gives 59 + 2 =
        // 61, since Integer.hashCode is the value itself.
        result = result * PRIME + (($status == null) ? 43 : $status.hashCode());
        final Object $parkCode = this.getParkCode();
        result = result * PRIME + (($parkCode == null) ? 43 : $parkCode.hashCode());
        final Object $selectTradeType = this.getSelectTradeType();
        result = result * PRIME + (($selectTradeType == null) ? 43 : $selectTradeType.hashCode());
        final Object $parkName = this.getParkName();
        result = result * PRIME + (($parkName == null) ? 43 : $parkName.hashCode());
        final Object $plateNum = this.getPlateNum();
        result = result * PRIME + (($plateNum == null) ? 43 : $plateNum.hashCode());
        final Object $enterTime = this.getEnterTime();
        result = result * PRIME + (($enterTime == null) ? 43 : $enterTime.hashCode());
        final Object $parkTime = this.getParkTime();
        result = result * PRIME + (($parkTime == null) ? 43 : $parkTime.hashCode());
        final Object $totalAmount = this.getTotalAmount();
        result = result * PRIME + (($totalAmount == null) ? 43 : $totalAmount.hashCode());
        final Object $paidAmount = this.getPaidAmount();
        result = result * PRIME + (($paidAmount == null) ? 43 : $paidAmount.hashCode());
        final Object $discountAmount = this.getDiscountAmount();
        result = result * PRIME + (($discountAmount == null) ? 43 : $discountAmount.hashCode());
        final Object $discountPrice = this.getDiscountPrice();
        result = result * PRIME + (($discountPrice == null) ? 43 : $discountPrice.hashCode());
        final Object $freeDate = this.getFreeDate();
        result = result * PRIME + (($freeDate == null) ? 43 : $freeDate.hashCode());
        final Object $freeTime = this.getFreeTime();
        result = result * PRIME + (($freeTime == null) ? 43 : $freeTime.hashCode());
        final Object $unpayPrice = this.getUnpayPrice();
        result = result * PRIME + (($unpayPrice == null) ? 43 : $unpayPrice.hashCode());
        final Object $payTime = this.getPayTime();
        result = result * PRIME + (($payTime == null) ? 43 : $payTime.hashCode());
        final Object $timeOutLength = this.getTimeOutLength();
        // The running product overflows int after a few fields and wraps silently. This is
        // expected: equal objects still get equal hashes, and only how the hashes spread changes.
        result = result * PRIME + (($timeOutLength == null) ? 43 : $timeOutLength.hashCode());
        return result;
    }

    /**
     * Concatenates every field as name=value in declared order. Null fields print as "null", and
     * Dates use Date.toString, which depends on the default time zone.
     */
    @Override
    public String toString() {
        return "MpQueryOrderFeeResponse(status=" + this.getStatus() + ", parkCode=" + this.getParkCode() + ", selectTradeType=" + this.getSelectTradeType() + ", parkName=" + this.getParkName() + ", plateNum=" + this.getPlateNum() + ", enterTime=" + this.getEnterTime() + ", parkTime=" + this.getParkTime() + ", totalAmount=" + this.getTotalAmount() + ", paidAmount=" + this.getPaidAmount() + ", discountAmount=" + this.getDiscountAmount() + ", discountPrice=" + this.getDiscountPrice() + ", freeDate=" + this.getFreeDate() + ", freeTime=" + this.getFreeTime() + ", unpayPrice=" + this.getUnpayPrice() + ", payTime=" + this.getPayTime() + ", timeOutLength=" + this.getTimeOutLength() + ")";
    }
}
