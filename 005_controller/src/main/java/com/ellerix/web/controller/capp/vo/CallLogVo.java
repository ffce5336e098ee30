/*
 * Holds park, aisle, message and device codes plus two integer codes, direction and action; Lombok
 * supplies the accessors.
 */
package com.ellerix.web.controller.capp.vo;

import lombok.Data;

@Data
public class CallLogVo {

    private String parkCode;
    private String aisleCode;
    private String messageCode;
    private Integer direction;
    private Integer action;
    private String deviceCode;
}
