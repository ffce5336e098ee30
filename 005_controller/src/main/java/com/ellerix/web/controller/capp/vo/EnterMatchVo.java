package com.ellerix.web.controller.capp.vo;

import com.ellerix.commonbase.annotation.NotNull;
import lombok.Data;

@Data
public class EnterMatchVo {
    @NotNull
    private String parkCode;
    private String startTime;
    private String endTime;
    private String plateNumber;
    private Integer isNoPalte;
    private Integer pageNo;
    private Integer pageSize;
}
