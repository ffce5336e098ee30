// Stands in for the cloudcenter server's API: response OrganizationTreeDto.
package com.ellerix.cloudcenter.api.response;

import lombok.Data;

@Data
public class OrganizationTreeDto {
    private String id;
    private String name;
    private int pId;
    private Integer parkId;
    private Integer type;
    private Boolean open;
    private String aisleCode;
}
