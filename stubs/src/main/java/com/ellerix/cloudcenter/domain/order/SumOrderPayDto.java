// Stands in for the cloudcenter server's API: domain object SumOrderPayDto.
package com.ellerix.cloudcenter.domain.order;

import lombok.Data;

import java.math.BigDecimal;

@Data
public class SumOrderPayDto {
    private BigDecimal totalPrice;
    private BigDecimal paidPrice;
    private BigDecimal discountPrice;
}
