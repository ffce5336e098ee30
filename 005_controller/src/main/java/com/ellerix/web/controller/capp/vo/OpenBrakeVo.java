/*
 * Barrier-open request; parkCode and aisleCode are required, while record type, reason type, plate
 * and order number are optional.
 */
package com.ellerix.web.controller.capp.vo;

import com.ellerix.commonbase.annotation.NotNull;
import lombok.Data;

@Data
public class OpenBrakeVo {
    @NotNull
    private String parkCode;
    @NotNull
    private String aisleCode;
    private Integer recordType;
    /** 1 系统故障 2 车辆过少 3 异常情况 8 其他原因 */
    private Integer reasonType;
    private String plateNumber;
    private String orderNum;
}
