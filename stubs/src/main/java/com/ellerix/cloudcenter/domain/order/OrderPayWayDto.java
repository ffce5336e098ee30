// Stands in for the cloudcenter server's API: domain object OrderPayWayDto.
package com.ellerix.cloudcenter.domain.order;

import lombok.Data;

@Data
public class OrderPayWayDto {
    private Integer payChannel;
    private Integer count;
    private String money;
}
