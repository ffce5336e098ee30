/*
 * Entry and exit record query with park, plate, paging, a type list and reliability, plus two
 * windows in yyyy-MM-dd HH:mm: startTime/endTime and a separate enterStartTime/enterEndTime.
 */
package com.ellerix.web.controller.capp.vo;

import com.fasterxml.jackson.annotation.JsonFormat;
import lombok.Data;

import java.util.Date;
import java.util.List;

@Data
public class EnterExitCarVo {
    private String parkCode;
    private String parkName;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm")
    private Date startTime;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm")
    private Date endTime;
    private String plateNumber;
    private Integer pageNo;
    private Integer pageSize;
    private List<Integer> type;
    private Integer reliability;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm")
    private Date enterStartTime;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm")
    private Date enterEndTime;
}
