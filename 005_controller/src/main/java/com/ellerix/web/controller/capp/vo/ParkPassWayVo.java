/*
 * Names a park by id, plus a type used when listing its pass ways.
 */
package com.ellerix.web.controller.capp.vo;

import lombok.Data;

@Data
public class ParkPassWayVo {
    /** 车场id */
    private Integer id;
    private Integer type;
}
