// Stands in for the cloudcenter server's API: domain object ParkInoutdevice.
package com.ellerix.cloudcenter.domain.park;

import lombok.Data;

@Data
public class ParkInoutdevice {
    private Long id;
    private String inandoutName;
    private String inandoutCode;
    private Integer isAllowTempcarrun;
    private Integer isAllowNocardrun;
}
