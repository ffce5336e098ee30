/*
 * Call log query: park, string time range, status, direction and page number; it carries no page
 * size field.
 */
package com.ellerix.web.controller.capp.vo;

import lombok.Data;

@Data
public class QueryCallLogVo {
    private String parkCode;
    private String parkName;
    private String startTime;
    private String endTime;
    /** 0 = all */
    private Integer status;
    private Integer direction;
    private Integer pageNo;
}
