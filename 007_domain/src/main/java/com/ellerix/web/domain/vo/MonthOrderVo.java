package com.ellerix.web.domain.vo;

import java.util.Date;

import lombok.Data;

/**
 * 公众号月卡续费记录查询参数
 */
@Data
public class MonthOrderVo {
    private Date startTime;
    private Date endTime;
    private Integer pageNo;
    private Integer pageSize;
}
