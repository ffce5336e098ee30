// Stand-in for the data center's (park devices) close-gate command
package com.ellerix.datacenter.api.request;

import java.io.Serializable;
import lombok.Data;

@Data
public class CloseBrakeRequest implements Serializable {
    private String parkCode;
    private String aisleCode;
    private Integer recordType;
    private String plateNum;
    private String orderNum;
    private String operAccount;
}
