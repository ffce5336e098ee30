// Stands in for the cloudcenter server's API: domain object ParkDevrecord.
package com.ellerix.cloudcenter.domain.device;

import lombok.Data;

import java.util.Date;

@Data
public class ParkDevrecord {
    private Long id;
    private String parkCode;
    private String aisleCode;
    private String deviceNo;
    private Integer deviceType;
    private Integer state;
    private Date recordTime;
}
