package com.ellerix.web.controller.capp.vo;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString for both code fields.
 */
@Data
public class AisleVo {

    private String parkCode;
    private String aisleCode;
}
