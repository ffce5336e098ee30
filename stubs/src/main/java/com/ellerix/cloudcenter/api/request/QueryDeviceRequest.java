// Stands in for the cloudcenter server's API: request QueryDeviceRequest.
package com.ellerix.cloudcenter.api.request;

import lombok.Data;

import java.util.List;

@Data
public class QueryDeviceRequest {
    private String parkCode;
    private List<Integer> status;
    private List<Integer> deviceType;
    private List<String> aisleCode;
    private String startTime;
    private String endTime;
    private Integer pageNo;
    private Integer pageSize;
}
