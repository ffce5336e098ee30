/*
 * Holds exit data: park, aisle, plate, type, car type, entry and exit times, and four price
 * amounts, all tagged NotNull; only from and specialCar are optional. Lombok @Data supplies the
 * accessors.
 */
package com.ellerix.web.controller.capp.vo;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.ellerix.commonbase.annotation.NotNull;
import lombok.Data;

import java.util.Date;

@Data
public class ExitInfoVo {

    private Integer from;
    @NotNull
    private String parkCode;
    @NotNull
    private String aisleCode;
    @NotNull
    private String plateNumber;
    @NotNull
    private Integer type;
    @NotNull
    private Integer carType;
    private String specialCar;
    /**
     * Jackson formats both times as "yyyy-MM-dd HH:mm" in GMT+8, so seconds are dropped when
     * written.
     */
    @NotNull
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm", timezone = "GMT+8")
    private Date enterTime;
    @NotNull
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm", timezone = "GMT+8")
    private Date exitTime;
    /**
     * Amounts are plain strings, so this class does no arithmetic or rounding on them.
     */
    @NotNull
    private String totalPrice;
    @NotNull
    private String paidPrice;
    @NotNull
    private String discountPrice;
    @NotNull
    private String needPayPrice;
    @NotNull
    private String orderNum;//	进场订单号,无牌车进场消息的唯一标识(推送订单给客户接口)


}
