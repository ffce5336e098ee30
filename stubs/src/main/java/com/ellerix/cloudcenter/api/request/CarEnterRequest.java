// Stands in for the cloudcenter server's API: request CarEnterRequest.
package com.ellerix.cloudcenter.api.request;

import lombok.Data;

@Data
public class CarEnterRequest {
    private Long parkId;
    private String parkCode;
    private String plateNum;
    private Long enterTime;
    private Integer carType;
    private Integer type;
    private Integer openFlag;
    private Integer property;
    private Integer triggerType;
}
