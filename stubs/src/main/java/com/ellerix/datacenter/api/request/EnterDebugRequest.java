// Stand-in for the data center's (park devices) entry device test command
package com.ellerix.datacenter.api.request;

import java.io.Serializable;
import lombok.Data;

@Data
public class EnterDebugRequest implements Serializable {
    private String parkCode;
    private String aisleCode;
}
