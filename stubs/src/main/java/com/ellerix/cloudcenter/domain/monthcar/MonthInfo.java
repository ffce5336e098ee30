// Stands in for the cloudcenter server's API: domain object MonthInfo.
package com.ellerix.cloudcenter.domain.monthcar;

import lombok.Data;

import java.util.Date;

@Data
public class MonthInfo {
    private Long id;
    private Long parkId;
    private Long productId;
    private String plateNums;
    private String cardOwner;
    private String phone;
    private Integer plotCount;
    private Date startTime;
    private Date endTime;
    private Date updateTime;
}
