// Stands in for the cloudcenter server's API: response OrderAuthDto.
package com.ellerix.cloudcenter.api.response;

import lombok.Data;

@Data
public class OrderAuthDto {
    private String authNum;
    private String orderNum;
    private Integer authStatus;
    private String upPrice;
    private String operAccount;
}
