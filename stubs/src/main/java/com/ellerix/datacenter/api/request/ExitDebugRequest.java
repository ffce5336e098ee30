// Stand-in for the data center's (park devices) exit device test command
package com.ellerix.datacenter.api.request;

import java.io.Serializable;
import lombok.Data;

@Data
public class ExitDebugRequest implements Serializable {
    private String parkCode;
    private String aisleCode;
}
