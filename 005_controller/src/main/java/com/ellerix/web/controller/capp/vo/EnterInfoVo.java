/*
 * Carries vehicle entry data; the fields tagged with the project's NotNull annotation are marked
 * required, while type, specialCar and orderNum are optional.
 */
package com.ellerix.web.controller.capp.vo;

import com.ellerix.commonbase.annotation.NotNull;
import lombok.Data;

@Data
public class EnterInfoVo {

    @NotNull
    private String parkCode;
    @NotNull
    private String aisleCode;
    @NotNull
    private String plateNumber;
    private Integer type;

    @NotNull
    private Integer carType;
    private String specialCar;
    private String orderNum;//	进场订单号,无牌车进场消息的唯一标识(推送订单给客户接口)


}
