// Stands in for the cloudcenter server's API: response WorkReportDto.
package com.ellerix.cloudcenter.api.response;

import lombok.Data;

import java.util.Date;

@Data
public class WorkReportDto {
    private Integer id;
    private Long parkId;
    private Integer userId;
    private Date startTime;
    private Date endTime;
}
