// Stand-in for the data center's kinds of records downloaded to a park's local system
package com.ellerix.datacenter.enumeration;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum DownServiceEnum {
    预缴费(1);

    private final Integer serviceType;
}
