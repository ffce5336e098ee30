// Stands in for the cloudcenter server's API: response RechargeDetailDto.
package com.ellerix.cloudcenter.api.response;

import lombok.Data;

@Data
public class RechargeDetailDto {
    private Integer id;
}
