/*
 * Pairs a park code with an aisle code; Lombok @Data generates the accessors.
 */
package com.ellerix.web.controller.capp.vo;

import lombok.Data;

@Data
public class AisleVo {

    private String parkCode;
    private String aisleCode;
}
