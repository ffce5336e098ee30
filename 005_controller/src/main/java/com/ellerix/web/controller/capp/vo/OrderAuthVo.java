/*
 * Order approval record and query in one class: park, aisle, order, plate, car type, fees as
 * strings, approval number, state and remark, plus a status list filter, a string time range and
 * paging.
 */
package com.ellerix.web.controller.capp.vo;

import lombok.Data;

import java.util.List;

@Data
public class OrderAuthVo {
    private String parkCode;
    private String parkName;
    private String aisleCode;
    private String orderNum;
    private String plateNum;
    private Integer carType;
    private String fee;
    private String upFee;
    private String authNum;
    /** 审批结果 authStatus */
    private Integer state;
    private String remark;
    private String startTime;
    private String endTime;
    private List<Integer> status;
    private Integer pageNo;
    private Integer pageSize;
}
