// Stand-in for the data center's (park devices) cached-fee override
package com.ellerix.datacenter.api.request;

import java.io.Serializable;
import lombok.Data;

@Data
public class ModifyFeeRequest implements Serializable {
    private String parkCode;
    private String aisleCode;
    private String plateNum;
    private String orderNum;
    private String upFee;
}
