// Stand-in for the data center's (park devices) fee query of a lane's car
package com.ellerix.datacenter.api.request;

import java.io.Serializable;
import lombok.Data;

@Data
public class PullfeeRequest implements Serializable {
    private String parkCode;
    private String aisleCode;
    private String plateNum;
    private String orderNum;
    private Integer carType;
}
