// Stands in for the cloudcenter server's API: response ParkDeviceDto.
package com.ellerix.cloudcenter.api.response;

import lombok.Data;

@Data
public class ParkDeviceDto {
    private Long id;
    private String parkCode;
    private String parkName;
    private Integer deviceType;
    private String aisleCode;
    private String deviceCode;
    private Integer status;
    private String aisleName;
}
