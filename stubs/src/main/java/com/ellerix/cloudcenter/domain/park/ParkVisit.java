// Stands in for the cloudcenter server's API: domain object ParkVisit.
package com.ellerix.cloudcenter.domain.park;

import lombok.Data;

import java.util.Date;

@Data
public class ParkVisit {
    private String visitNum;
    private Integer parkId;
    private Date startTime;
    private Date endTime;
    private String plateNums;
    private String visitName;
    private String visitPhone;
    private String masterName;
    private String masterNum;
    private String masterPhone;
    private String reason;
    private Integer mpUserId;
    private Date createTime;
}
