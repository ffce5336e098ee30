// Stands in for the cloudcenter server's API: response MonthOrderDto.
package com.ellerix.cloudcenter.api.response;

import lombok.Data;

@Data
public class MonthOrderDto {
    private Long id;
}
