/*
 * Visit booking fields and filters: visit number, park, time range, plate numbers in one string,
 * visitor and master names, numbers and phones, reason, located city, and paging.
 */
package com.ellerix.web.controller.mp.vo;

import java.util.Date;

import lombok.Data;

/**
 * 访客预约参数
 */
@Data
public class VisitVo {
    /** 定位城市名 */
    private String cityName;
    private String visitNum;
    private String parkCode;
    private Date startTime;
    private Date endTime;
    private String plateNums;
    private String visitName;
    private String visitPhone;
    private String masterName;
    private String masterNum;
    private String masterPhone;
    private String reason;
    private Integer pageNo;
    private Integer pageSize;
}
