package com.ellerix.web.domain.vo;

import java.util.Date;

import lombok.Data;

/**
 * 公众号缴费记录查询参数
 */
@Data
public class MpOrderVo {
    private String plateNum;
    private Date startTime;
    private Date endTime;
    /** 记录类型 */
    private Integer type;
    private Integer pageNo;
    private Integer pageSize;
}
