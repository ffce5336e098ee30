/*
 * Payment record query filters: park, order, plate, car type, user name, type, paging, list
 * filters for pay way and pay channel, and a start and end window in yyyy-MM-dd HH:mm.
 */
package com.ellerix.web.controller.capp.vo;

import com.fasterxml.jackson.annotation.JsonFormat;
import lombok.Data;

import java.util.Date;
import java.util.List;

@Data
public class OrderPayVo {
    private String parkCode;
    private String parkName;
    private String orderNum;
    private String plateNumber;
    private Integer carType;
    private List<Integer> payWay;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm")
    private Date startTime;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm")
    private Date endTime;
    private Integer pageNo;
    private Integer pageSize;
    private String userName;
    private List<Integer> payChannel;
    private Integer type;
}
