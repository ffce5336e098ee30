// Stands in for the cloudcenter server's API: response PayWayCountDto.
package com.ellerix.cloudcenter.api.response;

import lombok.Data;

@Data
public class PayWayCountDto {
    private Integer payWay;
    private Integer count;
    private String money;
}
