// Stand-in for the data center's (park devices) manual exit command
package com.ellerix.datacenter.api.request;

import java.io.Serializable;
import java.util.Date;
import lombok.Data;

@Data
public class ExitRequest implements Serializable {
    private String parkCode;
    private String aisleCode;
    private String plateNum;
    private Integer type;
    private Integer carType;
    private String specialCar;
    private Date enterTime;
    private Date exitTime;
    private String totalPrice;
    private String paidPrice;
    private String discountPrice;
    private String needPayPrice;
    private String orderNum;
}
