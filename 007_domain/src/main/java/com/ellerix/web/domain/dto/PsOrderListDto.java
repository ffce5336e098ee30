/*
 * Request body for the roadside order list. It takes one plateNum or the user's bound plates,
 * along with paging and a time range given as strings.
 */
package com.ellerix.web.domain.dto;

import java.util.List;

import lombok.Data;

/**
 * 路内SAAS订单列表请求业务参数
 */
@Data
public class PsOrderListDto {
    private String plateNum;
    /** 用户绑定的车牌 */
    private List<String> plateNums;
    private Integer pageNo;
    private Integer pageSize;
    private String startTime;
    private String endTime;
}
