// Stands in for the cloudcenter server's API: response RechargeListDto.
package com.ellerix.cloudcenter.api.response;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

@Data
public class RechargeListDto {
    private Integer id;
    private BigDecimal money;
    private Date time;
    private String operAccount;
}
