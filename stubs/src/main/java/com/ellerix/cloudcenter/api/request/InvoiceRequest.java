// Stands in for the cloudcenter server's API: request InvoiceRequest.
package com.ellerix.cloudcenter.api.request;

import lombok.Data;

import java.util.Date;
import java.util.List;

@Data
public class InvoiceRequest {
    private List<String> plateNums;
    private Integer pageNo;
    private Integer pageSize;
    private Date startTime;
    private Date endTime;
}
