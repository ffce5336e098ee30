// Stands in for the cloudcenter server's API: domain object MpUser.
package com.ellerix.cloudcenter.domain.user;

import lombok.Data;

@Data
public class MpUser {
    private Integer id;
    private String openId;
    private String mobile;
}
