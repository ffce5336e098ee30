/*
 * A month card record row with park, plate, plot count and period as strings. Its status is a code
 * with display text in statusStr.
 */
package com.ellerix.web.domain.response;

import lombok.Data;

import java.io.Serializable;

/**
 * 月卡记录
 */
@Data
public class BossQueryMonthResponse implements Serializable {
    private Integer recordId;
    private String parkCode;
    private String parkName;
    private String plateNumber;
    private Integer plotCount;
    private String startTime;
    private String endTime;
    private String cardOwner;
    private Integer status;
    private String statusStr;
    private String updateTime;
}
