// Stands in for the cloudcenter server's API: domain object DiscountDay.
package com.ellerix.cloudcenter.domain.merchant;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

@Data
public class DiscountDay {
    private Long id;
    private Date startTime;
    private Date endTime;
    private Integer parkId;
    private Integer merchantDisId;
    private String discountNo;
    private String plateNum;
    private BigDecimal amount;
    private Boolean isRelease;
}
