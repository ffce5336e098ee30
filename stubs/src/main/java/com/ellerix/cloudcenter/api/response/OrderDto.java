// Stands in for the cloudcenter server's API: response OrderDto.
package com.ellerix.cloudcenter.api.response;

import lombok.Data;

import java.util.Date;

@Data
public class OrderDto {
    private Long id;
    private Integer type;
    private String orderNum;
    private String tradeNo;
    private String plateNum;
    private String parkName;
    private Date payTime;
    private String paidPrice;
    private Integer payStatus;
}
