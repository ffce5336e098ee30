/*
 * Adds one integer, openSuccess, to the inherited PullfeeResponse fields; Lombok adds its
 * accessors.
 */
package com.ellerix.web.controller.capp.vo;

import com.ellerix.datacenter.api.response.PullfeeResponse;
import lombok.Data;

@Data
public class PayCashRespVo extends PullfeeResponse {

    private Integer openSuccess;
}
