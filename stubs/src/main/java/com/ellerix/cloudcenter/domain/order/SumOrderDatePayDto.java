// Stands in for the cloudcenter server's API: domain object SumOrderDatePayDto.
package com.ellerix.cloudcenter.domain.order;

import lombok.Data;

@Data
public class SumOrderDatePayDto {
    private String time;
    private Integer count;
    private String paidPrice;
}
