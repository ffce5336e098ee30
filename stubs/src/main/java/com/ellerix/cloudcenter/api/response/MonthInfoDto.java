// Stands in for the cloudcenter server's API: response MonthInfoDto.
package com.ellerix.cloudcenter.api.response;

import lombok.Data;

import java.util.Date;

@Data
public class MonthInfoDto {
    private Integer id;
    private Long productId;
    private String productName;
    private String parkCode;
    private String parkName;
    private String plateNumber;
    private String cardOwner;
    private String phone;
    private Date startTime;
    private Date endTime;
    private Date updateTime;
    private Integer plotCount;
    private Integer status;
    private String plotNum;
}
