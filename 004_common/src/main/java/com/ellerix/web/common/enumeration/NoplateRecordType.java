/*
 * String type codes telling no-plate ("1") records from plated ("2") vehicle records.
 */
package com.ellerix.web.common.enumeration;

public enum NoplateRecordType {
    无牌车("1"),
    有牌车("2");

    private String type;

    NoplateRecordType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
