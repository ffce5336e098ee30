/*
 * Query for matching vehicles in a park by plate and time window, with paging; parkCode is the
 * only field marked @NotNull.
 */
package com.ellerix.web.controller.capp.vo;

import com.ellerix.commonbase.annotation.NotNull;
import com.fasterxml.jackson.annotation.JsonFormat;
import lombok.Data;

import java.util.Date;

@Data
public class EnterMatchVo {
    @NotNull
    private String parkCode;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm")
    private Date startTime;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm")
    private Date endTime;
    private String plateNumber;
    /** 是否无牌车 */
    private Boolean isNoPalte = false;
    private Integer pageNo;
    private Integer pageSize;
}
