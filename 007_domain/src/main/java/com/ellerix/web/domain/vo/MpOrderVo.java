/*
 * Filters paid records by plate, record type and time range, with page number and page size.
 */
package com.ellerix.web.domain.vo;

import lombok.Data;

/**
 * 公众号缴费记录查询参数
 */
@Data
public class MpOrderVo {
    private String plateNum;
    /** yyyy-MM-dd HH:mm:ss */
    private String startTime;
    private String endTime;
    /** 记录类型 */
    private Integer type;
    private Integer pageNo;
    private Integer pageSize;
}
