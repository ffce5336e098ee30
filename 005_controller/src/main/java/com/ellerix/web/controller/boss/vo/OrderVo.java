/*
 * Order query filters: park, a time window to the minute, plate, order and trade numbers, paging,
 * and list filters for vehicle type and pay type.
 */
package com.ellerix.web.controller.boss.vo;

import com.fasterxml.jackson.annotation.JsonFormat;
import lombok.Data;

import java.util.Date;
import java.util.List;

@Data
public class OrderVo {
    /** 0 = 全部车场 */
    private Integer parkId;
    /**
     * The pattern applies to output as well, so these dates are serialized with minutes and no
     * seconds.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm")
    private Date startTime;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm")
    private Date endTime;
    private String plateNumber;
    private Integer pageNo;
    private Integer pageSize;
    /** 车辆类型 */
    private List<Integer> type;
    private List<Integer> payType;
    private String orderNum;
    private String tradeNo;
}
