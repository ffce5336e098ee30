/*
 * Page request for roadside orders by plate and time range. PsOrderListDto is similar but also has
 * the bound plates.
 */
package com.ellerix.web.domain.vo;

import lombok.Data;

/**
 * 路内订单列表查询参数
 */
@Data
public class PsOrderListVO {
    private String plateNum;
    private Integer pageNo;
    private Integer pageSize;
    /** yyyy-MM-dd HH:mm:ss */
    private String startTime;
    private String endTime;
}
