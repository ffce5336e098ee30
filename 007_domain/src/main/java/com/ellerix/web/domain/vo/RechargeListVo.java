/*
 * merchantId is a primitive int and is 0 when not set; the other filters are null when not set.
 */
package com.ellerix.web.domain.vo;

import lombok.Data;

/**
 * 商户充值记录查询参数
 */
@Data
public class RechargeListVo {
    private int merchantId;
    private Integer selectType;
    private String yearMonth;
    private String startDate;
    private String endDate;
}
