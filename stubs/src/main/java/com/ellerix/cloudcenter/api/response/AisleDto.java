// Stands in for the cloudcenter server's API: response AisleDto.
package com.ellerix.cloudcenter.api.response;

import lombok.Data;

@Data
public class AisleDto {
    private Long id;
    private String aisleCode;
    private String aisleName;
    private Integer type;
}
