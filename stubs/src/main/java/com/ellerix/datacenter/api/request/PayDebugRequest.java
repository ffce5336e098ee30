// Stand-in for the data center's (park devices) pay device test command
package com.ellerix.datacenter.api.request;

import java.io.Serializable;
import lombok.Data;

@Data
public class PayDebugRequest implements Serializable {
    private String parkCode;
    private String aisleCode;
}
