// Stands in for the cloudcenter server's API: domain object ParkDevrecord.
package com.ellerix.cloudcenter.domain.device;

import lombok.Data;

@Data
public class ParkDevrecord {
    private Long id;
}
