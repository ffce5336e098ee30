/*
 * A time range given as strings, plus page number and page size, for the renewal record query.
 */
package com.ellerix.web.domain.vo;

import lombok.Data;

/**
 * 公众号月卡续费记录查询参数
 */
@Data
public class MonthOrderVo {
    /** yyyy-MM-dd HH:mm:ss */
    private String startTime;
    private String endTime;
    private Integer pageNo;
    private Integer pageSize;
}
