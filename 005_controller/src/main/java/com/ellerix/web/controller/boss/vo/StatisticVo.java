/*
 * Statistics query holding park, day count, month string, type, and start and end years as
 * integers.
 */
package com.ellerix.web.controller.boss.vo;

import lombok.Data;

@Data
public class StatisticVo {
    /** 0 = 全部车场 */
    private Integer parkId;
    private Integer dayCount;
    /** yyyy-MM */
    private String monthCount;
    private Integer type;
    /** 起止年份 */
    private Integer startTime;
    private Integer endTime;
}
