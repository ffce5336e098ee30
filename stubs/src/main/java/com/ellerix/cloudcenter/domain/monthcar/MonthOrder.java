// Stands in for the cloudcenter server's API: domain object MonthOrder.
package com.ellerix.cloudcenter.domain.monthcar;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

@Data
public class MonthOrder {
    private Long id;
    private Long monthInfoId;
    private Integer productId;
    private Integer productNum;
    private Date startTime;
    private Date endTime;
    private Long payTime;
    private Integer parkId;
    private String orderNum;
    private String tradeNo;
    private Integer payStatus;
    private Integer orderTime;
    private Integer payChannel;
    private BigDecimal totalPrice;
    private Integer mpUserId;
    private Date createTime;
}
