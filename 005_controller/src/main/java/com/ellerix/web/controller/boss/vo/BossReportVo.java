/*
 * Request for a boss report: park, period granularity, and a start and end range kept as strings.
 */
package com.ellerix.web.controller.boss.vo;

import lombok.Data;

@Data
public class BossReportVo {
    /** 0 = 全部车场 */
    private Integer parkId;
    /** 1 日 2 月 3 年 */
    private Integer type;
    private String startTime;
    private String endTime;
}
