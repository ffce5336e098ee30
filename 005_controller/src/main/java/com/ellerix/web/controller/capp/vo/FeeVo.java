/*
 * Identifies an order by park, aisle and order number, all tagged NotNull; plate number and car
 * type are optional.
 */
package com.ellerix.web.controller.capp.vo;

import com.ellerix.commonbase.annotation.NotNull;
import lombok.Data;

@Data
public class FeeVo {

    @NotNull
    private String parkCode;
    @NotNull
    private String aisleCode;
    private String plateNumber;
    @NotNull
    private String orderNum;
    private Integer carType;
}
