/*
 * Fee notification payload with a required tradeNo, plus an optional user name and pay way.
 */
package com.ellerix.web.controller.capp.vo;

import com.ellerix.commonbase.annotation.NotNull;
import lombok.Data;

@Data
public class NotifyFeeVo {
    @NotNull
    private String tradeNo;
    private String userName;
    private Integer payWay;
}
