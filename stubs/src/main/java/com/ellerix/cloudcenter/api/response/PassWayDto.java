// Stands in for the cloudcenter server's API: response PassWayDto.
package com.ellerix.cloudcenter.api.response;

import lombok.Data;

@Data
public class PassWayDto {
    private Long id;
    private String parkCode;
    private String parkName;
    private String aisleCode;
    private String aisleName;
    private Integer type;
    private String deviceCode;
}
