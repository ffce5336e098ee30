// Stands in for the cloudcenter server's API: response MerchantDto.
package com.ellerix.cloudcenter.api.response;

import lombok.Data;

import java.math.BigDecimal;

@Data
public class MerchantDto {
    private Integer id;
    private String name;
    private Integer parkId;
    private BigDecimal balance;
    private Integer overdrawFlag;
    private BigDecimal overdrawAmount;
    private String loginName;
    private String imgUrl;
}
