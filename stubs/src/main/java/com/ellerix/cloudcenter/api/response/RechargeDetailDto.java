// Stands in for the cloudcenter server's API: response RechargeDetailDto.
package com.ellerix.cloudcenter.api.response;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

@Data
public class RechargeDetailDto {
    private Integer id;
    private String merchantName;
    private BigDecimal money;
    private Date time;
    private String operAccount;
}
