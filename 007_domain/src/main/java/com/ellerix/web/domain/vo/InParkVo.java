/*
 * Serializable park code, park name and plate number; Lombok @Data generates accessors, equals,
 * hashCode and toString.
 */
package com.ellerix.web.domain.vo;

import java.io.Serializable;

import lombok.Data;

@Data
public class InParkVo implements Serializable {
    private String parkCode;
    private String parkName;
    private String plateNum;


}
