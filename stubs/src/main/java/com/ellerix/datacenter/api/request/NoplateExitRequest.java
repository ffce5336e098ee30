// Stand-in for the data center's (park devices) plateless/scan-pay exit command
package com.ellerix.datacenter.api.request;

import java.io.Serializable;
import lombok.Data;

@Data
public class NoplateExitRequest implements Serializable {
    private String parkCode;
    private String channelId;
    private String plateNum;
    private Long exitTime;
    private String orderNum;
}
