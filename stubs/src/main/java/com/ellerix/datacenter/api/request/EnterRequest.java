// Stand-in for the data center's (park devices) manual entry command
package com.ellerix.datacenter.api.request;

import java.io.Serializable;
import lombok.Data;

@Data
public class EnterRequest implements Serializable {
    private String parkCode;
    private String aisleCode;
    private String plateNum;
    private Integer type;
    private String specialCar;
    private Integer carType;
    private String orderNum;
    private String operaUser;
}
