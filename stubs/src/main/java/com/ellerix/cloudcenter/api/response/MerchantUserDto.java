// Stands in for the cloudcenter server's API: response MerchantUserDto.
package com.ellerix.cloudcenter.api.response;

import lombok.Data;

@Data
public class MerchantUserDto {
    private Integer id;
    private Integer merchantId;
    private String loginName;
    private String name;
    private String phone;
    private String imgUrl;
}
