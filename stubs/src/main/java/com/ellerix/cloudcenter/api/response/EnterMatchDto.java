// Stands in for the cloudcenter server's API: response EnterMatchDto.
package com.ellerix.cloudcenter.api.response;

import lombok.Data;

@Data
public class EnterMatchDto {
    private String orderNum;
    private String plateNumber;
    private String enterTime;
    private Integer type;
    private Integer carType;
    private String parkTime;
    private String disCountEndTime;
}
