/*
 * Holds one paid parking record as a mutable bean: the car park code and name, plate, order and
 * payment serial numbers, entry, exit and payment times, a parking-duration text, a payment status
 * and the paid amount. Every field is set and read only through the plain accessors. equals,
 * hashCode and toString all read the eleven fields through those getters, in the same declared
 * order. Equality is value-based and null-tolerant, so two records with the same field values
 * compare equal and hash alike. canEqual lets a subclass opt out of equality with this base type.
 */
package com.ellerix.web.domain.dto;

import java.util.Date;

/**
 * 缴费记录
 */
public class PsPaidListDto {

    /** 车场编号 */
    private String parkCode;

    /** 车牌 */
    private String plateNum;

    /** 车场名称 */
    private String parkName;

    /** 订单唯一流水号 */
    private String orderNum;

    /** 支付流水号 */
    private String tradeNo;

    /** 进场时间 */
    private Date enterTime;

    /** 出场时间 */
    private Date exitTime;

    /** 停车时间 */
    private String parkTime;

    /** 支付时间 */
    private Date payTime;

    /** 支付状态 */
    private Integer payStatus;

    /** 支付金额 */
    private String paidPrice;

    public String getParkCode() {
        return parkCode;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public String getParkName() {
        return parkName;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public Date getEnterTime() {
        return enterTime;
    }

    public Date getExitTime() {
        return exitTime;
    }

    /**
     * Duration is free text set by the caller; nothing here derives it from enterTime and
     * exitTime, so the three values can disagree.
     */
    public String getParkTime() {
        return parkTime;
    }

    public Date getPayTime() {
        return payTime;
    }

    public Integer getPayStatus() {
        return payStatus;
    }

    /**
     * The amount is kept as text, so equals compares it character by character: "5.0" and "5.00"
     * count as different values.
     */
    public String getPaidPrice() {
        return paidPrice;
    }

    public void setParkCode(String parkCode) {
        this.parkCode = parkCode;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    public void setParkName(String parkName) {
        this.parkName = parkName;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public void setEnterTime(Date enterTime) {
        this.enterTime = enterTime;
    }

    public void setExitTime(Date exitTime) {
        this.exitTime = exitTime;
    }

    public void setParkTime(String parkTime) {
        this.parkTime = parkTime;
    }

    public void setPayTime(Date payTime) {
        this.payTime = payTime;
    }

    public void setPayStatus(Integer payStatus) {
        this.payStatus = payStatus;
    }

    public void setPaidPrice(String paidPrice) {
        this.paidPrice = paidPrice;
    }

    @Override
    public boolean equals(final Object o) {
        // Identity short-circuit; it also makes a record equal to itself even when every field is
        // null.
        if (o == this) return true;
        // instanceof is false for null, so equals(null) returns false without a separate null
        // check.
        if (!(o instanceof PsPaidListDto)) return false;
        final PsPaidListDto other = (PsPaidListDto) o;
        // Asking the other object as well keeps equals symmetric: a subclass whose canEqual
        // accepts only its own type makes both directions return false.
        if (!other.canEqual(this)) return false;
        final Object this$parkCode = this.getParkCode();
        final Object other$parkCode = other.getParkCode();
        // Null-safe comparison repeated for each field: two nulls match, but a null against a
        // value does not.
        if (this$parkCode == null ? other$parkCode != null : !this$parkCode.equals(other$parkCode)) return false;
        final Object this$plateNum = this.getPlateNum();
        final Object other$plateNum = other.getPlateNum();
        if (this$plateNum == null ? other$plateNum != null : !this$plateNum.equals(other$plateNum)) return false;
        final Object this$parkName = this.getParkName();
        final Object other$parkName = other.getParkName();
        if (this$parkName == null ? other$parkName != null : !this$parkName.equals(other$parkName)) return false;
        final Object this$orderNum = this.getOrderNum();
        final Object other$orderNum = other.getOrderNum();
        if (this$orderNum == null ? other$orderNum != null : !this$orderNum.equals(other$orderNum)) return false;
        final Object this$tradeNo = this.getTradeNo();
        final Object other$tradeNo = other.getTradeNo();
        if (this$tradeNo == null ? other$tradeNo != null : !this$tradeNo.equals(other$tradeNo)) return false;
        final Object this$enterTime = this.getEnterTime();
        final Object other$enterTime = other.getEnterTime();
        // Date.equals compares the millisecond instant, so two distinct Date objects for the same
        // moment match.
        if (this$enterTime == null ? other$enterTime != null : !this$enterTime.equals(other$enterTime)) return false;
        final Object this$exitTime = this.getExitTime();
        final Object other$exitTime = other.getExitTime();
        if (this$exitTime == null ? other$exitTime != null : !this$exitTime.equals(other$exitTime)) return false;
        final Object this$parkTime = this.getParkTime();
        final Object other$parkTime = other.getParkTime();
        if (this$parkTime == null ? other$parkTime != null : !this$parkTime.equals(other$parkTime)) return false;
        final Object this$payTime = this.getPayTime();
        final Object other$payTime = other.getPayTime();
        if (this$payTime == null ? other$payTime != null : !this$payTime.equals(other$payTime)) return false;
        final Object this$payStatus = this.getPayStatus();
        final Object other$payStatus = other.getPayStatus();
        if (this$payStatus == null ? other$payStatus != null : !this$payStatus.equals(other$payStatus)) return false;
        final Object this$paidPrice = this.getPaidPrice();
        final Object other$paidPrice = other.getPaidPrice();
        if (this$paidPrice == null ? other$paidPrice != null : !this$paidPrice.equals(other$paidPrice)) return false;
        return true;
    }

    /**
     * A subclass that adds state should override this together with equals, so that it stops
     * comparing equal to a plain PsPaidListDto.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof PsPaidListDto;
    }

    @Override
    public int hashCode() {
        // Mixes in every field that equals uses, so equal records always hash alike. With all
        // fields null, starting from 1: 1*59+43=102, then 102*59+43=6061, and so on; int overflow
        // simply wraps.
        final int PRIME = 59;
        int result = 1;
        final Object $parkCode = this.getParkCode();
        // Because the fields are mutable, changing any of them after the object is placed in a
        // hash-based collection changes this value, and the entry can no longer be found.
        result = result * PRIME + ($parkCode == null ? 43 : $parkCode.hashCode());
        final Object $plateNum = this.getPlateNum();
        result = result * PRIME + ($plateNum == null ? 43 : $plateNum.hashCode());
        final Object $parkName = this.getParkName();
        result = result * PRIME + ($parkName == null ? 43 : $parkName.hashCode());
        final Object $orderNum = this.getOrderNum();
        result = result * PRIME + ($orderNum == null ? 43 : $orderNum.hashCode());
        final Object $tradeNo = this.getTradeNo();
        result = result * PRIME + ($tradeNo == null ? 43 : $tradeNo.hashCode());
        final Object $enterTime = this.getEnterTime();
        result = result * PRIME + ($enterTime == null ? 43 : $enterTime.hashCode());
        final Object $exitTime = this.getExitTime();
        result = result * PRIME + ($exitTime == null ? 43 : $exitTime.hashCode());
        final Object $parkTime = this.getParkTime();
        result = result * PRIME + ($parkTime == null ? 43 : $parkTime.hashCode());
        final Object $payTime = this.getPayTime();
        result = result * PRIME + ($payTime == null ? 43 : $payTime.hashCode());
        final Object $payStatus = this.getPayStatus();
        result = result * PRIME + ($payStatus == null ? 43 : $payStatus.hashCode());
        final Object $paidPrice = this.getPaidPrice();
        result = result * PRIME + ($paidPrice == null ? 43 : $paidPrice.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Null fields print as "null"; the Date fields use Date.toString, which formats in the JVM
        // default time zone.
        return "PsPaidListDto(parkCode=" + this.getParkCode() + ", plateNum=" + this.getPlateNum() + ", parkName=" + this.getParkName() + ", orderNum=" + this.getOrderNum() + ", tradeNo=" + this.getTradeNo() + ", enterTime=" + this.getEnterTime() + ", exitTime=" + this.getExitTime() + ", parkTime=" + this.getParkTime() + ", payTime=" + this.getPayTime() + ", payStatus=" + this.getPayStatus() + ", paidPrice=" + this.getPaidPrice() + ")";
    }
}
