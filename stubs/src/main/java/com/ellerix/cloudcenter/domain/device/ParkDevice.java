// Stands in for the cloudcenter server's API: domain object ParkDevice.
package com.ellerix.cloudcenter.domain.device;

import lombok.Data;

@Data
public class ParkDevice {
    private Long id;
    private Long parkId;
    private String serialNumber;
    private Integer deviceType;
    private Integer status;
}
