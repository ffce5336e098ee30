// Stands in for the cloudcenter server's API: response ParkCallLogDto.
package com.ellerix.cloudcenter.api.response;

import lombok.Data;

@Data
public class ParkCallLogDto {
    private String parkName;
    private String aisleName;
    private String direction;
    private Integer status;
    private String callTimeStr;
    private String operAccount;
    private String callTime;
}
