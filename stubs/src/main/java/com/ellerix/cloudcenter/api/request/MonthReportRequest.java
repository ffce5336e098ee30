// Stands in for the cloudcenter server's API: request MonthReportRequest.
package com.ellerix.cloudcenter.api.request;

import lombok.Data;

@Data
public class MonthReportRequest {
    private String parkIdList;
    private String startTime;
    private String endTime;
}
