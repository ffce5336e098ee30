// Stands in for the cloudcenter server's API: response ParkDto.
package com.ellerix.cloudcenter.api.response;

import lombok.Data;

@Data
public class ParkDto {
    private Long id;
    private String parkCode;
    private String parkName;
}
