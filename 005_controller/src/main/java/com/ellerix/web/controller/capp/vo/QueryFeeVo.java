/*
 * Serializable fee-query data; Lombok @Data generates its accessors, equality and toString.
 */
package com.ellerix.web.controller.capp.vo;

import com.ellerix.commonbase.annotation.NotNull;
import lombok.Data;

import java.io.Serializable;

@Data
public class QueryFeeVo implements Serializable {
    @NotNull
    private String parkCode;
    @NotNull
    private String plateNum;
    @NotNull
    private String orderNum;
    private Integer carType;
    private String aisleCode;
}
