// Stands in for the cloudcenter server's API: response QueryOrderFeeResponse.
package com.ellerix.cloudcenter.api.response;

import lombok.Data;

@Data
public class QueryOrderFeeResponse {
    private String orderNum;
    private String plateNum;
    private String parkName;
    private String totalAmount;
    private String paidAmount;
    private String discountAmount;
    private String discountPrice;
    private String unpayPrice;
    private Integer status;
    private Long enterTime;
    private Long payTime;
    private Long queryTime;
    private Long parkTime;
    private Long freeTime;
    private Integer carType;
}
