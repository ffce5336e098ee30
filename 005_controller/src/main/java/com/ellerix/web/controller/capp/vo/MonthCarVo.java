/*
 * Monthly-card query and edit fields: park ids, record id, plate, owner and phone, product, valid
 * days, card property, a cardStatus list filter, a string time range, and paging.
 */
package com.ellerix.web.controller.capp.vo;

import lombok.Data;

import java.util.List;

@Data
public class MonthCarVo {
    private Integer parkId;
    private String parkCode;
    private String parkName;
    private Integer recordId;
    private String plateNumber;
    private List<Integer> cardStatus;
    private Integer pageNo;
    private Integer pageSize;
    private String startTime;
    private String endTime;
    private String cardOwner;
    private String telephone;
    private String productName;
    private Integer validDays;
    private Integer cardProperty;
}
