// Stands in for the cloudcenter server's API: response OrderDto.
package com.ellerix.cloudcenter.api.response;

import lombok.Data;

@Data
public class OrderDto {
    private Long id;
}
