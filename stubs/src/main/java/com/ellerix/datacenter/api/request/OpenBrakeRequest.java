// Stand-in for the data center's (park devices) open-gate command
package com.ellerix.datacenter.api.request;

import java.io.Serializable;
import lombok.Data;

@Data
public class OpenBrakeRequest implements Serializable {
    private String parkCode;
    private String aisleCode;
    private Integer recordType;
    private Integer reasonType;
    private String plateNum;
    private String orderNum;
    private String operAccount;
}
