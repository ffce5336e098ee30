// Stands in for the cloudcenter server's API: response SaasUserDto.
package com.ellerix.cloudcenter.api.response;

import lombok.Data;

@Data
public class SaasUserDto {
    private Integer id;
    private Integer from;
    private String username;
    private String name;
    private String phone;
}
