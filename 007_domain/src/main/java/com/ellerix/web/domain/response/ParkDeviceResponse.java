package com.ellerix.web.domain.response;

import java.io.Serializable;

/**
 * Device and aisle entry. Equality, hashing and text form all use the same four fields, so a field
 * added later must be added to all three to keep equal objects hashing alike.
 */
public class ParkDeviceResponse implements Serializable {
    private String deviceCode;

    private String aisleCode;

    private Integer status;

    private String aisleName;

    public String getDeviceCode() {
        return this.deviceCode;
    }

    public String getAisleCode() {
        return this.aisleCode;
    }

    public Integer getStatus() {
        return this.status;
    }

    public String getAisleName() {
        return this.aisleName;
    }

    public void setDeviceCode(final String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setAisleCode(final String aisleCode) {
        this.aisleCode = aisleCode;
    }

    public void setStatus(final Integer status) {
        this.status = status;
    }

    public void setAisleName(final String aisleName) {
        this.aisleName = aisleName;
    }

    /**
     * Equal only when all four fields match, with nulls matching nulls; status is a boxed Integer,
     * so null and zero differ.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ParkDeviceResponse)) {
            return false;
        }
        final ParkDeviceResponse other = (ParkDeviceResponse) o;
        // Checked on the other object so a subclass that restricts canEqual is refused in both
        // directions, keeping equals symmetric.
        if (!other.canEqual((Object) this)) {
            return false;
        }
        final Object this$deviceCode = this.getDeviceCode();
        final Object other$deviceCode = other.getDeviceCode();
        if (this$deviceCode == null ? other$deviceCode != null : !this$deviceCode.equals(other$deviceCode)) {
            return false;
        }
        final Object this$aisleCode = this.getAisleCode();
        final Object other$aisleCode = other.getAisleCode();
        if (this$aisleCode == null ? other$aisleCode != null : !this$aisleCode.equals(other$aisleCode)) {
            return false;
        }
        final Object this$status = this.getStatus();
        final Object other$status = other.getStatus();
        if (this$status == null ? other$status != null : !this$status.equals(other$status)) {
            return false;
        }
        final Object this$aisleName = this.getAisleName();
        final Object other$aisleName = other.getAisleName();
        if (this$aisleName == null ? other$aisleName != null : !this$aisleName.equals(other$aisleName)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ParkDeviceResponse;
    }

    /**
     * Fields are folded in equals order with multiplier 59 and 43 standing in for null; all four
     * null gives ((102*59+43)*59+43)*59+43 = 357642.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $deviceCode = this.getDeviceCode();
        result = result * 59 + (($deviceCode == null) ? 43 : $deviceCode.hashCode());
        final Object $aisleCode = this.getAisleCode();
        result = result * 59 + (($aisleCode == null) ? 43 : $aisleCode.hashCode());
        final Object $status = this.getStatus();
        result = result * 59 + (($status == null) ? 43 : $status.hashCode());
        final Object $aisleName = this.getAisleName();
        result = result * 59 + (($aisleName == null) ? 43 : $aisleName.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "ParkDeviceResponse(deviceCode=" + this.getDeviceCode() + ", aisleCode=" + this.getAisleCode() + ", status=" + this.getStatus() + ", aisleName=" + this.getAisleName() + ")";
    }
}
