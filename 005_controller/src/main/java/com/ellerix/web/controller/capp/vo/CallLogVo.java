package com.ellerix.web.controller.capp.vo;

import lombok.Data;

/**
 * Plain data holder; no field is annotated as required, so any of them may arrive null.
 */
@Data
public class CallLogVo {

    private String parkCode;
    private String aisleCode;
    private String messageCode;
    private Integer direction;
    private Integer action;
    private String deviceCode;
}
