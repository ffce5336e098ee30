// Stands in for the cloudcenter server's API: response OrderDiscountDto.
package com.ellerix.cloudcenter.api.response;

import lombok.Data;

@Data
public class OrderDiscountDto {
    private Long id;
}
