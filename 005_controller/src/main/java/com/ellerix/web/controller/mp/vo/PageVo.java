/*
 * Source, plate, date range and paging filters; unlike the other request classes here, the dates
 * carry no @JsonFormat pattern.
 */
package com.ellerix.web.controller.mp.vo;

import java.util.Date;

import lombok.Data;

/**
 * 公众号发票分页查询参数
 */
@Data
public class PageVo {
    /** 3:路内订单 */
    private Integer source;
    private String plateNum;
    private Date startTime;
    private Date endTime;
    private Integer pageNo;
    private Integer pageSize;
}
