// Stand-in for the data center's (park devices) car seen by an entry lane camera
package com.ellerix.datacenter.api.response;

import java.io.Serializable;
import lombok.Data;

@Data
public class EnterCarInfoResponse implements Serializable {
    private String enterNum;
    private Integer type;
    private Integer carType;
    private String imgUrl;
    private String orderNum;
}
