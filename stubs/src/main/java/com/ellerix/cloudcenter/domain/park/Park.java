// Stands in for the cloudcenter server's API: domain object Park.
package com.ellerix.cloudcenter.domain.park;

import lombok.Data;

@Data
public class Park {
    private Long id;
    private String parkCode;
    private String parkName;
    private String telphone;
    private String key;
}
