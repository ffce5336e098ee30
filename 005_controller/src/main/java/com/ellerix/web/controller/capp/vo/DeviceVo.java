/*
 * Device list filters: park code or name, device number, state, type, a string time range, and
 * paging.
 */
package com.ellerix.web.controller.capp.vo;

import lombok.Data;

@Data
public class DeviceVo {
    private String parkCode;
    private String parkName;
    private String deviceNo;
    private Integer state;
    private Integer type;
    private String startTime;
    private String endTime;
    private Integer pageNo;
    private Integer pageSize;
}
