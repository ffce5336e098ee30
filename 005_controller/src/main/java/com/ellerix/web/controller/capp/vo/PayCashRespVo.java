package com.ellerix.web.controller.capp.vo;

import com.ellerix.datacenter.api.response.PullfeeResponse;
import lombok.Data;

/**
 * Adds openSuccess to the inherited fee response fields.
 */
@Data
public class PayCashRespVo extends PullfeeResponse {

    private Integer openSuccess;
}
