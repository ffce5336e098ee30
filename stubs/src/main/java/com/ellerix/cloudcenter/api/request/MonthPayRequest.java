// Stands in for the cloudcenter server's API: request MonthPayRequest.
package com.ellerix.cloudcenter.api.request;

import lombok.Data;

import java.util.Date;

@Data
public class MonthPayRequest {
    private Integer monthInfoId;
    private Integer productId;
    private Date startTime;
    private Date endTime;
    private Integer productNum;
    private String tradeNo;
}
