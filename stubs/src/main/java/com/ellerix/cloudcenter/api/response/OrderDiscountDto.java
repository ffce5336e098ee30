// Stands in for the cloudcenter server's API: response OrderDiscountDto.
package com.ellerix.cloudcenter.api.response;

import lombok.Data;

@Data
public class OrderDiscountDto {
    private Long id;
    private String orderNum;
    private String plateNum;
    private String discountName;
    private Integer type;
    private String amount;
    private String getAmount;
    private String sendTime;
    private Integer status;
    private String operAccount;
}
