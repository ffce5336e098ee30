// Stands in for the cloudcenter server's API: domain object ParkConfig.
package com.ellerix.cloudcenter.domain.park;

import lombok.Data;

@Data
public class ParkConfig {
    private Integer isInvoice;
    private Integer isNoplateRepeatenter;
    private Integer dataCollection;
    private Integer isVisit;
}
