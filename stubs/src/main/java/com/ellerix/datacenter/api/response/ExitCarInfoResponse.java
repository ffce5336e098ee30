// Stand-in for the data center's (park devices) car seen by an exit lane camera
package com.ellerix.datacenter.api.response;

import java.io.Serializable;
import java.util.Date;
import lombok.Data;

@Data
public class ExitCarInfoResponse implements Serializable {
    private String exitNum;
    private String enterNum;
    private Integer type;
    private Integer carType;
    private Date exitTime;
    private Date enterTime;
    private String imgUrl;
    private String orderNum;
}
