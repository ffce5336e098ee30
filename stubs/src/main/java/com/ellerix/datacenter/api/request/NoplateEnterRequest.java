// Stand-in for the data center's (park devices) plateless-car entry command
package com.ellerix.datacenter.api.request;

import java.io.Serializable;
import lombok.Data;

@Data
public class NoplateEnterRequest implements Serializable {
    private String parkCode;
    private String channelId;
    private String plateNum;
    private Long enterTime;
}
