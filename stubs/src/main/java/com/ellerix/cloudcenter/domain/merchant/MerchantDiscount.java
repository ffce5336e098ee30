// Stands in for the cloudcenter server's API: domain object MerchantDiscount.
package com.ellerix.cloudcenter.domain.merchant;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

@Data
public class MerchantDiscount {
    private Long id;
    private Integer parkId;
    private Integer merchantId;
    private String name;
    private String operAccount;
    private Integer type;
    private String amount;
    private BigDecimal deductMoney;
    private Date startTime;
    private Date endTime;
}
