// Stands in for the cloudcenter server's API: response MonthProductDto.
package com.ellerix.cloudcenter.api.response;

import lombok.Data;

@Data
public class MonthProductDto {
    private Long id;
    private String name;
    private String price;
    private Integer months;
}
