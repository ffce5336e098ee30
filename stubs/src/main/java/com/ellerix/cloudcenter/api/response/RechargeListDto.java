// Stands in for the cloudcenter server's API: response RechargeListDto.
package com.ellerix.cloudcenter.api.response;

import lombok.Data;

@Data
public class RechargeListDto {
    private Integer id;
}
