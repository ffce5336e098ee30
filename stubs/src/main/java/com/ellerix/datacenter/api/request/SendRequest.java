// Stand-in for the data center's (park devices) download of a record to the park's local system
package com.ellerix.datacenter.api.request;

import java.io.Serializable;
import lombok.Data;

@Data
public class SendRequest implements Serializable {
    private Long parkId;
    private Long serviceId;
    private Integer serviceType;
}
