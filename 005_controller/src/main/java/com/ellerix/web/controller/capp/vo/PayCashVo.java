/*
 * Cash-payment request data that adds park, aisle, plate, order and car type fields to those
 * inherited from ExitInfoVo.
 */
package com.ellerix.web.controller.capp.vo;

import com.ellerix.commonbase.annotation.NotNull;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@EqualsAndHashCode
@ToString
public class PayCashVo extends ExitInfoVo {
    @NotNull
    private String parkCode;
    @NotNull
    private String aisleCode;
    private String plateNum;
    @NotNull
    private String orderNum;
    private Integer carType;
}
