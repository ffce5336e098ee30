/*
 * Request body with one field, a start time kept as a raw string.
 */
package com.ellerix.web.controller.capp.vo;

import lombok.Data;

@Data
public class AlarmPlateVo {
    private String startTime;
}
