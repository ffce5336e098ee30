/*
 * Carries a device code, an aisle code and name, and a nullable Integer status as a mutable
 * Serializable bean. Values go in through setters and come out through getters unchanged. equals
 * and hashCode both use all four fields in the same order, so equal instances always hash alike.
 */
package com.ellerix.web.domain.response;

import java.io.Serializable;

public class ParkDeviceResponse implements Serializable {
    private String deviceCode;

    private String aisleCode;

    /**
     * Boxed Integer, so an unset status is null rather than 0, and equals treats null and 0 as
     * different.
     */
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
     * Takes the identity shortcut, then the type check and canEqual, then compares the four fields
     * null-safely in declared order, returning false at the first difference.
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
        // Fails when the other object's class narrows canEqual, keeping a.equals(b) and
        // b.equals(a) consistent.
        if (!other.canEqual(this)) {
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

    /**
     * A subclass that adds fields should override this together with equals and hashCode so that
     * mixed comparisons stay symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof ParkDeviceResponse;
    }

    /**
     * Starting from 1, each field updates result = result * 59 + (null ? 43 : hashCode). With all
     * four fields null the steps give 102, 6061, 357642 and finally 21100921.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $deviceCode = this.getDeviceCode();
        result = result * PRIME + (($deviceCode == null) ? 43 : $deviceCode.hashCode());
        final Object $aisleCode = this.getAisleCode();
        result = result * PRIME + (($aisleCode == null) ? 43 : $aisleCode.hashCode());
        final Object $status = this.getStatus();
        result = result * PRIME + (($status == null) ? 43 : $status.hashCode());
        final Object $aisleName = this.getAisleName();
        result = result * PRIME + (($aisleName == null) ? 43 : $aisleName.hashCode());
        return result;
    }

    /**
     * Prints every field as name=value in declared order; null fields appear as "null".
     */
    @Override
    public String toString() {
        return "ParkDeviceResponse(deviceCode=" + this.getDeviceCode() + ", aisleCode=" + this.getAisleCode() + ", status=" + this.getStatus() + ", aisleName=" + this.getAisleName() + ")";
    }
}
