// Stands in for the cloudcenter server's API: response MonthOrderDto.
package com.ellerix.cloudcenter.api.response;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

@Data
public class MonthOrderDto {
    private Long id;
    private String orderNum;
    private String tradeNo;
    private String parkName;
    private String plateNumber;
    private String productName;
    private BigDecimal totalPrice;
    private Integer payStatus;
    private Date startTime;
    private Date endTime;
    private Date createTime;
    private Date payTime;
}
