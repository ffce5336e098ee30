// Stands in for the cloudcenter server's API: request BossOrderPayRequest.
package com.ellerix.cloudcenter.api.request;

import lombok.Data;

@Data
public class BossOrderPayRequest {
    private String parkId;
    private Integer payStatus;
    private Integer day;
    private String month;
    private Integer startYear;
    private Integer endYear;
}
