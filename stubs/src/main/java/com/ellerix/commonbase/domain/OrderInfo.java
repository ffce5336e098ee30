// Stands in for the maker's utility library (commonbase).
package com.ellerix.commonbase.domain;

import lombok.Data;

import java.io.Serializable;

/** A car's stay in a park (times in epoch seconds). */
@Data
public class OrderInfo implements Serializable {
    private Long id;
    private Long parkId;
    private String orderNum;
    private String plateNum;
    private Integer type;
    private Integer carType;
    private Long enterTime;
}
