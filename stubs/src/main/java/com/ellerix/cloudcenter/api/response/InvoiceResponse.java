// Stands in for the cloudcenter server's API: response InvoiceResponse.
package com.ellerix.cloudcenter.api.response;

import lombok.Data;

@Data
public class InvoiceResponse {
    private String orderNo;
    private String orderNum;
    private String parkCode;
    private String plateNum;
    private String parkName;
    private String parkTime;
    private Integer payStatus;
    private String paidPrice;
    private Long enterTime;
    private Long exitTime;
    private Long payTime;
    private String price;
    private String tradeNo;
}
