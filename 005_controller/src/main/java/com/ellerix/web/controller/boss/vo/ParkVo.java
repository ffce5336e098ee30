/*
 * Lombok-generated request body carrying one optional park-name substring filter.
 */
package com.ellerix.web.controller.boss.vo;

import lombok.Data;

@Data
public class ParkVo {

    private String parkName;

}
