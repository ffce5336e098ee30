// Stands in for the cloudcenter server's API: response MerchantDiscountDto.
package com.ellerix.cloudcenter.api.response;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

@Data
public class MerchantDiscountDto {
    private Long id;
    private Integer merchantId;
    private String name;
    private Integer type;
    private String amount;
    private BigDecimal deductMoney;
    private Date startTime;
    private Date endTime;
}
