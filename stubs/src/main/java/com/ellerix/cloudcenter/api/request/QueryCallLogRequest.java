// Stands in for the cloudcenter server's API: request QueryCallLogRequest.
package com.ellerix.cloudcenter.api.request;

import lombok.Data;

@Data
public class QueryCallLogRequest {
    private String parkCode;
    private String startTime;
    private String endTime;
    private Integer status;
    private Integer direction;
    private Integer pageNo;
    private Integer pageSize;
}
