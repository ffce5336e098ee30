/*
 * Serializable holder for a car leaving the park, with Lombok @Data generating accessors, equals,
 * hashCode and toString. Most strings start as "" and parkTime as 0L, while type, carType,
 * parkTimeStr, monthEndTime, parkName and enterImgUrl stay null until set.
 */
package com.ellerix.web.domain.dto;

import lombok.Data;

import java.io.Serializable;

/**
 * 出场的车辆信息
 */
@Data
public class ExitCarInfoDto implements Serializable{

    /**
     * 订单号
     */
    private String orderNum="";

    /**
     * Like exitNum below, this starts as an empty string rather than null, so it reads as a string
     * even when unset.
     */
    private String enterNum = "";

    private String exitNum = "";

    /**
     * 车辆类型
     */
    private Integer type;

    /**
     * 过车类型
     */
    private Integer carType;

    /**
     * 特殊车辆 匹配车辆才有
     */
    private String specialCar = "";

    /**
     * 入场时间
     */
    private String enterTime = "";

    /**
     * 出场时间
     */
    private String exitTime = "";

    /**
     * 停车时常 （单位：毫秒）
     */
    private Long parkTime = 0L;

    /**
     * 图片
     */
    private String imgUrl = "";

    /**
     * 停车时长描述
     */
    private String parkTimeStr;

    /**
     * 月租车到期时间
     */
    private String monthEndTime;

    /**
     * 停车场名称
     */
    private String parkName;

    /**
     * 入场图片
     */
    private String enterImgUrl;

}
