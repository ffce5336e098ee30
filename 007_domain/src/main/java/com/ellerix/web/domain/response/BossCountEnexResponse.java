package com.ellerix.web.domain.response;

import lombok.Data;

import java.io.Serializable;

/**
 * <p>
 * 车辆流水
 * </p >
 */
@Data
public class BossCountEnexResponse implements Serializable {

    private String timeRange;//时间段
    private Integer totalEnter;//入场车辆总数
    private Integer totalExit;//出场车辆总数

}
