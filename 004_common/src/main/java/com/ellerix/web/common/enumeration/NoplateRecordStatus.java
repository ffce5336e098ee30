/*
 * String status codes "1" to "4" of a no-plate record, from not yet entered through exited via
 * another channel.
 */
package com.ellerix.web.common.enumeration;

public enum NoplateRecordStatus {
    未入场("1"),
    已入场("2"),
    已出场("3"),
    其他渠道出场("4");

    String status;

    NoplateRecordStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
